/*
 * First step of phone registration: the user types a number for the country passed in as the
 * "country_key" extra, confirms it in a dialog, and the app posts a users@requestForPin request.
 * Control runs confirmPhoneNumber, then the dialog's yes button, then requestPin, then onSuccess
 * or onFailure. requestPin shows loadingDialog and both callbacks dismiss it. On success
 * SMSVerificationActivity starts with the country, the trimmed number, the returned pin and, when
 * the server sent one, a recovered user.
 */
package com.pelvatro.activities.phone_number;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvatro.activities.sms_verification.SMSVerificationActivity;
import com.pelvatro.quiz.components.FormInputWithIcon;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.dialogs.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberRegistrationActivity extends AppCompatActivity implements JsonResponseListener {


    public AppPreferences userSession;
    public Country country;
    public Resources resources;
    public FormInputWithIcon phoneNumberInput;
    public ImageView flagView;
    public LoadingDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_registration_layout);
        userSession = AppPreferences.getInstance();

        resources = getResources();
        phoneNumberInput = findViewById(R.id.phone_number);

        // Prefills the field with the mobile number of a user already stored in preferences.
        if (userSession.getUser() != null && userSession.getUser().getMobile() != null)
            phoneNumberInput.getInputField().setText(userSession.getUser().getMobile());

        flagView = findViewById(R.id.flag);
        findViewById(R.id.next_btn).setOnClickListener(this::confirmPhoneNumber);

        loadingDialog = new LoadingDialog(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("country_key"))
            country = extras.getParcelable("country_key");

        // Without a country no calling-code prefix or flag is shown, and confirmPhoneNumber later
        // refuses to continue.
        if (country != null) {
            phoneNumberInput.setPhonePrefix(country.getCallingCode());
            Glide.with(this).asBitmap().load(Uri.parse(country.getFlag())).into(flagView);
        }
    }


    public void confirmPhoneNumber(View v) {
        // requestPin and onSuccess both read the country, so nothing goes further without one.
        if (country == null) {
            ActivityHelper.showToast(this, resources.getString(R.string.something_went_wrong));
            return;
        }
        // A field holding only spaces counts as empty and gets the "enter phone number" toast.
        if (!phoneNumberInput.getTextWithTrim().isEmpty()) {

            String phoneNumber = phoneNumberInput.getTextWithTrim();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // The calling code and number are joined with no separator, e.g. code "44" and number
            // "7700900" show as "447700900", highlighted in blue inside the HTML message.
            alertDialog.setMessage(Html.fromHtml(resources.getString(R.string.confirm_number_msg_first_part) + " <span style='color:#0055ff;'>"
                    + country.getCallingCode() + phoneNumber + "</span>. " + resources.getString(R.string.confirm_number_msg_last_part)));


            alertDialog.setPositiveButton(resources.getString(R.string.yes), (dialog, which) -> {
                // Only the yes button sends a request; no just closes the dialog and the user can
                // edit and try again.
                requestPin();
                dialog.cancel();
            }).setNegativeButton(resources.getString(R.string.no), (dialog, which) -> dialog.cancel());

            AlertDialog dialog = alertDialog.create();
            dialog.setTitle(resources.getString(R.string.confirm_number));
            dialog.show();


        } else {
            Toast.makeText(PhoneNumberRegistrationActivity.this, resources.getString(R.string.enter_phone_number), Toast.LENGTH_LONG).show();
        }

    }

    public final void requestPin() {
        loadingDialog.showMessage(resources.getString(R.string.sending_sms) + "...");

        JSONObject myObject = new JSONObject();
        try {
            myObject.put("action", "users@requestForPin");
            JSONObject userObject = new JSONObject();
            // The number is read from the field again at send time, trimmed like the value shown
            // in the dialog.
            userObject.put("phone", phoneNumberInput.getTextWithTrim());
            userObject.put("calling_code", country.getCallingCode());
            userObject.put("country_uid", country.getUid());
            userObject.put("use_sms_hash_key", true);
            myObject.put("data", userObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(myObject, this);
    }

    @Override
    public void onFailure(VolleyError e) {
        // A network failure only closes the loading dialog; no message is shown and the user stays
        // on this screen.
        loadingDialog.dismiss();
    }


    @Override
    public void onSuccess(JSONObject response) {
        loadingDialog.dismiss();
        try {
            // A false status shows the server's own "msg" text as a toast and stays on this
            // screen.
            if (response.has("status") && response.getBoolean("status")) {


                Intent intent = new Intent(PhoneNumberRegistrationActivity.this, SMSVerificationActivity.class);
                intent.putExtra("country_key", country);
                intent.putExtra("phone_number_key", phoneNumberInput.getTextWithTrim());
                // Recovery data is optional: it is attached only when "data" holds a non-null
                // "recovery_data" that parses to a user.
                if (response.has("data") && response.getJSONObject("data").has("recovery_data") && !response.getJSONObject("data").isNull("recovery_data")) {
                    User user = AppPreferences.parseUser(response.getJSONObject("data").getJSONObject("recovery_data").toString());
                    if (user != null)
                        intent.putExtra("user_rocv_data", user);
                }
                // A missing "data" object or "pin" throws here, before startActivity, so the catch
                // below shows an error and no navigation happens.
                intent.putExtra("pin_key", response.getJSONObject("data").getString("pin"));
                startActivity(intent);
            } else
                ActivityHelper.showToast(PhoneNumberRegistrationActivity.this, response.getString("msg"));

        } catch (JSONException e) {
            // Covers a missing "msg" in the failure branch as well as malformed success data.
            e.printStackTrace();
            ActivityHelper.showToast(PhoneNumberRegistrationActivity.this, resources.getString(R.string.error_has_occured));
        }
    }
}
