/*
 * Wraps the private "settings" SharedPreferences file behind a lazily created singleton, with
 * typed getters that fall back to false, 0 or an empty string and setters that commit through
 * apply, which updates memory at once and writes to disk in the background. The prefs handle is
 * static and assigned only inside getInstance, so getInstance must run before any instance method
 * is used. Some keys hold JSON text that getReferrerActivatedUser, getUser and getQuizWinner turn
 * into model objects, yielding null when the stored text is empty or cannot be parsed.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.ReferrerActivatedUserInfo;
import com.pelvatro.quiz.models.QuizWinner;
import com.pelvatro.quiz.models.User;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences{

    public static AppPreferences instance = null;
    public static SharedPreferences prefs = null;

    /**
     * Creates the instance and loads prefs from the application context on the first call only;
     * later calls return the same object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
            prefs = MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        }
        return instance;
    }



    public void remove(String key){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }


    public boolean getBoolean(String key){
        return prefs.getBoolean(key,false);
    }

    public int getInt(String key){
        return prefs.getInt(key,0);
    }

    public String getString(String key){
        return prefs.getString(key,"");
    }

    public float getFloat(String key, float defValue){
        return prefs.getFloat(key,defValue);
    }

    public void putFloat(String key, float value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key,value);
        editor.apply();
    }

    /**
     * Defaults to true when the key was never written, unlike getBoolean which defaults to false;
     * setBackgroundSound writes the same key.
     */
    public boolean isBackgroundSound() {
        return prefs.getBoolean("background_sound",true);
    }

    /**
     * An empty or absent value makes the JSONObject constructor throw, so the method returns null;
     * if a later key is missing, the object is already created and comes back with only the fields
     * set before the failure.
     */
    public ReferrerActivatedUserInfo getReferrerActivatedUser() {
        ReferrerActivatedUserInfo referrerActivatedUserInfo = null;
        try {
            JSONObject object = new JSONObject(getString("referrer_activited_by_code"));
            referrerActivatedUserInfo = new ReferrerActivatedUserInfo();
            referrerActivatedUserInfo.setName(object.getString("name"));
            referrerActivatedUserInfo.setUserUid(object.getString("user_uid"));
            referrerActivatedUserInfo.setPhoto(object.getString("photo"));
            referrerActivatedUserInfo.setTitle(object.getString("title"));
            referrerActivatedUserInfo.setAssembly(object.getString("assembly"));

       } catch (JSONException e) {
            e.printStackTrace();
        }
        return referrerActivatedUserInfo;
    }

    public User getUser(){
        return AppPreferences.parseUser(prefs.getString("user_data_key",""));
    }

    public QuizWinner getQuizWinner() {
        QuizWinner quizWinner = null;
        try {
           // Gson returns null for the empty string read when the key is missing, and any parse
           // error is caught, so callers must handle null.
           quizWinner = new Gson().fromJson(prefs.getString("quiz_winner_key",""),new TypeToken<QuizWinner>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }

        return quizWinner;
    }

    /**
     * Every listed key must be present or JSONException stops parsing, leaving a User with only
     * the earlier fields set; country_info alone is optional and is skipped when absent or JSON
     * null. Text that is not JSON, such as the empty default, yields null.
     */
    public static User parseUser(String data) {
        User user = null;
        JSONObject userdata;
        try {
            userdata = new JSONObject(data);
            user = new User();
            user.setName(userdata.getString("name"));
            user.setEmail(userdata.getString("email"));
            user.setMobile(userdata.getString("mobile"));
            user.setTitle(userdata.getString("title"));
            user.setCountry(userdata.getString("country"));
            user.setAssembly(userdata.getString("assembly"));
            user.setGender(userdata.getString("gender"));
            user.setUid(userdata.getString("user_uid"));
            user.setChurchCode(userdata.getString("church"));
            user.setPicture(userdata.getString("photo"));
            user.setPlayerid(userdata.getString("player_id"));

            if(userdata.has("country_info") && !userdata.isNull("country_info")){
                JSONObject country_info = userdata.getJSONObject("country_info");
                user.setCountryName(country_info.getString("COUNTRY_NAME"));
                user.setCountryUid(country_info.getString("COUNTRY_UID"));
                user.setCountryFlag(country_info.getString("COUNTRY_FLAG"));
                user.setCountryCallingCode(country_info.getString("COUNTRY_CALLING_CODE"));
            }
            Logs.d("user_info",userdata.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }


    public void setBackgroundSound(boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("background_sound",isChecked);
        editor.apply();
    }

    public void putInt(String key, int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        editor.apply();

    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.apply();

    }

}
