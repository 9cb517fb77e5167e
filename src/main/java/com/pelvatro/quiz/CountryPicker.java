/*
 * Lets the user search a country list fetched from the quiz server. onCreate shows a loading
 * dialog and posts a countriesprocessor@getCountries request with Volley. On success the response
 * is parsed into allCountries and filteredCountries, and the adapter is built on
 * filteredCountries. Each edit of the search box refills filteredCountries from allCountries and
 * redraws the adapter, so typing before the list arrives has no effect.
 */
package com.pelvatro.quiz;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.quiz.adapters.CountryAdapter;
import app.dialogs.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryPicker extends BaseView implements TextWatcher, CountryAdapter.CountryListener {


    /**
     * Filled by two separate parseCountries calls. The filter clears filteredCountries and refills
     * it from allCountries, so the two must not be the same list.
     */
    public List<Country> filteredCountries, allCountries;

    public CountryAdapter countriesAdapter;
    public EditText searchInput;
    public RecyclerView countriesRecycler;
    public LoadingDialog progressDialog;

    /**
     * Taken from the "from" extra and stays empty when that extra is absent.
     */
    public String sourceScreen = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_picker_layout);

        // Dark status bar icons need API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        progressDialog = new LoadingDialog(this);
        searchInput = (EditText) findViewById(R.id.search_country);
        searchInput.addTextChangedListener(this);

        countriesRecycler = (RecyclerView) findViewById(R.id.countries_recycler_view);

        //Boring necessary recyclerview stuffs
        countriesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        countriesRecycler.hasFixedSize();

        //Get extras
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("from")){
            sourceScreen = extras.getString("from");
        }


        //Get Countries from the server
        progressDialog.showMessage("Loading countries....");
        RequestQueue requestQueue = ActivityHelper.getRequestQueue(this);
        JSONObject body = new JSONObject();
        try {
            body.put("action", "countriesprocessor@getCountries");

            JSONObject data = new JSONObject();
            data.put("ApiKey", "YOUR_API_KEY");

            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logs.d("request_data", body.toString());

        // Both lists are filled before the adapter exists, so filtering works as soon as the
        // adapter is set.
        Response.Listener<JSONObject> success = response -> {
            progressDialog.dismiss();
            //get countries and set the adapter
            this.allCountries = ActivityHelper.parseCountries(response);
            this.filteredCountries = ActivityHelper.parseCountries(response);

            countriesAdapter = new CountryAdapter(CountryPicker.this, filteredCountries, CountryPicker.this);
            countriesRecycler.setAdapter(countriesAdapter);
        };

        // On failure the dialog closes and no adapter is set, so the list stays empty.
        Response.ErrorListener error = volleyError -> {
            //error
            Logs.d("error_response", volleyError.toString());
            progressDialog.dismiss();
        };

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, Constants.quizApiUrl, body, success, error);
        // 30 s timeout, one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignores edits until the server list has arrived.
        if(filteredCountries != null && allCountries != null) {

            filteredCountries.clear();

            for(Country country : allCountries){

                // Case-insensitive substring match on trimmed text; an empty or blank query keeps
                // every country.
                if(country.getName().toLowerCase().trim().contains(s.toString().toLowerCase().trim())){
                    filteredCountries.add(country);
                }
            }

            // Redraws the adapter after filteredCountries, the list given to its constructor, has
            // been refilled.
            if(countriesAdapter != null) countriesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
