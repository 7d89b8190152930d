/*
 * Shows a numbered list of names, each with a drawable, for one of four ranking categories. The
 * JSON comes from the "BanglaCric" preferences under "AllData" and is never fetched by this
 * screen. onCreateView shows the all-rounder list at once, and each button re-parses the cached
 * text for its own category through MakeRanking. MakeRanking maps each name to an image with
 * SetImage and gives both arrays to MyAdapter. A quiz-winner path sits alongside: MyTask posts to
 * a URL in the background, keeps the body in contentWinner and stores it with today's date through
 * SaveData, while GetData turns such JSON into rows of serial, date and name.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRanking extends Fragment {
	View view;
	/**
	 * Shared by MakeRanking and GetData; each call replaces the adapter, so whichever runs last
	 * decides what is shown.
	 */
	ListView list;
	Button btnAlrounder,btnBatsman,btnBowler,btnTeam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.lay_rank, container, false);
		list = (ListView) view.findViewById(R.id.listRank);
		btnAlrounder = (Button) view.findViewById(R.id.btnRankAlrounder);
		btnBatsman = (Button) view.findViewById(R.id.btnRankBatsman);
		btnBowler = (Button) view.findViewById(R.id.btnRankBowler);
		btnTeam = (Button) view.findViewById(R.id.btnRankTeam);

		// The views are inflated and looked up before this check, but with no container nothing is
		// displayed, so listeners and data loading are skipped.
		if (container == null) {
			return null;
		}

		ButtonFunc();
		// Show the all-rounder ranking by default
		String content = GetDataFromRes("AllData");
		// GetDataFromRes returns the text "null" for an absent key, and matches tests the whole
		// string, so only that exact value skips the parse; a stored value that is literally
		// "null" is treated as missing too.
		if (!content.matches("null")) {
			MakeRanking(content, "Alrounder");
		}
		return view;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	/**
	 * All four buttons re-read the cached "AllData" on each click and differ only in which JSON
	 * key they pass to MakeRanking.
	 */
	private void ButtonFunc() {
		btnAlrounder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String content = GetDataFromRes("AllData");
				if (!content.matches("null")) {
					MakeRanking(content, "Alrounder");
				}
			}
		});
		btnBatsman.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String content = GetDataFromRes("AllData");
				if (!content.matches("null")) {
					MakeRanking(content, "Batsman");
				}
			}
		});
		btnBowler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String content = GetDataFromRes("AllData");
				if (!content.matches("null")) {
					MakeRanking(content, "Bowler");
				}
			}
		});
		btnTeam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String content = GetDataFromRes("AllData");
				if (!content.matches("null")) {
					MakeRanking(content, "Team");
				}
			}
		});
	}
	
	/**
	 * Expects content to be a JSON object whose category key holds an array of objects, each with
	 * a "names" field. If the key is absent, or parsing throws JSONException, the list keeps its
	 * current adapter.
	 */
	private void MakeRanking(String content,String category) {
		try {
			JSONObject jsonobject = new JSONObject(content);
			if (jsonobject.has(category)) {
				JSONArray jsonArray = jsonobject.optJSONArray(category);
				int jLen = jsonArray.length();
				// names and images are parallel arrays: index i of each describes the row shown as
				// rank i+1.
				String[] names = new String[jLen];
				int[] images = new int[jLen];

				for (int i = 0; i < jLen; i++) {
					JSONObject jsonChild = jsonArray.optJSONObject(i);
					// optString yields an empty string when "names" is missing; trimming matters
					// because SetImage compares whole strings.
					names[i] = jsonChild.optString("names").trim();
				}
				
				// A second pass over the finished names array; images.length equals jLen, so the
				// indexes line up.
				for(int q=0;q<images.length;q++){
					images[q] = SetImage(names[q]);
				}
				
				// A new adapter is built on every call, so switching category replaces the
				// previous rows instead of adding to them.
				MyAdapter ad = new MyAdapter(getActivity(),
						R.layout.row_rank_player, names, images);
				list.setAdapter(ad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Maps a team or player name to its drawable
	private int SetImage(String st){
		// The first matching branch wins. matches is a whole-string regular-expression test, so
		// "AUS" does not match "AUS team", and a dot as in "T.M. Dilshan" stands for any
		// character. For example "Sri Lanka" reaches the fourth branch and gives R.drawable.sl,
		// while an unlisted name falls to the final else and gets R.drawable.ic_launcher, so this
		// starting value is always overwritten.
		int im = R.drawable.dilshan;
		if(st.matches("AUS") || st.matches("Australia")){
			im = R.drawable.aus;
		}else if(st.matches("NZ") || st.matches("New Zealand")){
			im = R.drawable.nz;
		}else if(st.matches("BAN") || st.matches("Bangladesh")){
			im = R.drawable.ban;
		}else if(st.matches("SL") || st.matches("Sri Lanka")){
			im = R.drawable.sl;
		}else if(st.matches("ENG") || st.matches("England")){
			im = R.drawable.eng;
		}else if(st.matches("AFG") || st.matches("Afghanistan")){
			im = R.drawable.afg;
		}else if(st.matches("SCO") || st.matches("Scotland")){
			im = R.drawable.sco;
		}else if(st.matches("IND") || st.matches("India")){
			im = R.drawable.ind;
		}else if(st.matches("WI") || st.matches("West Indies")){
			im = R.drawable.wi;
		}else if(st.matches("IRE") || st.matches("Ireland")){
			im = R.drawable.ire;
		}else if(st.matches("ZIM") || st.matches("Zimbabwe")){
			im = R.drawable.zim;
		}else if(st.matches("SA") || st.matches("South Africa")){
			im = R.drawable.sa;
		}else if(st.matches("UAE") || st.matches("Uae")){
			im = R.drawable.uae;
		}else if(st.matches("PAK") || st.matches("Pakistan")){
			im = R.drawable.pak;
		}else if(st.matches("T.M. Dilshan")){
			im = R.drawable.dilshan;
		} else if(st.matches("Shakib Al Hasan")){
			im = R.drawable.sakib;
		} else if(st.matches("A.D. Mathews")){
			im = R.drawable.mathews;
		} else if(st.matches("Mohammad Hafeez")){
			im = R.drawable.hafeez;
		} else if(st.matches("Shahid Afridi")){
			im = R.drawable.afridi;
		} else if(st.matches("J.P. Faulkner")){
			im = R.drawable.faulkner;
		} else if(st.matches("R.A. Jadeja")){
			im = R.drawable.jadeja;
		} else if(st.matches("Mohammad Nabi")){
			im = R.drawable.nabi;
		} else if(st.matches("S.R. Watson")){
			im = R.drawable.watson;
		} else if(st.matches("G.J. Maxwell")){
			im = R.drawable.maxwell;
		} else if(st.matches("A.B. de Villiers")){
			im = R.drawable.villiers;
		} else if(st.matches("H.M. Amla")){
			im = R.drawable.amla;
		} else if(st.matches("K.C. Sangakkara")){
			im = R.drawable.sanga;
		} else if(st.matches("V. Kohli")){
			im = R.drawable.virat;
		} else if(st.matches("T.M. Dilshan")){
			im = R.drawable.dilshan;
		} else if(st.matches("K.S. Williamson")){
			im = R.drawable.kane;
		} else if(st.matches("S. Dhawan")){
			im = R.drawable.shikhar;
		} else if(st.matches("A.J. Finch")){
			im = R.drawable.finch;
		} else if(st.matches("G.J. Bailey")){
			im = R.drawable.bailey;
		} else if(st.matches("M.S. Dhoni")){
			im = R.drawable.msd;
		} else if(st.matches("Saeed Ajmal")){
			im = R.drawable.ajmal;
		} else if(st.matches("S.P. Narine")){
			im = R.drawable.narine;
		} else if(st.matches("D.W. Steyn")){
			im = R.drawable.steyn;
		} else if(st.matches("Imran Tahir")){
			im = R.drawable.imran;
		} else if(st.matches("M.A. Starc")){
			im = R.drawable.starc;
		} else if(st.matches("M.G. Johnson")){
			im = R.drawable.johnson;
		} else if(st.matches("Shakib Al Hasan")){
			im = R.drawable.sakib;
		} else if(st.matches("J.M. Anderson")){
			im = R.drawable.james;
		} else if(st.matches("D.L. Vettori")){
			im = R.drawable.vettori;
		} else if(st.matches("Mohammad Irfan")){
			im = R.drawable.irfan;
		}
		
		else{
			im = R.drawable.ic_launcher;
		}
		
		return im;
	}
	
	/**
	 * Rows show a rank, a name and an image; the adapter keeps references to both arrays, which
	 * must have the same length.
	 */
	class MyAdapter extends ArrayAdapter<String> {
		Context con;
		int[] myImages;
		String[] myNames;

		public MyAdapter(Context context, int textViewResourceId,
				String[] names, int[] images) {
			// Passing names to super makes the row count names.length.
			super(context, textViewResourceId, names);
			con = context;
			myImages = images;
			myNames = names;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Only new rows are inflated; a recycled row already holds the three views but still
			// carries the previous position's data, so every field is set below.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_rank_player, parent, false);
			}

			TextView pos = (TextView) row.findViewById(R.id.txtRow_Rank_Player_Pos);
			TextView name = (TextView) row.findViewById(R.id.txtRow_Rank_Player_Name);
			ImageView image = (ImageView) row.findViewById(R.id.imgBDPlayer);

			// Positions start at zero, so position 0 shows rank "1"; appending the empty string
			// makes the sum text, since setText with an int would be read as a resource id.
			pos.setText(position+1+"");
			name.setText(myNames[position]);
			image.setImageResource(myImages[position]);
			return row;
		}
	}

	

	// Check Internet is available or not......................................
	public boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only the Wi-Fi and mobile types are queried; no other connection type is consulted.
		NetworkInfo wifi = connec
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Returns true if either Wi-Fi or mobile data reports a connection. A device without
		// one of the two radios has no NetworkInfo for it.
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the same private "BanglaCric" file that SaveData writes; the text "null" stands for a
	 * missing key, so callers compare against that text instead of Java null.
	 */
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
		// Month and day only, zero-padded: the fifth of March gives "03-05"; the year is not
		// stored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		return dateFormat.format(cal.getTime());
	}

	// Save Data...............................................................
	private void SaveData(String content) {
		// The body and the date go through one editor; commit writes synchronously, and from
		// onPostExecute that happens on the UI thread.
		SharedPreferences sp = getActivity().getSharedPreferences("BanglaCric",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("QuizWinner", content);
		ed.putString("QuizWinnerDate", Today());
		ed.commit();
	}

	// Get Data..............................................................
	void GetData(String content) {
		// Expects an object with an "Android" array whose entries carry serial, winDate and name;
		// any exception, including a missing array, is swallowed and the list keeps its current
		// adapter.
		try {
			JSONObject jsonobject = new JSONObject(content);
			JSONArray jsonArray = jsonobject.optJSONArray("Android");
			int jLen = jsonArray.length();
			String[] serial = new String[jLen];
			String[] winDate = new String[jLen];
			String[] name = new String[jLen];

			JSONObject firstChild = jsonArray.optJSONObject(0);
			ArrayList<HashMap<String, String>> allList = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < jLen; i++) {
				JSONObject jsonChild = jsonArray.optJSONObject(i);
				serial[i] = jsonChild.optString("serial").trim();
				winDate[i] = jsonChild.optString("winDate").trim();
				name[i] = jsonChild.optString("name").trim();

				// Each row is a map keyed by the names given to SimpleAdapter below, which copies
				// each value into the TextView at the matching position of the id array.
				HashMap<String, String> allMap = new HashMap<String, String>();
				allMap.put("serial", serial[i]);
				allMap.put("winDate", winDate[i]);
				allMap.put("name", name[i]);

				allList.add(allMap);
			}

			SimpleAdapter ad = new SimpleAdapter(getActivity(), allList,
					R.layout.row_quiz_winner, new String[] { "serial",
							"winDate", "name" }, new int[] {
							R.id.txtRow_QuizWinnerSerial,
							R.id.txtRow_QuizWinnerDate,
							R.id.txtRow_QuizWinnerName });
			list.setAdapter(ad);

		} catch (Exception e) {
		}
	}

	/**
	 * Starts empty and is written only after a 200 response, so a failed request returns the
	 * previous value, or the empty string on the first run.
	 */
	String contentWinner = "";

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String error = "";

		@Override
		protected void onPreExecute() {

			// If creating or showing the dialog throws, the exception is ignored; dialog may then
			// be null, and dismiss in onPostExecute throws inside its own catch, which also skips
			// the save.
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
			// Only urls[0] is used, sent as a POST with no body.
			HttpPost httpPost = new HttpPost(urls[0]);
			try {
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					// readLine drops line breaks, so a multi-line body is joined into one line;
					// JSON parses the same either way.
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
				// Runs after success and after a caught exception, so each task releases the
				// client it created.
				client.getConnectionManager().shutdown();
			}
			return contentWinner;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
				// Saves contentWinner rather than result; at this point both hold the value
				// doInBackground returned.
				SaveData(contentWinner);
				Log.d("Test", "Winner Save");
			} catch (Exception ex) {
			}
		}

	}

}
