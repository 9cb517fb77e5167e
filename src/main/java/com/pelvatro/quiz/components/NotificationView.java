/*
 * Lists challenge notifications for the signed-in user in a vertical RecyclerView.
 * initializeNotification shows a loading dialog and sends a notifications@getNotifications request
 * carrying the stored user's uid. ActivityHelper returns the result to onSuccess or onFailure on
 * this view. onSuccess turns each entry of data into a Notification holding a Challenge and the
 * challenger as a User, then builds a NotificationAdapter wired to the item-selected listener.
 * OnNothingToDisplay receives false for an empty result and true for a failed request or
 * unreadable JSON.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.Notification;
import com.pelvatro.quiz.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.LoadingDialog;
import app.quiz.adapters.NotificationAdapter;
import app.prefs.JsonResponseListener;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;

public class NotificationView extends RecyclerView implements JsonResponseListener {

    public Context context;
    /**
     * Each successful response appends to this list, and the adapter built afterwards wraps the
     * same list.
     */
    public List<Notification> notifications = new ArrayList<>();
    public NotificationAdapter notificationsAdapter;
    public LoadingDialog progressDialog;
    /**
     * Called with true after a failed request or unreadable JSON, and with false when the parsed
     * list is empty.
     */
    public ChallengesRecyclerView.OnNothingToDisplay onNothingToDisplay;
    public OnNotificationItemSelected onNotificationItemSelected;

    public NotificationView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * If no user is stored, the NullPointerException is caught after "action" is already set, so
     * the request goes out with the action but no data.
     */
    private JSONObject getRequestPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "notifications@getNotifications");
            JSONObject payload = new JSONObject();
            payload.put("user_uid", AppPreferences.getInstance().getUser().getUid());
            jsonObject.put("data", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public ChallengesRecyclerView.OnNothingToDisplay getOnNothingToDisplay() {
        return onNothingToDisplay;
    }

    public OnNotificationItemSelected getOnNotificationItemSelected() {
        return onNotificationItemSelected;
    }

    public void initializeNotification(){
        // The dialog is created before the request is sent, so either callback can dismiss it.
        progressDialog = new LoadingDialog(context);
        progressDialog.showMessage("Loading notifications...");
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        hasFixedSize();
        ActivityHelper.sendRequest(getRequestPayload(), this);
    }

    @Override
    public void onFailure(VolleyError error) {
        progressDialog.dismiss();
        if (onNothingToDisplay != null) onNothingToDisplay.onNoData(true);
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The dialog is dismissed first, so every later return or exception leaves it closed.
        if (progressDialog != null)progressDialog.dismiss();
        try {
            // Without a status key, or with status false, nothing is shown and no callback runs.
            if (!response.has("status")) return;
            if (response.getBoolean("status")) {
                JSONArray jsonArray = response.getJSONArray("data");
                // Any missing key makes getString throw JSONException, which skips the adapter
                // step and reports onNoData(true); entries parsed before the bad one stay in
                // notifications.
                for (int index = 0; index < jsonArray.length(); index++) {
                    Notification notification = new Notification();
                    JSONObject data = jsonArray.getJSONObject(index);
                    Challenge challenge = new Challenge();
                    User user = new User();
                    challenge.setChallengeID(data.getString("challenge_id"));
                    challenge.setChallengeUID(data.getString("challenge_uid"));
                    challenge.setChallengerUid(data.getString("challenger_uid"));
                    challenge.setChallengeDate(data.getString("challenge_date"));
                    // Only the first element of challenger is used; an empty array makes
                    // getJSONObject(0) throw JSONException.
                    JSONObject jsonUser = data.getJSONArray("challenger").getJSONObject(0);
                    user.setName(jsonUser.getString("user_name"));
                    user.setEmail(jsonUser.getString("user_email"));
                    user.setUid(jsonUser.getString("user_uid"));
                    user.setCountry(jsonUser.getString("user_country"));
                    user.setPicture(jsonUser.getString("image_url"));
                    user.setGender(jsonUser.getString("gender"));
                    // The name and flag from user_country go onto the challenger's User, which is
                    // what HeadOnView-style views read as getCountryFlag.
                    JSONObject userCountry = data.getJSONArray("user_country").getJSONObject(0);
                    user.setCountryName(userCountry.getString("COUNTRY_NAME"));
                    user.setCountryFlag(userCountry.getString("COUNTRY_FLAG"));
                    notification.setChallenge(challenge);
                    notification.setOpponent(user);
                    notifications.add(notification);
                }

                // The adapter is still set when the list is empty, so the empty list replaces any
                // earlier adapter.
                if (notifications.size() < 1 && onNothingToDisplay != null) onNothingToDisplay.onNoData(false);
                notificationsAdapter = new NotificationAdapter(context, notifications, getOnNotificationItemSelected());
                setAdapter(notificationsAdapter);

            }
        } catch (JSONException e) {
            if (onNothingToDisplay != null) onNothingToDisplay.onNoData(true);
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public NotificationView setOnNothingToDisplay(ChallengesRecyclerView.OnNothingToDisplay onNothingToDisplay) {
        this.onNothingToDisplay = onNothingToDisplay;
        return this;
    }

    public NotificationView setOnNotificationItemSelected(OnNotificationItemSelected onNotificationItemSelected) {
        this.onNotificationItemSelected = onNotificationItemSelected;
        return this;
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Receives the Notification for the chosen row; the adapter gets it from
     * getOnNotificationItemSelected when it is built.
     */
    public interface OnNotificationItemSelected{
        void OnItemSelect(Notification notification);
    }
}
