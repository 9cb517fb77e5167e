/*
 * Gathers static helpers for the screens: toasts, one shared Volley queue, parsers that turn the
 * API's "data" arrays into model lists, Glide image loading, and banner and native ad placement.
 * sendRequest and getRequest both go through send, which builds a JsonObjectRequest against
 * Constants.getApiUrl() and hands the reply to the JsonResponseListener. The queue is created on
 * first use and kept in a static field, so all requests made here share it. flyToView is a
 * standalone animation helper.
 */
package app.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.native_ad_template.TemplateView;
import com.pelvatro.quiz.models.Church;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.ads.NativeAdListener;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

/**
 * The screens' shared helpers: messages, the requests to the app's API, list parsing, images and ads.
 */
public class ActivityHelper {

    /**
     * Set once by getRequestQueue and never cleared in this class.
     */
    public static RequestQueue requestQueue;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each create a queue. The
     * application context is used so that the long-lived queue holds no reference to the calling
     * activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the {action, data} body to the API; a null listener sends it without waiting for the reply.
     */
    public static void sendRequest(JSONObject body, JsonResponseListener listener) {
        send(Request.Method.POST, Constants.getApiUrl(), body, listener);
    }

    /**
     * The query is appended to the API URL exactly as given, so it must carry its own "?" and any
     * URL encoding; no body is sent.
     */
    public static void getRequest(String query, JsonResponseListener listener) {
        send(Request.Method.GET, Constants.getApiUrl() + query, null, listener);
    }

    /**
     * Both callbacks check for null so that callers may pass no listener; Volley delivers them on
     * the main thread. The queue is fetched with the application context, so no caller context is
     * needed.
     */
    private static void send(int method, String url, JSONObject body, JsonResponseListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, response -> {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }, error -> {
            if (listener != null) {
                listener.onFailure(error);
            }
        });
        getRequestQueue(MyApplication.getAppContext()).add(request);
    }

    public static String getErrorMessage(VolleyError error) {
        // Connection and network failures share one message, a timeout gets another, and any other
        // VolleyError, such as a server or parse error, falls through to the generic text.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "No internet connection. Please check your connection and try again.";
        }
        if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        }
        return "Something went wrong. Please try again.";
    }

    public static List<Church> parseChurches(JSONObject response) {
        List<Church> churches = new ArrayList<>();
        // A reply without a "data" array yields an empty list rather than null, and missing fields
        // become empty strings through optString.
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject church = data.optJSONObject(i);
            churches.add(new Church(church.optString("uid"), church.optString("name")));
        }
        return churches;
    }

    public static List<Country> parseCountries(JSONObject response) {
        List<Country> countries = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject country = data.optJSONObject(i);
            // Fields go to the constructor in this order: uid, name, abbreviation, calling code,
            // flag, capital town, continent.
            countries.add(new Country(country.optString("uid"), country.optString("name"), country.optString("abbreviation"),
                    country.optString("calling_code"), country.optString("flag"), country.optString("capital_town"),
                    country.optString("continent")));
        }
        return countries;
    }

    public static List<User> parseUsers(JSONObject response) {
        List<User> users = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            // Each entry is parsed by the same routine that reads the stored user, fed its JSON
            // text. Entries it rejects with null are dropped, and the "online" value, which list
            // entries carry, is set afterwards.
            User user = AppPreferences.parseUser(object.toString());
            if (user != null) {
                user.setOnline(object.optString("online"));
                users.add(user);
            }
        }
        return users;
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Ads are initialised first, then anything already in the container is removed, so repeated
     * calls leave a single banner. The container must be a ViewGroup, and the AdView is returned
     * to the caller.
     */
    public static AdView loadBanner(Activity activity, View container) {
        MyApplication.initAds(activity.getApplication());
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit));
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(adView);
        adView.loadAd(MyApplication.createAdRequest());
        return adView;
    }

    public static void loadNativeAd(Activity activity, FrameLayout container, View holderView, View view, boolean alterUI,
                                    boolean isCenter, Config.OnNativeAdLoaded onNativeAdLoaded, Class<?> className) {
        // Inflated without a parent; it is attached only in showMediumAd once an ad arrives, while
        // load failures go to NativeAdListener.
        TemplateView templateView = (TemplateView) LayoutInflater.from(activity).inflate(R.layout.list_teplate_ad_layout, null, false);
        new AdLoader.Builder(activity, activity.getString(R.string.native_ad_unit))
                .forNativeAd(nativeAd -> showMediumAd(templateView, activity, container, className, onNativeAdLoaded, nativeAd))
                .withAdListener(new NativeAdListener(activity, container, holderView, alterUI, isCenter, view, null, className))
                .build().loadAd(MyApplication.createAdRequest());
    }

    public static void showMediumAd(TemplateView templateView, Activity activity, FrameLayout container, Class<?> className,
                                    Config.OnNativeAdLoaded onNativeAdLoaded, NativeAd nativeAd) {
        // If the screen is finishing by the time the ad arrives, the ad is destroyed and no view
        // is added. Otherwise the container's previous content is replaced, the container is made
        // visible, and the optional callback receives the ad.
        if (activity.isFinishing()) {
            nativeAd.destroy();
            return;
        }
        templateView.setNativeAd(nativeAd);
        container.removeAllViews();
        container.addView(templateView);
        container.setVisibility(View.VISIBLE);
        if (onNativeAdLoaded != null) {
            onNativeAdLoaded.onLoad(nativeAd);
        }
    }

    /**
     * Flies a copy of the target's icon from the middle of the screen onto the target.
     */
    public static void flyToView(Activity activity, View target) {
        // Only an ImageView has a drawable to copy; any other target gets no animation.
        if (!(target instanceof ImageView)) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        ImageView flyer = new ImageView(activity);
        flyer.setImageDrawable(((ImageView) target).getDrawable());
        // Before layout a target's width and height are 0, so the flyer falls back to a 24dp
        // square.
        root.addView(flyer, new FrameLayout.LayoutParams(target.getWidth() > 0 ? target.getWidth() : MyApplication.dpToPx(24, activity),
                target.getHeight() > 0 ? target.getHeight() : MyApplication.dpToPx(24, activity)));
        int[] rootLocation = new int[2];
        int[] targetLocation = new int[2];
        // The two window positions are subtracted to express the target in the root's own frame:
        // with the root at window (0, 80) and the target at (300, 500), the flyer ends at (300,
        // 420).
        root.getLocationInWindow(rootLocation);
        target.getLocationInWindow(targetLocation);
        // The flyer starts with its top-left corner at the root's centre.
        flyer.setX(root.getWidth() / 2f);
        flyer.setY(root.getHeight() / 2f);
        // The flyer is removed from the root when the 800 ms animation ends, so the copy does not
        // stay on screen.
        flyer.animate().x(targetLocation[0] - rootLocation[0]).y(targetLocation[1] - rootLocation[1]).setDuration(800)
                .withEndAction(() -> root.removeView(flyer)).start();
    }
}
