/*
 * Shows a two-option quiz question, caches it, and sends the user's chosen answer to a quiz
 * server. On start the quiz JSON is read from the "BanglaCric" shared preferences; if none is
 * cached and a network is up, MyTask downloads it, stores it with a date, and hands it to
 * MakeQuiz, which fills the texts and shows or hides the quiz. The submit handler checks
 * connectivity, the chosen option and the name and mobile fields, then starts SubmitData, which
 * posts the answer and replaces the quiz with the server's status text. The click handler and both
 * tasks pass values through shared fields: content, error, data, name, mob, ans and devId.
 */
package com.bellatra.banglacric;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentQuiz extends Fragment{
	
	ListView list;
	/**
	 * Raw server response, written by whichever task ran last and read again in its onPostExecute.
	 */
	String content;
	/**
	 * Read by SubmitData; MyTask declares its own error field, which hides this one inside that
	 * task.
	 */
	String error;
	/**
	 * Form body built in SubmitData.onPreExecute on the UI thread and written out by its
	 * doInBackground.
	 */
	String data = null;
	/**
	 * Filled by the submit click handler before SubmitData starts, because the task's onPreExecute
	 * encodes them.
	 */
	String mob,name,ans,devId;
	EditText edtName,edtMob;
	View view;
	Activity activity;
	TextView txtQues,txtOptA,txtOptB;
	RadioButton rdOptA,rdOptB;
	Button btnHelp,btnSubmit;
	/**
	 * Chooses the branch in QuizDisplay: true shows the quiz layout, false shows the status text
	 * instead.
	 */
	boolean isVisuable;
	MyTask myTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.lay_quiz, container, false);
		txtQues=(TextView)view.findViewById(R.id.txtQuizQues);
		txtOptA=(TextView)view.findViewById(R.id.rdQuizOptA);
		txtOptB=(TextView)view.findViewById(R.id.rdQuizOptB);
		btnSubmit=(Button)view.findViewById(R.id.btnQuizSubmit);
		btnHelp=(Button)view.findViewById(R.id.btnHelp);
		
		txtQues=(TextView)view.findViewById(R.id.txtQuizQues);
		txtOptA=(TextView)view.findViewById(R.id.rdQuizOptA);
		txtOptB=(TextView)view.findViewById(R.id.rdQuizOptB);
		// These ids are the same as those used for txtOptA and txtOptB, so the option text set by
		// MakeQuiz is the text later sent as the answer.
		rdOptA=(RadioButton)view.findViewById(R.id.rdQuizOptA);
		rdOptB=(RadioButton)view.findViewById(R.id.rdQuizOptB);
		edtName=(EditText)view.findViewById(R.id.edtQuizName);
		edtMob=(EditText)view.findViewById(R.id.edtQuizMobile);
		
		// With no container no view is returned and no click listeners are attached.
		if (container == null)
			return null;
		
		
		else{
			ButtonFunc();
			return view;
		}
	}
	
	
		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// GetDataFromRes returns the literal string "null" when nothing is stored, so that string
		// marks an empty cache.
		String all_data= GetDataFromRes("AllData");
		if(!all_data.matches("null")){
			MakeQuiz(all_data);
		}else{
			// With no cache and no network nothing is loaded, and the layout stays as inflated.
			if(isInternetOn()){
				// The task saves and shows the quiz when the download ends, so this thread does not wait.
				new MyTask().execute("http://quiz-server.example/Old/BanglaCric/quiz.php");
			}
		}
	}
	
	/**
	 * True if Wi-Fi is connected, otherwise if mobile data is connected; any exception, such as
	 * getNetworkInfo returning null for a missing radio type or the fragment being detached,
	 * leaves it false.
	 */
	public boolean isInternetOn() {
		boolean status=false;
		 try{
		ConnectivityManager conManager=
				(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi=conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile=conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(wifi.isConnected())
			status=true;
		
		else if(mobile.isConnected())
			status=true;
		 }catch(Exception e){}

		return status;
	}
	
	public void ButtonFunc(){
		btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent helpIntent=new Intent(getActivity(),Help.class);
				startActivity(helpIntent);
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order: connectivity, then option A, then option B, and finally the
				// "select any one" message.
				if(isInternetOn()){
				if(rdOptA.isChecked()){
					ans=rdOptA.getText().toString().trim();
					name=edtName.getText().toString().trim();
					mob=edtMob.getText().toString().trim();
					devId = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
					 // Option A rejects an empty name or mobile and also the literal text "null";
					 // the option B branch checks only for empty.
					 if(!name.matches("") && !mob.matches("") && !name.matches("null") && !mob.matches("null")){
						try{
							SubmitData sd=new SubmitData();
							// execute returns at once, so this catch sees only errors raised while
							// starting the task; network failures reach the user through error in
							// onPostExecute.
							sd.execute("https://quiz-server.example/Old/BanglaCric/quizSubmit.php?");
							
						}catch(Exception ex){
							Toast.makeText(getActivity(), "please check your internet connectivity", Toast.LENGTH_LONG).show();
						}
							}
							else
								Toast.makeText(getActivity(), "Please type your name and mobile number or email address", Toast.LENGTH_LONG).show();
							}
				
				
			else if(rdOptB.isChecked()){
				ans=rdOptB.getText().toString().trim();
				name=edtName.getText().toString().trim();
				mob=edtMob.getText().toString().trim();
				devId = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
				if(!name.matches("") && !mob.matches("")){
				try{
					SubmitData sd=new SubmitData();
					sd.execute("https://quiz-server.example/Old/BanglaCric/quizSubmit.php?");
				}catch(Exception e){
					Toast.makeText(getActivity(), "please check your internet connectivity", Toast.LENGTH_LONG).show();
				}
			}
			else
				Toast.makeText(getActivity(), "Please type your name and mobile number or email address", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getActivity(), "please select any one", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getActivity(), "please check your internet connectivity", Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	/**
	 * Month and day only, with no year; for example, 5 March gives "03-05".
	 */
	private String Today() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		return df.format(c.getTime());
	}
	
	/**
	 * The status view is made visible only in the hidden branch; in the visible branch its text is
	 * simply cleared.
	 */
	private void QuizDisplay(String status){
			 LinearLayout lay=(LinearLayout)view.findViewById(R.id.layQuiz);
			final TextView txt=(TextView)view.findViewById(R.id.txtQuizStatus);
			 
			 if(isVisuable){
				lay.setVisibility(LinearLayout.VISIBLE);
				txt.setText("");
			 }
			else{
				lay.setVisibility(LinearLayout.GONE);
				txt.setVisibility(TextView.VISIBLE);
				txt.setText(status);
			}
	}
	
	/**
	 * Expects {"Quiz":[{"question","option_a","option_b","status"}]} and uses only the first array
	 * element. A status of exactly "yes" shows the quiz; any other value hides it and shows the
	 * question text as the status.
	 */
	private void MakeQuiz(String all_data){
		String ques=""; 
		String Oa="";
		String Ob="";
		JSONObject json= null;
		try{
			json = new JSONObject(all_data);
			JSONArray jArray = json.optJSONArray("Quiz");
			json = jArray.optJSONObject(0);
			ques= json.optString("question").trim();
			Oa= json.optString("option_a").trim();
			Ob= json.optString("option_b").trim();
			String status= json.optString("status").trim();
			if(status.matches("yes")){
				isVisuable=true;
				 QuizDisplay(ques);
			}
			else{
				isVisuable=false;
				QuizDisplay(ques);
			}
	 }catch(Exception ex){}
		// Runs after the try block, so the views are set even when parsing failed part way.
		txtQues.setText(ques);
		txtOptA.setText(Oa);
		txtOptB.setText(Ob);
	}
	
	
	
	private void SaveData(String Key,String Value){
		SharedPreferences Pref = getActivity().getSharedPreferences("BanglaCric", Context.MODE_PRIVATE);
		SharedPreferences.Editor PrefEdit = Pref.edit();
		PrefEdit.putString(Key,Value);
		// commit writes synchronously, so the stored value is in place before MakeQuiz runs.
		PrefEdit.commit();
	}
	
	private String GetDataFromRes(String Key){

		// A stored value is returned as is; a missing key yields the sentinel "null".
		SharedPreferences Pref = getActivity().getSharedPreferences("BanglaCric", Context.MODE_PRIVATE); 
		String type="";
		if(Pref.contains(Key)){
			type=Pref.getString(Key, "null");
		}else
			type="null";
		return type;
	}
	
	
	
	
	
	class MyTask extends AsyncTask<String, Void, String>{
		ProgressDialog dialog;
		String error="";
		@Override
		protected void onPreExecute() {
			// If the fragment is detached, getActivity returns null and no dialog is shown; the
			// later dismiss then throws and is caught.
			try{
				dialog=new ProgressDialog(getActivity());
				dialog.setMessage("Please wait ......");
				dialog.show();
		
			}catch(Exception e){
			}
		}
		@Override
		protected String doInBackground(String... url) {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url[0]);
		    try{
		      HttpResponse response = client.execute(httpPost);
		      StatusLine statusLine = response.getStatusLine();
		      int statusCode = statusLine.getStatusCode();
		      if(statusCode == 200){
		        HttpEntity entity = response.getEntity();
		        InputStream in = entity.getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        String line;
		        while((line = reader.readLine()) != null){
		          builder.append(line);
		        }
		        content = builder.toString();
		      }
	        }catch(ClientProtocolException e){
		        e.printStackTrace();
		      }catch(IOException e){
		        e.printStackTrace();
		       }finally{
		        // Shutting down in finally releases the connection on success and on both kinds of
		        // failure.
		        client.getConnectionManager().shutdown();
		      }
			return content;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				dialog.dismiss();
				{
				
					// Stores the response without checking it first, then records the quiz as
					// active and saves the month-day of the download.
					SaveData("AllData",content);
					SaveData("Quiz","Active");
					SaveData("FixPreDate",Today());
					
					L.m("Call from quiz");
					MakeQuiz(content);
				}
			}catch(Exception ex){
			}
		}
		
	}
	private class SubmitData extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task is constructed, which happens on the UI thread inside the click
		 * handler.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared so that a failure from an earlier submit is not shown again.
			error = null;
			try {
				dialog.setMessage("Please wait .....");
				dialog.show();
				// Builds an application/x-www-form-urlencoded body: each key and value is UTF-8
				// encoded and pairs are joined with '&'; for example, the name "A B" becomes
				// "name=A+B".
				data=URLEncoder.encode("user", "UTF-8") + "=" +
				URLEncoder.encode("quizuser", "UTF-8") + "&" +
				URLEncoder.encode("pass", "UTF-8") + "=" + 
				URLEncoder.encode("YOUR_PASSWORD", "UTF-8") + "&" +
				URLEncoder.encode("name", "UTF-8") + "=" + 
				URLEncoder.encode(name, "UTF-8")  + "&" +
				URLEncoder.encode("mobile", "UTF-8") + "=" + 
				URLEncoder.encode(mob, "UTF-8") + "&" +
				URLEncoder.encode("ans", "UTF-8") + "=" + 
				URLEncoder.encode(ans, "UTF-8") + "&" +
				URLEncoder.encode("subdate", "UTF-8") + "=" + 
				URLEncoder.encode(Today(), "UTF-8") + "&" +
				URLEncoder.encode("app_ver", "UTF-8") + "=" + 
				URLEncoder.encode("V3", "UTF-8") + "&" +
				URLEncoder.encode("mob_id", "UTF-8") + "=" + 
				URLEncoder.encode(devId, "UTF-8");
			}catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(String... urls) {
			URL url = null;
			BufferedReader reader = null;
			try {
				url = new URL(urls[0]);
				URLConnection conn = url.openConnection();

				// Enabling output makes an HTTP URLConnection send a POST carrying the written
				// body.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				wr.write(data);
				
				wr.flush();
				// Closing the writer finishes the request body before the response is read.
				wr.close();

				reader = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				content = sb.toString();
			} catch (Exception e) {
				// Some exceptions have a null message, so toString is used to keep error non-null
				// and let onPostExecute report the failure.
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void a) {
			super.onPostExecute(a);
			try {
				dialog.dismiss();
			} catch (Exception ex) {
			}
			String status = "";
			JSONObject json= null;
			// On failure only a toast is shown; on success the first element of the "Android"
			// array supplies the status text, and the quiz is then hidden so that text is shown in
			// its place.
			if (error != null) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					json = new JSONObject(content);
					json = json.optJSONArray("Android").optJSONObject(0);
					status = json.optString("status");
					isVisuable=false;
					QuizDisplay(status);
					
				} catch (Exception e) {
				}
			}
		}

	}

	
	

}
