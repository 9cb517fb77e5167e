/*
 * Robolectric tests of account registration: country, then phone number, then SMS PIN, then
 * profile. Each screen is launched from the Intent the one before it started. No user is stored
 * before the test, unlike the quiz tests, so the flow begins signed out. The confirmNumber helper
 * types a number, presses Next and accepts the confirmation dialog that follows. The second test
 * shows that a phone number with no country chosen never gets as far as that dialog.
 */
package com.pelvatro.quizgame;

import static com.pelvatro.quizgame.QuizTestSupport.layout;
import static com.pelvatro.quizgame.QuizTestSupport.waitFor;
import static com.pelvatro.quizgame.QuizTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelvatro.MainActivity;
import com.pelvatro.activities.phone_number.PhoneNumberRegistrationActivity;
import com.pelvatro.activities.sms_verification.SMSVerificationActivity;
import com.pelvatro.quiz.CountryPicker;
import com.pelvatro.quiz.RegistrationActivity;
import com.pelvatro.quiz.components.SMSVerificationInputComponent;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * A fresh backend for each test; it also provides the titles list and the PIN step.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = QuizTestSupport.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Needs the Next click to have shown an AlertDialog; its positive button confirms the number,
     * and any check on the number runs after that.
     */
    private static void confirmNumber(PhoneNumberRegistrationActivity phone, String number) {
        phone.phoneNumberInput.getInputField().setText(number);
        phone.findViewById(R.id.next_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // Country -> phone number (a short one is refused) -> PIN (a wrong one is refused) -> profile
    // (an empty name is refused), which stores the account under user_data_key.
    @Test
    public void registersThroughTheChain() throws Exception {
        // The "from" extra must come out unchanged in the Intent sent to the phone screen, as
        // checked below.
        CountryPicker picker = Robolectric.buildActivity(CountryPicker.class, new Intent().putExtra("from", "MainActivity")).setup().get();
        waitFor(() -> picker.countriesAdapter);
        // The filter "ghan" leaves Ghana as the first row.
        picker.searchInput.setText("ghan");
        // Laid out after the filter is set, so the rows show the filtered list.
        layout(picker.countriesRecycler);
        picker.countriesRecycler.getChildAt(0).findViewById(R.id.country_root).performClick();
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals("Ghana", ((Country) next.getParcelableExtra("country_key")).getName());
        assertEquals("MainActivity", next.getStringExtra("from"));

        PhoneNumberRegistrationActivity phone = Robolectric.buildActivity(PhoneNumberRegistrationActivity.class, next).setup().get();
        // A two-digit number is refused after confirmation, with the toast checked below.
        confirmNumber(phone, "12");
        assertEquals("Enter a valid phone number", waitForToast("Enter a valid phone number"));
        confirmNumber(phone, "0241234567");
        next = waitFor(() -> Shadows.shadowOf(phone).getNextStartedActivity());
        assertEquals(SMSVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The expected PIN travels in the Intent, so the test can enter a wrong one and then the
        // right one.
        String pin = next.getStringExtra("pin_key");

        SMSVerificationActivity sms = Robolectric.buildActivity(SMSVerificationActivity.class, next).setup().get();
        SMSVerificationInputComponent pinInput = sms.findViewById(R.id.pin_input);
        // Picks a PIN that surely differs from the real one: if the real PIN is 000000 it enters
        // 111111, otherwise 000000.
        pinInput.autoFillValues(pin.equals("000000") ? "111111" : "000000");
        String wrongPin = sms.getString(R.string.incorrect_pin_entered);
        assertEquals(wrongPin, waitForToast(wrongPin));
        // Cleared first so the correct PIN isn't added onto the wrong digits.
        pinInput.clearAllValues();
        pinInput.autoFillValues(pin);
        next = waitFor(() -> Shadows.shadowOf(sms).getNextStartedActivity());
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        // Waits until the titles list from the server is filled, so the spinner selection below
        // has entries.
        waitFor(() -> registration.titles.isEmpty() ? null : registration.titles);
        // Submitting with the name empty must be refused.
        registration.findViewById(R.id.reg_submit).performClick();
        assertEquals("Please enter your name", waitForToast("Please enter your name"));
        registration.nameInput.setText("Ama Owusu");
        // Title at index 1, which the test expects to be stored as "Mrs".
        registration.titleSpinner.setSelection(1);
        registration.findViewById(R.id.reg_submit).performClick();
        // The account is written to preferences asynchronously, so the test waits until getUser
        // returns a value.
        User user = waitFor(() -> AppPreferences.getInstance().getUser());
        assertNotNull(user);
        assertEquals("Ama Owusu", user.getName());
        assertEquals("Mrs", user.getTitle());
        // The country code comes from the Ghana pick and the mobile number from the second,
        // accepted entry.
        assertEquals("GH", user.getCountry());
        assertEquals("0241234567", user.getMobile());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
    }

    // Without a country the number is not confirmed; the screen says so and stays.
    @Test
    public void phoneNumberWithoutACountry() throws Exception {
        // Launched with no country extra, as if the picker had been skipped.
        PhoneNumberRegistrationActivity phone = Robolectric.buildActivity(PhoneNumberRegistrationActivity.class).setup().get();
        phone.phoneNumberInput.getInputField().setText("0241234567");
        phone.findViewById(R.id.next_btn).performClick();
        assertEquals("Something went wrong", waitForToast("Something went wrong"));
        // The refusal comes before the confirmation dialog, so none is ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
