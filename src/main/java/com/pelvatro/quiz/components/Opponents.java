/*
 * Shows suggested opponents in a vertical RecyclerView backed by an OpponentAdapter.
 * initializeOpponents needs a SwipeRefreshLayout set first. It turns the spinner on and sends
 * either the caller's custom payload or a users@getSuggestionOponents request built from the
 * stored user's uid and limit. On success, ActivityHelper.parseUsers turns the response into users
 * for a new adapter. The spinner is turned off on success or failure, and OnOpponentFetched
 * reports which one happened. reloadOpponents empties the current list and sends the request
 * again.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import app.core.Styleables;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.quiz.adapters.OpponentAdapter;
import app.helpers.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Opponents extends RecyclerView implements JsonResponseListener {
    public Context context;
    public AppPreferences preferencesManager;
    public OpponentAdapter opponentsAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public OpponentClickListener opponentClickListener;
    public JSONObject customPayload;
    public OnOpponentFetched opponentFetched;
    /**
     * Set from the limit XML attribute by the attribute constructors; the one-argument constructor
     * keeps 20. Only the default payload uses it.
     */
    public int limit = 20;

    public Opponents(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads preferencesManager, so it relies on initializeOpponents having assigned it first.
     */
    private JSONObject getRequestPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "users@getSuggestionOponents");
            JSONObject payload = new JSONObject();
            payload.put("limit", limit);
            payload.put("user_uid", preferencesManager.getUser().getUid());
            jsonObject.put("data", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getCustomPayload() {
        return customPayload;
    }

    public OnOpponentFetched getOpponentFetched() {
        return opponentFetched;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void initializeOpponents(){
        preferencesManager = AppPreferences.getInstance();
        // setSwipeRefreshLayout must have been called before this, because the spinner is used
        // here and in both callbacks.
        swipeRefreshLayout.setRefreshing(true);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
        // A custom payload replaces the default request entirely, so limit has no effect then.
        ActivityHelper.sendRequest(getCustomPayload() != null ? getCustomPayload() : getRequestPayload(), this);
    }

    @Override
    public void onFailure(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
        if (getOpponentFetched() != null) getOpponentFetched().onFinish(false);
    }

    private void setAttributes(AttributeSet attrs){
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Opponents, 0, 0);
        try {
            // Falls back to 20 when the attribute is absent.
            limit = a.getInt(R.styleable.Opponents_limit,20);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        swipeRefreshLayout.setRefreshing(false);
        // A new adapter is built for each response and captures opponentClickListener as it is
        // now, so the listener must be set before the response arrives.
        opponentsAdapter = new OpponentAdapter(context,
                ActivityHelper.parseUsers(response), opponentClickListener);
        setAdapter(opponentsAdapter);
        if (getOpponentFetched() != null) getOpponentFetched().onFinish(true);
    }

    public void reloadOpponents() {
        // Does nothing until a first successful response has created an adapter; clearing it first
        // empties the list on screen while the new request runs.
        if (opponentsAdapter == null) return;
        opponentsAdapter.users.clear();
        opponentsAdapter.notifyDataSetChanged();
        initializeOpponents();
    }

    public Opponents setCustomPayload(JSONObject customPayload) {
        this.customPayload = customPayload;
        return this;
    }

    public Opponents setOpponentClickListener(OpponentClickListener opponentClickListener) {
        this.opponentClickListener = opponentClickListener;
        return this;
    }

    public Opponents setOpponentFetched(OnOpponentFetched opponentFetched) {
        this.opponentFetched = opponentFetched;
        return this;
    }

    public Opponents setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        return this;
    }

    public Opponents(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributes(attrs);
    }

    public Opponents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setAttributes(attrs);
    }

    public interface OnOpponentFetched{
        void onFinish(boolean success);
    }

    public interface OpponentClickListener{
        void onOpponentClicked(User user);
    }
}
