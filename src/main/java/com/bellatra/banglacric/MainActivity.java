/*
 * Launch screen that locks portrait and, when a network is up, downloads the quiz JSON and caches
 * it under "AllData" in the "BanglaCric" preferences. It then opens FragmentHolder and finishes.
 * When offline, or when starting the task throws, it does the same straight away after a toast.
 * The task stores the body in the content field on its background thread, and onPostExecute reads
 * that field on the UI thread.
 */
package com.bellatra.banglacric;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity 
{
	ProgressBar progressBar;
	/**
	 * Downloaded body, null until a 200 response; the null test in onPostExecute relies on it
	 * starting unset.
	 */
	String content;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.lay_main);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		if (isInternetOn()) {
			try 
				{
					// Only the request starts here; the move to the next screen happens in
					// onPostExecute.
					new MyTask().execute("http://quizserver.example/Old/BanglaCric/quiz.php");
				}
				catch (Exception e) 
				{
					Toast.makeText(this,"Please check your internet connectivity",Toast.LENGTH_LONG).show();
					// CLEAR_TOP closes any activities above an existing FragmentHolder in the task
					// instead of stacking a new one on top.
					startActivity(new Intent(this, FragmentHolder.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
		} else {
			Toast.makeText(this,"Please check your internet connectivity",Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, FragmentHolder.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}
	
	//-----------------------------------------------Checking Connectivity----------------------------------------------------------
	public boolean isInternetOn() {
		boolean isInternetOn=false;
		try
		{
			ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobil=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Any exception, such as a null NetworkInfo reached here, yields false.
			if(wifi.isConnected() || mobil.isConnected())
			{
				isInternetOn=true;
			}
		}
		catch(Exception ex)
		{
			isInternetOn=false;
		}
		return isInternetOn;
	}
	
	private void SaveData(String key,String data)
	{
		SharedPreferences pref=getSharedPreferences("BanglaCric",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=pref.edit();
		edit.putString(key,data);
		edit.commit();
	}
	
	private String Today()
	{
		final Calendar c = Calendar.getInstance();
		// Zero-padded month and day, for example 5 March gives 03-05.
		return new SimpleDateFormat("MM-dd").format(c.getTime());
	}
	
	//-----------------------------------------------MyTask----------------------------------------------------------
	class MyTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		String error="";
		@Override
		protected void onPreExecute() 
		{
			try
			{
				
				// The try keeps a missing progressBar from stopping the task before the download.
				if(progressBar.getVisibility()!=View.VISIBLE)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) 
			{
				
			}
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			HttpPost post;
    		HttpResponse response;
    		HttpClient client;
    		StringBuilder builder=new StringBuilder();
    		client=new DefaultHttpClient();
    		post=new HttpPost(params[0]);
    		
    		try
    		{
    			response=client.execute(post);
    			StatusLine statusLine=response.getStatusLine();
    			int statusCode=statusLine.getStatusCode();
    			if(statusCode==200)
    			{
    				HttpEntity entity=response.getEntity();
    				// This local content shadows the field for the rest of the if block, which is
    				// why the field is assigned through MainActivity.this below.
    				InputStream content=entity.getContent();
        			BufferedReader reader=new BufferedReader(new InputStreamReader(content));
        			String line="";
        			while((line=reader.readLine())!=null)
        			{
        				builder.append(line);
        			}
        			MainActivity.this.content=builder.toString();
    			}
    		}
    		catch (ClientProtocolException e)
    		{
    			e.printStackTrace();
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    		finally
    		{
    			client.getConnectionManager().shutdown();
    		}
			// Outside the if block the name refers to the field again, so this returns the saved
			// body or null.
			return content;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				if(progressBar.getVisibility()==View.VISIBLE)
				{
					progressBar.setVisibility(View.GONE);
				}
				// Saved before FragmentHolder starts, so FragmentWinner finds "AllData" and skips
				// its own request. A failed fetch leaves the data cached before in place.
				if(content!=null)
				{
					SaveData("AllData",content);
				}
				L.m("Call from Main");
				// Runs whether or not the download succeeded; finish removes this screen so Back
				// does not return to it.
				startActivity(new Intent(MainActivity.this, FragmentHolder.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
			catch (Exception e) 
			{
				
			}
		}
	}
}
