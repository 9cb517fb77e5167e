/*
 * Checks the SMS PIN for a phone number. onCreate reads the country and number from the intent and
 * waits for the PIN input to report every box filled. onAllFilled then posts a "users@verifyPin"
 * request whose reply goes to SmsVerificationCallback, and openRegistration moves on with this
 * screen's extras.
 */
package com.pelvatro.activities.sms_verification;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.quiz.RegistrationActivity;
import com.pelvatro.quiz.components.SMSVerificationInputComponent;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.LoadingDialog;
import app.helpers.ActivityHelper;
import app.sms.callbacks.SmsVerificationCallback;

/**
 * Takes the PIN sent by SMS and has the server check it; a right PIN goes on to the profile.
 */
public class SMSVerificationActivity extends AppCompatActivity implements SMSVerificationInputComponent.OnAllGroupEditTextAllFilledListener {
    public LoadingDialog progressDialog;
    public Resources resources;
    public Country country;
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        resources = getResources();
        progressDialog = new LoadingDialog(this);

        // Both extras are needed: the country is dereferenced right away, so a missing
        // "country_key" stops the screen.
        country = getIntent().getParcelableExtra("country_key");
        phoneNumber = getIntent().getStringExtra("phone_number_key");
        ((TextView) findViewById(R.id.sms_sent_to)).setText(resources.getString(R.string.quiz_sms_sent_to, "+" + country.getCallingCode() + phoneNumber));
        ((SMSVerificationInputComponent) findViewById(R.id.pin_input)).setOnAllGroupEditTextAllFilledListener(this);
    }

    @Override
    public void onAllFilled(String code) {
        // The dialog stays up until SmsVerificationCallback reacts to the reply.
        progressDialog.showMessage(resources.getString(R.string.quiz_verifying_pin));
        JSONObject request = new JSONObject();
        try {
            request.put("action", "users@verifyPin");
            JSONObject data = new JSONObject();
            // The number and calling code are sent as separate fields, not joined as on screen.
            data.put("phone", phoneNumber);
            data.put("calling_code", country.getCallingCode());
            data.put("country_uid", country.getUid());
            data.put("pin", code);
            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(request, new SmsVerificationCallback(this));
    }

    /**
     * Goes on to the profile with the country, the number and any account found for it.
     */
    public static void openRegistration(SMSVerificationActivity activity) {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        // Every extra of this screen's intent is copied, so RegistrationActivity receives the same
        // country and number keys.
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
        // This screen is closed so that going back from the profile does not return to the PIN
        // entry.
        activity.finish();
    }
}
