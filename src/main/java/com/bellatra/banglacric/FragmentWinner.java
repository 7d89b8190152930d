/*
 * Shows the quiz winners list in a fragment. It uses the JSON cached under "AllData" in the
 * "BanglaCric" preferences when present; otherwise, if a network is up, it fetches the JSON with a
 * background POST. Either way MakeWinner parses the "Winner" array into rows of serial, date and
 * name and binds them to the list found in onCreateView. The download task stores the body in
 * contentWinner on its background thread, then caches it and builds the list on the UI thread, so
 * list must already be set when it finishes.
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

public class FragmentWinner extends Fragment
{
	View view;
	ListView list;
	/**
	 * Body of the last successful download, written by MyTask on its background thread and
	 * returned from it; stays null until a 200 response arrives.
	 */
	String contentWinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view=inflater.inflate(R.layout.lay_quiz_winner, container, false);
		list=(ListView) view.findViewById(R.id.listQuizWinner);
		// The layout is inflated and list is looked up even when container is null, but only a
		// non-null container gets the view back.
		return container == null ? null :view;
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// GetDataFromRes gives the text "null", not a null reference, when nothing is cached, and
		// matches needs the whole string to equal that text.
		String content=GetDataFromRes("AllData");
		if(!content.matches("null"))
		{
			MakeWinner(content);
		}
		else
		{
			// With no cache and no network nothing is fetched and the list stays empty.
			if(isInternetOn())
			{
					// The task saves and shows the download when it ends, so this thread does
					// not wait for it.
					new MyTask().execute("http://quizserver.example/Old/BanglaCric/quiz.php");
					Log.d("Test", "Winner online");
			}
		}
	}
	
	//--------------------------------------------------Others------------------------------------------------------------
	public boolean isInternetOn() 
	{
		boolean isInternetOn=false;
		try
		{
			ConnectivityManager con=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobil=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi is tested first and short-circuits; a null NetworkInfo reached here, or a null
			// activity, throws into the catch and gives false.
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
	
	private String GetDataFromRes(String key)
	{
		// The default for a missing key, read by onActivityCreated as no cache.
		String data="null";
		SharedPreferences pref=getActivity().getSharedPreferences("BanglaCric",Context.MODE_PRIVATE);
		if(pref.contains(key))
		{
			data=pref.getString(key, "null");
		}
		return data;
	}
	
	private String Today()
	{
		final Calendar c = Calendar.getInstance();
		// Zero-padded month and day of the current date, for example 5 March gives 03-05.
		return new SimpleDateFormat("MM-dd").format(c.getTime());
	}
	
	private void SaveData(String key,String data)
	{
		SharedPreferences pref=getActivity().getSharedPreferences("BanglaCric",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=pref.edit();
		edit.putString(key,data);
		// commit writes synchronously before returning, so a read straight after sees the value.
		edit.commit();
	}
	
	void MakeWinner(String content)
	{
		try
		{
			// A missing "Winner" key gives a null array, and null or non-JSON content throws; both
			// end in the empty catch, leaving the list without an adapter.
			JSONArray jsonArray=new JSONObject(content).optJSONArray("Winner");
			
			String[] winDate=new String[jsonArray.length()];
			String[] serial=new String[jsonArray.length()];
			String[] name=new String[jsonArray.length()];			
			
			JSONObject child=jsonArray.optJSONObject(0);
			
			ArrayList<HashMap<String, String>> allList=new ArrayList<HashMap<String,String>>();
			
			// One map per winner, keyed by the same names the adapter binds; an empty array yields
			// an empty list.
			for(int i=0;i<winDate.length;i++)
			{
				JSONObject jobj=jsonArray.optJSONObject(i);
				serial[i]=jobj.optString("serial").trim();
				winDate[i]=jobj.optString("winDate").trim();
				name[i]=jobj.optString("name").trim();
				
				HashMap<String, String>map=new HashMap<String,String>();
				map.put("serial",serial[i]);
				map.put("winDate", winDate[i]);
				map.put("name", name[i]);
				allList.add(map);
			}
			
			// The from keys and the to ids pair by position: serial to the serial view, winDate to
			// the date view and name to the name view.
			SimpleAdapter ad=new SimpleAdapter(getActivity(), allList, R.layout.row_quiz_winner,new String[]{"serial","winDate","name"}, new int[]{R.id.txtRow_QuizWinnerSerial,R.id.txtRow_QuizWinnerDate,R.id.txtRow_QuizWinnerName});
			list.setAdapter(ad);
		}
		catch(Exception ex)
		{
		}
	}
	//--------------------------------------------------MyTask------------------------------------------------------------ 
	class MyTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		String error="";
		@Override
		protected void onPreExecute() 
		{
			try
			{
				// If the fragment has no activity by now, the failure is swallowed and dialog
				// stays null.
				dialog=new ProgressDialog(getActivity());
				dialog.setMessage("Please wait ......");
				dialog.show();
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
    		StringBuilder builder = new StringBuilder();
    		client=new DefaultHttpClient();
    		post=new HttpPost(params[0]);
    		
    		try
    		{
    			response=client.execute(post);
    			StatusLine statusLine=response.getStatusLine();
    			int statusCode=statusLine.getStatusCode();
    			// Only a 200 body is kept. Other statuses and I/O errors return whatever
    			// contentWinner already holds, null the first time.
    			if(statusCode==200)
    			{
    				HttpEntity entity=response.getEntity();
    				InputStream content=entity.getContent();
        			// readLine drops line breaks, so a body of several lines is joined into one
        			// string before it is parsed.
        			BufferedReader reader=new BufferedReader(new InputStreamReader(content));
        			String line="";
        			while((line=reader.readLine())!=null)
        			{
        				builder.append(line);
        			}
        			contentWinner=builder.toString();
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
    			// Runs on success and failure alike, releasing the client's connections.
    			client.getConnectionManager().shutdown();
    		}
			return contentWinner;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				// A null dialog throws here, and the catch then skips both saving and showing the
				// data.
				dialog.dismiss();
				// Cached so later creations read it from preferences. Saving null, after a
				// failed request, leaves "AllData" unset, so a later creation fetches again.
				SaveData("AllData", result);
				MakeWinner(result);
			}
			catch (Exception e) 
			{
				
			}
		}
	}
}
