/*
 * Builds and sends the quiz profile form. onCreate fills the fields from the recovered user passed
 * in the Intent, or else from the stored user, and requests the list of titles. Tapping the church
 * text opens ChurchPickerActivity, and onActivityResult stores the picked church's uid. Submit
 * calls register, which sends users@registerUser to RegistrationCallback. showRegistrationSuccess
 * then shows a toast and either returns to MainActivity or, for an update, only closes.
 */
package com.pelvatro.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvatro.MainActivity;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.ListSpinnerModel;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Church;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dialogs.LoadingDialog;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import app.quiz.callbacks.RegistrationCallback;
import app.quiz.callbacks.RegistrationSpinnerCallback;

/**
 * The profile form: after the phone number is verified (new or recovered account) and for
 * updating the stored profile (is_update).
 */
public class RegistrationActivity extends BaseView {
    /**
     * Sent to the picker both as the request code and as the "request_code" extra.
     * onActivityResult then matches it against the result code.
     */
    public static final int CHURCH_REQUEST = 7;

    public LoadingDialog loadingDialog;
    public Spinner titleSpinner;
    public ArrayList<ListSpinnerModel> titles = new ArrayList<>();
    public User currentUser;
    public boolean isUpdate;
    public Country country;
    /**
     * churchCode starts empty, so register sends an empty church when no user or picked church
     * supplies one.
     */
    public String phoneNumber, churchCode = "";
    public EditText nameInput, emailInput, assemblyInput;
    public RadioGroup genderGroup;
    public TextView churchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        loadingDialog = new LoadingDialog(this);
        titleSpinner = findViewById(R.id.reg_title);
        nameInput = findViewById(R.id.reg_name);
        emailInput = findViewById(R.id.reg_email);
        assemblyInput = findViewById(R.id.reg_assembly);
        genderGroup = findViewById(R.id.reg_gender);
        churchText = findViewById(R.id.reg_church);

        Intent intent = getIntent();
        // is_update defaults to false, which means a new or recovered account.
        isUpdate = intent.getBooleanExtra("is_update", false);
        country = intent.getParcelableExtra("country_key");
        phoneNumber = intent.getStringExtra("phone_number_key");
        // A user passed under "user_rocv_data" takes priority over the one stored in
        // AppPreferences.
        currentUser = intent.hasExtra("user_rocv_data") ? intent.getParcelableExtra("user_rocv_data") : AppPreferences.getInstance().getUser();
        if (currentUser != null) {
            nameInput.setText(currentUser.getName());
            emailInput.setText(currentUser.getEmail());
            assemblyInput.setText(currentUser.getAssembly());
            // Any gender other than "female" in any case, including null, checks the male button.
            // Calling equalsIgnoreCase on the literal keeps a null gender safe.
            genderGroup.check("female".equalsIgnoreCase(currentUser.getGender()) ? R.id.reg_female : R.id.reg_male);
            churchCode = currentUser.getChurch();
            // Before a church is picked, the text shows the stored code. After a pick it shows the
            // church's name, while churchCode always holds the uid.
            churchText.setText(churchCode);
        }

        churchText.setOnClickListener(v -> {
            Intent churchIntent = new Intent(this, ChurchPickerActivity.class);
            churchIntent.putExtra("request_code", CHURCH_REQUEST);
            startActivityForResult(churchIntent, CHURCH_REQUEST);
        });
        findViewById(R.id.reg_submit).setOnClickListener(v -> register());

        JSONObject request = new JSONObject();
        try {
            request.put("action", "users@getTitles");
            request.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The titles response is handled by RegistrationSpinnerCallback, which is given this
        // activity.
        ActivityHelper.sendRequest(request, new RegistrationSpinnerCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChurchPickerActivity returns the request code as its result code
        if (resultCode == CHURCH_REQUEST && data != null) {
            Church church = data.getParcelableExtra("church");
            // The uid, not the name, is what register sends as "church".
            churchCode = church.getUid();
            churchText.setText(church.getName());
        }
    }

    public void register() {
        loadingDialog.showMessage(getResources().getString(R.string.quiz_saving_profile));
        JSONObject request = new JSONObject();
        try {
            request.put("action", "users@registerUser");
            JSONObject data = new JSONObject();
            // With no current user, an empty user_uid is sent.
            data.put("user_uid", currentUser != null ? currentUser.getUid() : "");
            data.put("name", nameInput.getText().toString().trim());
            data.put("email", emailInput.getText().toString().trim());
            // The phone number and country from the Intent take priority; otherwise the current
            // user's stored values are used.
            data.put("mobile", phoneNumber != null ? phoneNumber : currentUser.getMobile());
            data.put("calling_code", country != null ? country.getCallingCode() : currentUser.getCountryCallingCode());
            data.put("country", country != null ? country.getUid() : currentUser.getCountry());
            // Sends the selected entry's title text, not its code, and an empty string when the
            // spinner has no selection.
            data.put("title", titleSpinner.getSelectedItem() != null ? ((ListSpinnerModel) titleSpinner.getSelectedItem()).getTitle() : "");
            // "female" only when that button is checked; otherwise, including when nothing is
            // checked, "male".
            data.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.reg_female ? "female" : "male");
            data.put("church", churchCode);
            data.put("assembly", assemblyInput.getText().toString().trim());
            data.put("photo", currentUser != null ? currentUser.getPicture() : "");
            data.put("player_id", Config.getPlayerId());
            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server's answer is handled by RegistrationCallback, which is given this activity.
        ActivityHelper.sendRequest(request, new RegistrationCallback(this));
    }

    /**
     * The profile is stored: say so and go back to the home screen (an update just closes).
     */
    public static void showRegistrationSuccess(RegistrationActivity activity) {
        // The toast text depends on isUpdate: profile updated or registration success.
        ActivityHelper.showToast(activity, activity.getResources().getString(activity.isUpdate ? R.string.quiz_profile_updated : R.string.quiz_registration_success));
        if (!activity.isUpdate) {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought
            // forward with the screens above it removed, instead of a new one being stacked.
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Runs in both cases, so an update simply returns to the screen that opened the form.
        activity.finish();
    }
}
