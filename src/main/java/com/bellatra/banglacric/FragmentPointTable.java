/*
 * Shows two standings tables, one per pool, from the JSON document cached in the "BanglaCric"
 * shared preferences under "AllData". On start it shows the cached value if one is stored.
 * Otherwise, with a network up, MyTask downloads the document, stores it along with a "Quiz" flag
 * and today's date, and shows it. MakePointTable turns each row of the "PoolA" and "PoolB" arrays
 * into a key-value map and binds the maps to list1 and list2 through SimpleAdapter.
 * FragmentFixture reads and writes the same "AllData" key, so whichever fragment downloads first
 * fills the cache for the other.
 */
package com.bellatra.banglacric;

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

public class FragmentPointTable extends Fragment{
	View view;
	String data = null;
	String mob;
	String name;
	String error;
	String ans;
	/**
	 * Download result, which MyTask writes on its background thread and reads again on the main
	 * thread. It stays null until a 200 response is read.
	 */
	String content;
	MyTask myTask = null;
	ListView list1,list2;
	String devId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.lay_pointtable, container,
				false);
		    // The two lists are looked up before the container check, so they refer to the
		    // inflated view even when null is returned.
		    list1 = (ListView) view.findViewById(R.id.listPTableP1);
		    list2 = (ListView) view.findViewById(R.id.listPTableP2);
		
		if (container == null) {
			return null;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Use the cached data if present, otherwise download it
		String content = GetDataFromRes("AllData");
		// The content here is a local that hides the field of the same name. MyTask writes the
		// field and shows it when the download ends.
		if(!content.matches("null")){
				MakePointTable(content);
				Log.d("Test", "PointTable share pref");
			}	
				else
				{
		  // With no network nothing is downloaded and both lists stay without adapters.
		  if (isInternetOn()) {
			// The task saves and shows the download when it ends, so this thread does not wait
			// for it.
			new MyTask().execute("http://scores.example/Old/BanglaCric/quiz.php");
			Log.d("Test", "PotnTable online");
			
		  }
		}
		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true when the wifi or mobile network is connected, and false when neither is or when
	 * any exception is thrown while querying.
	 */
	public boolean isInternetOn() {

		boolean havenetwork = false;

		try {
			ConnectivityManager con = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiNetwork = con
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = con
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (wifiNetwork.isConnected() || mobileNetwork.isConnected()) {
				havenetwork = true;
			}

		} catch (Exception e) {

		}

		return havenetwork;
	}

	/**
	 * Month-day of the current local date, e.g. "11-23", which MyTask stores as "FixPreDate".
	 */
	private String Today() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		return simpleDateFormat.format(calendar.getTime());
	}
	
	/**
	 * Parses content once, then fills list1 from "PoolA" and list2 from "PoolB". PoolB is read
	 * only when PoolA is present. Any exception, including one from unparsable or null content,
	 * ends the method silently, so a failure in PoolB leaves list1 with its new adapter and list2
	 * unchanged.
	 */
	private void MakePointTable(String content)
	{
		int p_a,team_a,w_a,l_a,t_a,nr_a,pts_a,nrr_a,modelTableA;
		int p_b,team_b,w_b,l_b,t_b,nr_b,pts_b,nrr_b,modelTableB;
		
		try {
			JSONObject jsonobject = new JSONObject(content);
			if(jsonobject.has("PoolA"))
			{
			JSONArray jsonArray = jsonobject.optJSONArray("PoolA");

			// All the counts equal the PoolA length, so each array has one slot per row.
			modelTableA = jsonArray.length();
			team_a = jsonArray.length();
			p_a = jsonArray.length();
			w_a = jsonArray.length();
			l_a = jsonArray.length();
			t_a = jsonArray.length();
			nr_a = jsonArray.length();
			pts_a = jsonArray.length();
			nrr_a=jsonArray.length();
			
			String[] p_a1 = new String[p_a];
			String[] team_a1 = new String[team_a];
			String[] w_a1 = new String[w_a];
			String[] l_a1 = new String[l_a];
			String[] t_a1 = new String[t_a];
			String[] nr_a1 = new String[nr_a];
			String[] pts_a1 = new String[pts_a];
			String[] nrr_a1 = new String[nrr_a];
			// One map per team row. SimpleAdapter reads each map's values by the keys listed in
			// its key array.
			ArrayList<HashMap<String, String>> allList = new ArrayList<HashMap<String, String>>();
			
			
			for (int i = 0; i < modelTableA; i++) {

				JSONObject jsonChild = jsonArray.optJSONObject(i);
				team_a1[i] = jsonChild.optString("team_a").trim();
				p_a1[i] = jsonChild.optString("p_a").trim();
				w_a1[i] = jsonChild.optString("w_a").trim();
				l_a1[i] = jsonChild.optString("l_a").trim();
				t_a1[i] = jsonChild.optString("t_a").trim();
				nr_a1[i] = jsonChild.optString("nr_a").trim();
				pts_a1[i] = jsonChild.optString("pts_a").trim();
				nrr_a1[i] = jsonChild.optString("nrr_a").trim();
				
				 // For example, an entry {"team_a":"BAN","p_a":"3","pts_a":"4"} gives a map with
				 // those values and "" for every key it lacks, since optString returns "" for a
				 // missing key.
				 HashMap<String, String> map = new HashMap<String, String>();
			    	map.put("team_a",team_a1[i]);
			    	map.put("p_a",p_a1[i]);
			    	map.put("w_a",w_a1[i]);
			    	map.put("l_a",l_a1[i]);
			    	map.put("t_a",t_a1[i]);
			    	map.put("nr_a",nr_a1[i]);
			    	map.put("pts_a",pts_a1[i]);
			    	map.put("nrr_a",nrr_a1[i]);			    	
			    	allList.add(map);
					}
			// The key array and the view-id array pair up by index: "team_a" goes to
			// txtRowPTableTeam, "p_a" to txtRowPTableP, and so on through "nrr_a" to
			// txtRowPTableNRR.
			SimpleAdapter ad = new SimpleAdapter(getActivity(), allList, R.layout.row_pointtable,
					new String[] {"team_a","p_a","w_a", "l_a", "t_a","nr_a","pts_a","nrr_a" }, new int[] {
							R.id.txtRowPTableTeam,R.id.txtRowPTableP,R.id.txtRowPTableW,R.id.txtRowPTableL,R.id.txtRowPTableT,R.id.txtRowPTableNR,R.id.txtRowPTablePts,R.id.txtRowPTableNRR});
			list1.setAdapter(ad);
			if(jsonobject.has("PoolB"))
			{
			jsonArray = jsonobject.optJSONArray("PoolB");
			modelTableB = jsonArray.length();
			team_b = jsonArray.length();
			p_b = jsonArray.length();
			w_b = jsonArray.length();
			l_b = jsonArray.length();
			t_b = jsonArray.length();
			nr_b = jsonArray.length();
			pts_b = jsonArray.length();
			nrr_b=jsonArray.length();
			// A new list is needed because ad still holds the PoolA list, and adding to that list
			// would change list1's rows.
			allList=new ArrayList<HashMap<String, String>>();
			String[] p_b1 = new String[p_b];
			String[] team_b1 = new String[team_b];
			String[] w_b1 = new String[w_b];
			String[] l_b1 = new String[l_b];
			String[] t_b1 = new String[t_b];
			String[] nr_b1 = new String[nr_b];
			String[] pts_b1 = new String[pts_b];
			String[] nrr_b1 = new String[nrr_b];
			for (int i = 0; i < modelTableB; i++) {

				JSONObject jsonChild = jsonArray.optJSONObject(i);
				// PoolB rows carry keys ending in _b and are read the same way as the PoolA rows.
				team_b1[i] = jsonChild.optString("team_b").trim();
				p_b1[i] = jsonChild.optString("p_b").trim();
				w_b1[i] = jsonChild.optString("w_b").trim();
				l_b1[i] = jsonChild.optString("l_b").trim();
				t_b1[i] = jsonChild.optString("t_b").trim();
				nr_b1[i] = jsonChild.optString("nr_b").trim();
				pts_b1[i] = jsonChild.optString("pts_b").trim();
				nrr_b1[i] = jsonChild.optString("nrr_b").trim();
				
				 HashMap<String, String> map = new HashMap<String, String>();
			    	map.put("team_b",team_b1[i]);
			    	map.put("p_b",p_b1[i]);
			    	map.put("w_b",w_b1[i]);
			    	map.put("l_b",l_b1[i]);
			    	map.put("t_b",t_b1[i]);
			    	map.put("nr_b",nr_b1[i]);
			    	map.put("pts_b",pts_b1[i]);
			    	map.put("nrr_b",nrr_b1[i]);
			    	allList.add(map);
					}
			// Uses the same row layout and view ids as list1; only the map keys differ.
			SimpleAdapter ad2 = new SimpleAdapter(getActivity(), allList, R.layout.row_pointtable,
					new String[] {"team_b","p_b","w_b", "l_b", "t_b","nr_b","pts_b","nrr_b" }, new int[] {
							R.id.txtRowPTableTeam,R.id.txtRowPTableP,R.id.txtRowPTableW,R.id.txtRowPTableL,R.id.txtRowPTableT,R.id.txtRowPTableNR,R.id.txtRowPTablePts,R.id.txtRowPTableNRR});
			list2.setAdapter(ad2);
			}
		}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Writes one string to the shared "BanglaCric" preferences and commits synchronously. A null
	 * value removes the key.
	 */
	private void SaveData(String key, String value) {
		
		SharedPreferences pref = getActivity().getSharedPreferences(
				"BanglaCric", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns the stored string, or the text "null" when the key is absent, which is the sentinel
	 * onActivityCreated tests for.
	 */
	private String GetDataFromRes(String key) {
		SharedPreferences pref = getActivity().getSharedPreferences(
				"BanglaCric", Context.MODE_PRIVATE);
		if (pref.contains(key)) {
			return pref.getString(key, "null");
		}
		return "null";
	}
	
	/**
	 * Follows the same download flow as FragmentFixture's task, but stores the body in content
	 * and, once finished, writes extra preference keys before showing the tables.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		String error = "";

		protected void onPreExecute() {
			try {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("Please wait ......");
				dialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... s) {
			
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			// POSTs with no body to the first argument, and any further arguments are not read.
			HttpPost httpPost = new HttpPost(s[0]);
			try {
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// A status other than 200 leaves content unchanged, so it is null after a first
				// failed run.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line;
					// Lines are appended without their breaks, which JSON parsing tolerates.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					content = builder.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Connections are released on success and on error.
				client.getConnectionManager().shutdown();
			}
			return content;
		}
		@Override
		protected void onPostExecute(String result) {
			try {

				// A null dialog throws here, and the catch then skips all saving and showing.
				dialog.dismiss();
				// Saving a null content removes "AllData", while "Quiz" and "FixPreDate" are
				// written whether or not the download succeeded.
				SaveData("AllData", content);
				SaveData("Quiz", "Active");
				SaveData("FixPreDate", Today());
				// content is null when the response was not read, and MakePointTable's catch then
				// leaves both lists without an adapter.
				MakePointTable(content);
			} catch (Exception e) {
			}
		}
	}

}
