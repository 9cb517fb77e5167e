/*
 * A Robolectric test covering the push notification inbox from arrival to detail screen. Two
 * pushes are passed to the notification-opened handler read from OneSignal's static field. The
 * inbox is then opened to check the order, with an ad row at position 1, and that every stored row
 * is marked viewed. Tapping the newest entry starts an intent that is used to build the detail
 * activity. On that screen the test checks the HTML-stripped text, the store button driven by the
 * push's additional data, and the share chooser.
 */
package com.pelvatro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.pelvatro.NotificationDetailsActivity;
import com.pelvatro.NotificationsActivity;
import com.pelvatro.notes.NotesTest;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import app.database.DataDbHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void pushIsKeptListedAsViewedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // pushes arrive through the handler MyApplication registers with OneSignal
        OneSignal.OSNotificationOpenedHandler pushOpened = ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        pushOpened.notificationOpened(new OSNotificationOpenedResult(new OSNotification.OSNotificationBuilder()
                .setNotificationId("n0").setTitle("Verse of the day").setBody("John 3:16").build(), null));
        // The second push carries buttontext and playstoreurl in its additional data. These drive
        // the store button checked later.
        pushOpened.notificationOpened(new OSNotificationOpenedResult(new OSNotification.OSNotificationBuilder().setNotificationId("n1")
                .setTitle("New feature").setBody("Read <b>daily</b> verses")
                .setAdditionalData(new JSONObject().put("buttontext", "Update").put("playstoreurl", "https://play.example/app"))
                .build(), null));

        // the newest is first, the ad row second, and the older push below it
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // Child 1 is the ad row, so the older push appears at child 2.
        RecyclerView list = NotesTest.laidOut(inbox.recyclerView);
        assertEquals("New feature", ((TextView) list.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Verse of the day", ((TextView) list.getChildAt(2).findViewById(R.id.notification_title)).getText().toString());
        DataDbHelper dbHelper = new DataDbHelper(app);
        // A count of zero rows with viewed=0 shows that opening the inbox marked each stored
        // notification as viewed.
        assertEquals(0, DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "app_notifications", "viewed=?", new String[]{"0"}));

        list.getChildAt(0).findViewById(R.id.notification_root).performClick();
        Intent open = Shadows.shadowOf(inbox).getNextStartedActivity();
        // The detail activity is built from the intent the inbox started, so it receives the same
        // extras.
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, open).setup().get();
        // The body's bold tags are removed, leaving plain text.
        assertEquals("Read daily verses", details.descriptionView.getText().toString());
        Button store = details.findViewById(R.id.action_button);
        assertEquals(View.VISIBLE, store.getVisibility());
        store.performClick();
        // Tapping the store button starts an activity whose data is the playstoreurl value.
        assertEquals("https://play.example/app", Shadows.shadowOf(details).getNextStartedActivity().getDataString());

        Shadows.shadowOf(details).clickMenuItem(R.id.btn_share);
        // Sharing goes through a chooser, so the real share intent is taken from its EXTRA_INTENT.
        Intent share = Shadows.shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the title wrapped in asterisks.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("*New feature*"));
    }
}
