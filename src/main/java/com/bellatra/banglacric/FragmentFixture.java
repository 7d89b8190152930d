/*
 * Shows a match fixture list built from a JSON document cached in the "BanglaCric" shared
 * preferences under "AllData". On start the fragment reads that cache. A stored value is shown at
 * once, while a missing one starts MyTask when a network is up, and MyTask downloads the document
 * off the main thread, stores it and shows it. MakeFixture pulls each entry of the "Fixture" array
 * into parallel lists, SetImage maps each team code to a flag drawable, and MyAdapter binds one
 * row per match. FragmentPointTable reads and writes the same "AllData" key, so a download by
 * either fragment fills the cache for the other.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFixture extends Fragment {

	View view;
	String data = null;
	String error;
	ListView list;
	Activity activity;
	MyTask myTask = null;
	/**
	 * Body of the last successful download. MyTask writes it on its background thread and reads it
	 * back in onPostExecute, and it stays null until a 200 response is read.
	 */
	String contentFix;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When container is null the inflated view is dropped and null is returned, yet list still
		// points into that view.
		view = inflater.inflate(R.layout.lay_fixture, container, false);

		list = (ListView) view.findViewById(R.id.listFixture);
		if (container == null) {
			return null;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance, with its fields, across activity re-creation such as a
		// rotation.
		setRetainInstance(true);
		// Use the cached data if present, otherwise download it
		String content = GetDataFromRes("AllData");
		// GetDataFromRes returns the text "null" for a missing key, and matches with a
		// literal-only pattern is an exact comparison, so only a stored value other than "null"
		// counts as cached.
		if (!content.matches("null")) {
			MakeFixture(content);
			Log.d("Test", "Fixture share pref");
		} else {
			// With no network nothing is downloaded and the list stays without an adapter.
			if (isInternetOn()) {
				try {
					// The task saves and shows the download when it ends, so this thread does not
					// wait for it.
					new MyTask().execute("http://scores.example/Old/BanglaCric/quiz.php");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Writes the "null" sentinel to the "isFix" key each time the fragment is destroyed.
		SaveData("isFix", "null");
	}

	/**
	 * Returns the stored string, or the text "null" when the key is absent, so callers test for
	 * that string rather than a Java null. It needs an attached activity, since getActivity()
	 * supplies the preferences.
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
	 * Writes one string and commits synchronously, so the value is stored before the call returns.
	 * A null value removes the key.
	 */
	private void SaveData(String key, String value) {
		SharedPreferences pref = getActivity().getSharedPreferences(
				"BanglaCric", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Formats the current local date as month-day with no year, e.g. 7 March gives "03-07".
	 */
	private String Today() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Returns true when the wifi or mobile network is connected. Any exception while querying is
	 * swallowed and gives false, so the caller then skips the download.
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
	 * Sets "AllData", "FixPreDate" and "Quiz" back to the "null" sentinel, after which
	 * onActivityCreated treats the cache as empty and downloads again.
	 */
	private void ResetPref() {
		SaveData("AllData", "null");
		SaveData("FixPreDate", "null");
		SaveData("Quiz", "null");
		L.m("Call Reset");
	}

	/**
	 * Parses content and sets a new adapter on list, replacing any earlier one. The five counts
	 * all equal the Fixture array length, so every array has one slot per entry, e.g. a
	 * three-entry array gives three rows.
	 */
	private void MakeFixture(String content) {

		int teamA;
		int matchNoA;
		int matchDateA;
		int timeA;
		int venueA;
		JSONArray jsonArray = null;
		ArrayList<String> listMatchNo = new ArrayList<String>();
		ArrayList<String> listTeam1 = new ArrayList<String>();
		ArrayList<String> listTeam2 = new ArrayList<String>();
		ArrayList<String> listDate = new ArrayList<String>();
		ArrayList<String> listVenue = new ArrayList<String>();
		ArrayList<String> listTime = new ArrayList<String>();

		try {
			JSONObject jsonobject = new JSONObject(content);

			jsonArray = jsonobject.optJSONArray("Fixture");

			teamA = jsonArray.length();
			matchNoA = jsonArray.length();
			matchDateA = jsonArray.length();
			timeA = jsonArray.length();
			venueA = jsonArray.length();

		} catch (Exception e) {
			e.printStackTrace();
			// Unparsable or missing content, or no "Fixture" array, gives zero rows, so the list
			// still gets an adapter, just an empty one.
			teamA = 0;
			matchNoA = 0;
			matchDateA = 0;
			timeA = 0;
			venueA = 0;

		}

		String[] team1 = new String[teamA];
		String[] matchNo = new String[matchNoA];
		String[] team2 = new String[teamA];
		String[] matchDate = new String[matchDateA];
		String[] time = new String[timeA];
		String[] vs = new String[timeA];
		String[] venue = new String[venueA];

		// Copies each entry's trimmed fields into the parallel lists at the same index. optString
		// gives "" for a missing key, so a partial entry still yields a row, with blank fields.
		for (int i = 0; i < teamA; i++) {

			JSONObject jsonChild = jsonArray.optJSONObject(i);

			matchNo[i] = jsonChild.optString("MatchNo").trim();
			team1[i] = jsonChild.optString("Team1").trim();
			team2[i] = jsonChild.optString("Team2").trim();
			matchDate[i] = jsonChild.optString("MatchDate").trim();
			time[i] = jsonChild.optString("Time").trim();
			vs[i] = jsonChild.optString("VS").trim();
			venue[i] = jsonChild.optString("Venue").trim();
			listMatchNo.add(matchNo[i]);
			listTeam1.add(team1[i]);
			listTeam2.add(team2[i]);
			listDate.add(matchDate[i]);
			listTime.add(time[i]);
			listVenue.add(venue[i]);
		}
		// Both flag arrays are sized from listTeam1, which is as long as listTeam2, so index i in
		// each holds the flags of the two teams of match i.
		int[] imgTeam1 = new int[listTeam1.size()];
		int[] imgTeam2 = new int[listTeam1.size()];

		for (int i = 0; i < listTeam1.size(); i++) {

			imgTeam1[i] = SetImage(listTeam1.get(i));
			imgTeam2[i] = SetImage(listTeam2.get(i));
		}

		// The adapter keeps these lists and arrays as given and indexes them by row position.
		MyAdapter ad = new MyAdapter(getActivity(), listMatchNo, listTeam1,
				listTeam2, listDate, listTime, listVenue, imgTeam1, imgTeam2);
		list.setAdapter(ad);
	}

	/**
	 * Maps a team code to its flag drawable. matches tests the whole string against the pattern,
	 * so each test is an exact match on a plain code. For example "PAK" gives R.drawable.pak,
	 * while "pak" or an unlisted code such as "NEP" falls through to R.drawable.ic_launcher.
	 */
	private int SetImage(String tn) {
		int rs = 0;
		if (tn.matches("AUS")) {
			rs = R.drawable.aus;
		} else if (tn.matches("NZ")) {
			rs = R.drawable.nz;
		} else if (tn.matches("BAN")) {
			rs = R.drawable.ban;
		} else if (tn.matches("SL")) {
			rs = R.drawable.sl;
		} else if (tn.matches("ENG")) {
			rs = R.drawable.eng;
		} else if (tn.matches("AFG")) {
			rs = R.drawable.afg;
		} else if (tn.matches("SCO")) {
			rs = R.drawable.sco;
		} else if (tn.matches("IND")) {
			rs = R.drawable.ind;
		} else if (tn.matches("WI")) {
			rs = R.drawable.wi;
		} else if (tn.matches("IRE")) {
			rs = R.drawable.ire;
		} else if (tn.matches("ZIM")) {
			rs = R.drawable.zim;
		} else if (tn.matches("SA")) {
			rs = R.drawable.sa;
		} else if (tn.matches("UAE")) {
			rs = R.drawable.uae;
		} else if (tn.matches("PAK")) {
			rs = R.drawable.pak;
		} else {
			rs = R.drawable.ic_launcher;
		}
		return rs;
	}

	/**
	 * Binds one fixture row per match. The superclass gets the match-number list, so its size sets
	 * the row count, and every other list and both image arrays must be at least that long,
	 * because they are indexed by position.
	 */
	class MyAdapter extends ArrayAdapter<String> {

		Context context;
		List<String> myListMatchNo;
		List<String> myListTeam1;
		List<String> myListTeam2;
		List<String> myListDate;
		List<String> myListTime;
		List<String> myListVenue;
		int[] myImgTeam1;
		int[] myImgTeam2;

		public MyAdapter(Context con, List<String> MatchNo, List<String> Team1,
				List<String> Team2, List<String> Date, List<String> Time,
				List<String> Venue, int[] ImgTeam1, int[] ImgTeam2) {
			super(con, R.layout.row_fixture, MatchNo);
			context = con;
			myListMatchNo = MatchNo;
			myListDate = Date;
			myListTeam1 = Team1;
			myListTeam2 = Team2;
			myListTime = Time;
			myListVenue = Venue;
			myImgTeam1 = ImgTeam1;
			myImgTeam2 = ImgTeam2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when the list offers one and inflates row_fixture only when
			// there is none. The child views are looked up again on every call.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_fixture, parent, false);
			}
			TextView tvRowMatchNo, tvRowTeam1, tvRowTeam2, tvRowDate, tvRowTime, tvRowVenue;
			ImageView imgRowTeam1, imgRowTeam2;

			tvRowMatchNo = (TextView) row.findViewById(R.id.txtRow_MatchNo);
			tvRowTeam1 = (TextView) row.findViewById(R.id.txtRow_Team1);
			tvRowTeam2 = (TextView) row.findViewById(R.id.txtRow_Team2);
			tvRowDate = (TextView) row.findViewById(R.id.txtRow_Date);
			tvRowTime = (TextView) row.findViewById(R.id.txtRow_Time);
			tvRowVenue = (TextView) row.findViewById(R.id.txtRow_Venue);

			imgRowTeam1 = (ImageView) row.findViewById(R.id.imgRowTeam1);
			imgRowTeam2 = (ImageView) row.findViewById(R.id.imgRowTeam2);

			tvRowMatchNo.setText(myListMatchNo.get(position));
			tvRowTeam1.setText(myListTeam1.get(position));
			tvRowTeam2.setText(myListTeam2.get(position));
			tvRowDate.setText(myListDate.get(position));
			tvRowTime.setText(myListTime.get(position));			
			tvRowVenue.setText(myListVenue.get(position));
			imgRowTeam1.setImageResource(myImgTeam1[position]);
			imgRowTeam2.setImageResource(myImgTeam2[position]);
			return row;
		}
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground posts to the URL given as the first
	 * argument, and onPostExecute saves and shows the result on the main thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		String error = "";

		protected void onPreExecute() {
			try {
				// Any exception here is swallowed, which leaves dialog null while the download
				// still runs.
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
			// Only the first argument is used, as the URL of a POST that has no body.
			HttpPost httpPost = new HttpPost(s[0]);
			try {
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Any status other than 200 leaves contentFix as it was, which is null unless an
				// earlier task filled it.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream in = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line;
					// readLine drops line breaks, so the lines are joined with no separators. JSON
					// parsing is unaffected, because such breaks are only whitespace.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					contentFix = builder.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether the request succeeded or threw.
				client.getConnectionManager().shutdown();
			}
			return contentFix;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// If onPreExecute left dialog null, this line throws, and the catch then skips
				// both saving and showing.
				dialog.dismiss();
				// contentFix is null when the response was not 200 or the request failed. Saving
				// null removes "AllData", and MakeFixture then sets an empty list.
				SaveData("AllData", contentFix);
				L.m("Call from fixture");
				MakeFixture(contentFix);
			} catch (Exception e) {
			}
		}
	}

}
