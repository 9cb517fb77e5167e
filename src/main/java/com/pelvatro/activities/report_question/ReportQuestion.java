/*
 * Lets a player report a quiz question. The question and its answers arrive as parcelables in the
 * intent, the player writes a reason, and sendReport posts a "questions@reportQuestion" request.
 * The activity is its own JsonResponseListener, so the reply lands in onSuccess or onFailure,
 * which close the loading dialog and either finish or show why.
 */
package com.pelvatro.activities.report_question;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelvatro.quiz.models.Answer;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dialogs.LoadingDialog;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

/**
 * Reports a quiz question (with its answers) that the player thinks is wrong.
 */
public class ReportQuestion extends AppCompatActivity implements JsonResponseListener {
    /**
     * May be null if the intent carries no "question" extra; the report then sends empty strings
     * for it.
     */
    public Question question;
    public ArrayList<Answer> answers;
    public EditText reasonInput;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_question);
        loadingDialog = new LoadingDialog(this);
        question = getIntent().getParcelableExtra("question");
        // The answer list comes from the "answer" extra and may be null, in which case an empty
        // answers array is sent.
        answers = getIntent().getParcelableArrayListExtra("answer");
        reasonInput = findViewById(R.id.report_reason);
        // Without a question the text view keeps its layout text.
        if (question != null) {
            ((TextView) findViewById(R.id.report_question_text)).setText(question.getQuestionDescription());
        }
        findViewById(R.id.report_send).setOnClickListener(v -> sendReport());
    }

    public void sendReport() {
        // The dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.showMessage(getResources().getString(R.string.quiz_sending_report));
        JSONObject request = new JSONObject();
        try {
            request.put("action", "questions@reportQuestion");
            JSONObject data = new JSONObject();
            data.put("question_uid", question != null ? question.getQuestionUID() : "");
            data.put("question", question != null ? question.getQuestionDescription() : "");
            JSONArray answerTexts = new JSONArray();
            for (int i = 0; answers != null && i < answers.size(); i++) {
                // Only each answer's text is sent, in list order.
                answerTexts.put(answers.get(i).getAnswerDescription());
            }
            data.put("answers", answerTexts);
            data.put("reason", reasonInput.getText().toString().trim());
            // With no stored user the report goes out with an empty user uid.
            data.put("user_uid", AppPreferences.getInstance().getUser() != null ? AppPreferences.getInstance().getUser().getUid() : "");
            request.put("data", data);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever was built
            // before it.
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(request, this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        loadingDialog.dismiss();
        // A missing or false "status" counts as a refusal: the server's message is shown and the
        // screen stays open, so the player can change the reason and send again.
        if (response.optBoolean("status")) {
            ActivityHelper.showToast(this, getResources().getString(R.string.quiz_report_sent));
            finish();
        } else {
            ActivityHelper.showToast(this, response.optString("message"));
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        loadingDialog.dismiss();
        // Network failures show the mapped text from getErrorMessage, and the screen stays open.
        ActivityHelper.showToast(this, ActivityHelper.getErrorMessage(error));
    }
}
