/*
 * Shows match summaries parsed from JSON cached under "AllData" in the "BanglaCric" preferences,
 * and downloads the JSON first when nothing is cached. onCreateView only builds the view.
 * onActivityCreated runs after it and either renders the cached text with MakeResult or, when
 * Wi-Fi or mobile reports a connection, starts MyTask. The task posts to a fixed URL, then stores
 * the body under "AllData" and renders it, so later launches read the cache instead of the
 * network.
 */
package com.bellatra.banglacric;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentResult extends Fragment {
	View view;
	ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lay_match_summary, container, false);
		list = (ListView) view.findViewById(R.id.listMatchSummary);

		// With no container nothing is displayed, so null is returned even though the view was
		// inflated.
		return container == null ? null : view;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A cached value always takes precedence; nothing in this class refreshes it once stored.
		String content = GetDataFromRes("AllData");
		if(!content.matches("null")){
			MakeResult(content);
		}else{
			// Offline with nothing cached, the list stays empty.
			if(isInternetOn()){
				MyTask ob = new MyTask();
				// The task saves and shows the download when it ends, so this thread does not
				// wait for it.
				ob.execute("http://cricketdata.example/Old/BanglaCric/quiz.php");
				Log.d("Test", "Winner online");
			}
		}
	}

	// Check Internet is available or not......................................
	public boolean isInternetOn() {
		boolean connected = false;
		try{
		// Any exception raised while querying connectivity is swallowed and leaves connected
		// false.
		ConnectivityManager connec = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connec
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (wifi.isConnected() || mobile.isConnected()) {
			connected = true;
		}
		}catch(Exception ex){
		}
		return connected;
	}

	private String GetDataFromRes(String key) {
		SharedPreferences sp = getActivity().getSharedPreferences("BanglaCric",
				Context.MODE_PRIVATE);
		if (sp.contains(key)) {
			return sp.getString(key, "null");
		}
		return "null";
	}

	private String Today() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		return dateFormat.format(cal.getTime());
	}

	// Save Data...............................................................
	private void SaveData(String key,String value) {
		// Stores one string under any key; commit writes synchronously, on the UI thread when
		// called from onPostExecute.
		SharedPreferences sp = getActivity().getSharedPreferences("BanglaCric",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}

	// Show match summary..............................................................
	void MakeResult(String st) {
		try {
			// Expects an object with a "MatchSummary" array; any exception leaves the list with
			// its current adapter.
			JSONObject jsonobject = new JSONObject(st);
			JSONArray jsonArray = jsonobject.optJSONArray("MatchSummary");
			int jLen = jsonArray.length();
			String[] MatchNo = new String[jLen];
			String[] Team1 = new String[jLen];
			String[] Team2 = new String[jLen];
			String[] Highest1 = new String[jLen];
			String[] Highest2 = new String[jLen];
			String[] MoM = new String[jLen];
			String[] Winner = new String[jLen];

			// With an empty array, jLen-1 is -1, optJSONObject returns null and the status read
			// throws, so the catch leaves the list as it was.
			JSONObject lastChild = jsonArray.optJSONObject(jLen-1);
			String status = lastChild.optString("status").trim();
			
			ArrayList<HashMap<String, String>> allList = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jLen; i++) {
				JSONObject jsonChild = jsonArray.optJSONObject(i);
				MatchNo[i] = jsonChild.optString("MatchNo").trim();
				Team1[i] = jsonChild.optString("Team1").trim();
				Team2[i] = jsonChild.optString("Team2").trim();
				Highest1[i] = jsonChild.optString("Highest1").trim();
				Highest2[i] = jsonChild.optString("Highest2").trim();
				MoM[i] = jsonChild.optString("MOM").trim();
				Winner[i] = jsonChild.optString("Winner").trim();

				// The map keys equal the from-array given to SimpleAdapter, "MOM" included, and
				// the seven keys line up in order with the seven TextView ids.
				HashMap<String, String> allMap = new HashMap<String, String>();
				allMap.put("MatchNo", MatchNo[i]);
				allMap.put("Team1", Team1[i]);
				allMap.put("Team2", Team2[i]);
				allMap.put("Highest1", Highest1[i]);
				allMap.put("Highest2", Highest2[i]);
				allMap.put("MOM", MoM[i]);
				allMap.put("Winner", Winner[i]);

				allList.add(allMap);
			}

			SimpleAdapter ad = new SimpleAdapter(getActivity(), allList,
					R.layout.row_match_summary, 
					new String[] { "MatchNo", "Team1","Team2", "Highest1", "Highest2", "MOM", "Winner" },
					new int[] {	R.id.txtRowMSumMathcNo, R.id.txtRowMSumTeam1,
								R.id.txtRowMSumTeam2, R.id.txtRowMSumH1, R.id.txtRowMSumH2, 
								R.id.txtRowMSumMoM, R.id.txtRowMSumWinner });
			list.setAdapter(ad);

		} catch (Exception e) {
		}
	}

	/**
	 * Stays null unless a request returns status 200. It is shared across all MyTask runs of this
	 * fragment.
	 */
	String contentWinner;

	/**
	 * onPreExecute shows a dialog, doInBackground posts to urls[0] on a worker thread, and
	 * onPostExecute dismisses the dialog, caches the body and renders it on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String error = "";

		@Override
		protected void onPreExecute() {

			try {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("Please wait ......");
				dialog.show();
			} catch (Exception ex) {
			}

		}

		@Override
		protected String doInBackground(String... urls) {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(urls[0]);
			try {
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Any other status leaves contentWinner unchanged, so a repeat run that fails
				// returns the body from an earlier success.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					contentWinner = builder.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shuts the connection manager down after both success and a caught exception.
				client.getConnectionManager().shutdown();
			}
			return contentWinner;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
				// null after a failed request: saving it leaves "AllData" unset, so a later
				// launch fetches again, and MakeResult fails inside its own catch without
				// changing the list.
				SaveData("AllData", result);
				MakeResult(result);
			} catch (Exception ex) {
			}
		}

	}

}
