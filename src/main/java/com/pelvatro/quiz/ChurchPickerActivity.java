/*
 * Lists churches fetched from the server and returns the one the user picks to the calling screen.
 * onCreate records the caller's request code, shows a loading dialog and sends a
 * churches@getChurches request, which ChurchPickerCallback handles. Text typed in the search field
 * filters allChurches into filteredChurches and refreshes churchAdapter. A selection goes through
 * returnChurch, which sets the result and finishes.
 */
package com.pelvatro.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Church;
import com.pelvatro.superenglishandgreekbible.R;

import app.dialogs.LoadingDialog;
import app.quiz.adapters.ChurchAdapter;
import app.quiz.callbacks.ChurchPickerCallback;

import app.helpers.ActivityHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChurchPickerActivity extends BaseView implements TextWatcher, ChurchAdapter.OnChurchSelected {
	public RecyclerView                churchesList;
	public LoadingDialog               loadingDialog;
	public ChurchAdapter               churchAdapter;
	public List<Church>                allChurches;
	public List<Church>                filteredChurches;
	public EditText                    searchField;

	// Request code passed in by the caller, also returned as the result code
	public static int requestCode = -1;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.churches_list_layout);
		setStatus();
		loadingDialog               = new LoadingDialog(this);
		searchField                 = findViewById(R.id.search_country);
		searchField.addTextChangedListener(this);

		Bundle          bundle      = getIntent().getExtras();

		if (bundle != null && bundle.containsKey("request_code")) {
			requestCode     = bundle.getInt("request_code");
		}

		churchesList   = findViewById(R.id.churches_recyclerview);
		churchesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		churchesList.hasFixedSize();

		loadingDialog.showMessage("Loading churches....");

		JSONObject      requestObject   = new JSONObject();

		try {
			requestObject.put("action", "churches@getChurches");
			// The action takes no parameters, so an empty data object is sent.
			requestObject.put("data", new JSONObject());
		}catch (JSONException   e) {
			e.printStackTrace();
		}

		Logs.d("request_data", requestObject.toString());
		ActivityHelper.sendRequest(requestObject, new ChurchPickerCallback(this));

	}


	public void returnChurch(Church  church) {
		Intent  intent  = new Intent();
		intent.putExtra("church", church);
		setResult(requestCode, intent);
		// Finishing right after setResult delivers the chosen church to the caller's activity
		// result.
		finish();
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing before both lists exist does nothing.
		if (filteredChurches == null || allChurches == null) {
			return;
		}

		// Matching ignores case and surrounding spaces on both sides, so " grace " matches "Grace
		// Church". An empty query matches every church and restores the full list.
		filteredChurches.clear();

		for (Church church : allChurches) {
			if (church.getName().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
				filteredChurches.add(church);
			}

		}

		// The list is edited in place, so the adapter shows the change only if it holds this same
		// filteredChurches instance.
		if (churchAdapter != null) {
			churchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
