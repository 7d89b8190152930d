/*
 * Fills one shared ListView with one of three fixed tables: a fifteen-player squad with pictures,
 * a list of past match results, and a list of summary records. Three buttons switch between them,
 * and each builds a fresh adapter and swaps it onto the list. onCreateView inflates the layout,
 * wires the buttons, then shows the squad first. Other helpers read and write a private
 * "BanglaCric" preferences file, check Wi-Fi or mobile connectivity, map team codes to drawables,
 * and fill the same list from a JSON array of quiz winners. Several of these call getActivity(),
 * so they only work while the fragment is attached.
 */
package com.bellatra.banglacric;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTigers extends Fragment {
	/**
	 * The three buttons that switch the list's content; each listener replaces the list's adapter
	 * rather than adding to it.
	 */
	Button btnSummary,btnPreMatch,btnTeam;
	String contentWinner="";
	/**
	 * The single list every table is shown in, so whichever Make method or GetData ran last
	 * decides what the user sees.
	 */
	ListView list;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.lay_tigers, container, false);
		list = (ListView) view.findViewById(R.id.listTigers);
		btnSummary = (Button)view.findViewById(R.id.btnTigersSummary);
		btnPreMatch = (Button)view.findViewById(R.id.btnTigersPreMatch);
		btnTeam = (Button)view.findViewById(R.id.btnTigersTeam);
		// With no parent container the fragment shows no UI at all; the view inflated and looked
		// up above is then discarded.
		if (container == null) {
			return null;
		}
		// Listeners are wired before the first table is set, and the squad is the table shown when
		// the view first appears.
		ButtonFunc();
		MakeTeam();
		return view;
	}
	private void ButtonFunc()
	{
		btnSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				MakeSummary();
			}

		});
		btnPreMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				MakePreMatch();
			}

		});
		btnTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				MakeTeam();
			}

		});
	}
	private void MakeTeam()
	{
		// names and images are parallel arrays: entry i of each describes the same player, so both
		// must keep the same length and order.
		String[] names=new String[15];
		int[] images=new int[15];
		
		names[0]="Mashrafe Bin Mortaza(c)";images[0]=R.drawable.masrafe;
		names[1]="Imrul Kayes";images[1]=R.drawable.imrul;
		names[2]="Arafat Sunny";images[2]=R.drawable.sunny;
		names[3]="Mahmudullah Riad";images[3]=R.drawable.mahmud;	
		names[4]="Mominul Haque";images[4]=R.drawable.mominul;
		names[5]="Mushfiqur Rahim(wk)";images[5]=R.drawable.mushfiq;
		names[6]="Nasir Hossain";images[6]=R.drawable.nasir;	
		names[7]="Mohammad Rubel Hossain";images[7]=R.drawable.rubel;
		names[8]="Mohammad Sabbir Rahman";images[8]=R.drawable.sabbir;
		names[9]="Shakib Al Hasan";images[9]=R.drawable.sakib;	
		names[10]="Soumya Sarkar";images[10]=R.drawable.saumya;
		names[11]="Taijul Islam";images[11]=R.drawable.taijul;	
		names[12]="Tamim Iqbal Khan";images[12]=R.drawable.tamim;
		names[13]="Taskin Ahmed";images[13]=R.drawable.taskin;	
		names[14]="Shafiul Islam";images[14]=R.drawable.shafiul;
		// The adapter gets the activity as its context, which it later uses to obtain a layout
		// inflater for each row.
		MyAdapter ad=new MyAdapter(getActivity(),names,images);
		list.setAdapter(ad);
	}
	/**
	 * Array adapter that draws each row from a name and an image resource id held at the same
	 * index in two parallel arrays.
	 */
	class MyAdapter extends ArrayAdapter<String>{
		Context context;
		int[] myImages;
		String[] myNames;
		public MyAdapter(Context con,String[]names,int[]images)
		{
			// Passing names to the superclass makes the row count equal to names.length; the
			// layout id given here is not used for drawing, because getView inflates its own rows.
			super(con,R.layout.row_rank_player,names);
			this.context=con;
			this.myImages=images;
			this.myNames=names;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			View row=convertView;
			// A non-null convertView is a recycled row of the same layout, so it is reused instead
			// of inflated again; only its text and image are overwritten below.
			if(row==null)
			{
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row=inflater.inflate(R.layout.row_rank_player,parent,false);
			}
			TextView name=(TextView)row.findViewById(R.id.txtRow_Rank_Player_Name);
			ImageView image=(ImageView)row.findViewById(R.id.imgBDPlayer);
			
			// position ranges over 0 to names.length minus 1, so a shorter images array would
			// throw ArrayIndexOutOfBoundsException here.
			name.setText(myNames[position]);
			image.setImageResource(myImages[position]);
			
			return row;
		}
	}
	private void MakePreMatch()
	{
		// Each match is one map. Its keys are MatchNo, Team1, Team2, Result, MoM and Year, and
		// Team1 is the side listed first on the scorecard, not always the same team.
		ArrayList<HashMap<String,String>> allList=new ArrayList<HashMap<String,String>>();
		
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("MatchNo","Match 01 (17 May 1999)");map.put("Team1", "BAN 116 (37.4)");map.put("Team2", "NZ 117/4 (33.0)");map.put("Result", "Lost");map.put("MoM", "GR Larsen");map.put("Year","1999");
		allList.add(map);
		
		HashMap<String,String> map1=new HashMap<String,String>();
		map1.put("MatchNo","Match 02 (21 May 1999)");map1.put("Team1", "BAN 182 (43.2)");map1.put("Team2", "WI 183/3 (46.3)");map1.put("Result", "Lost");map1.put("MoM", "CA Walsh");map1.put("Year","1999");
		allList.add(map1);
		
		HashMap<String,String> map2=new HashMap<String,String>();
		map2.put("MatchNo","Match 03 (24 May 1999)");map2.put("Team1", "BAN 185/9 (50.0)");map2.put("Team2", "WI 163 (46.2)");map2.put("Result", "Won");map2.put("MoM", "Minhajul Abedin");map2.put("Year","1999");
		allList.add(map2);
		
		HashMap<String,String> map3=new HashMap<String,String>();
		map3.put("MatchNo","Match 04 (27 May 1999)");map3.put("Team1", "BAN 178/7 (50.0)");map3.put("Team2", "AUS 181/3 (19.5)");map3.put("Result", "Lost");map3.put("MoM", "TM Moody");map3.put("Year","1999");
		allList.add(map3);
		
		HashMap<String,String> map4=new HashMap<String,String>();
		map4.put("MatchNo","Match 05 (31 May 1999)");map4.put("Team1", "BAN 223/9 (50.0)");map4.put("Team2", "PAK 161 (44.3)");map4.put("Result", "Won");map4.put("MoM", "Khaled Mahmud");map4.put("Year","1999");
		allList.add(map4);
		
		HashMap<String,String> map5=new HashMap<String,String>();
		map5.put("MatchNo","Match 06 (11 Feb 2003)");map5.put("Team1", "CAN 180 (49.1)");map5.put("Team2", "BAN 120 (28.0)");map5.put("Result", "Lost");map5.put("MoM", "A Codrington");map5.put("Year","2003");
		allList.add(map5);
		
		HashMap<String,String> map6=new HashMap<String,String>();
		map6.put("MatchNo","Match 07 (14 Feb 2003)");map6.put("Team1", "BAN 124 (50.0)");map6.put("Team2", "SL 126 (21.1)");map6.put("Result", "Lost");map6.put("MoM", "Chaminda Vaas");map6.put("Year","2003");
		allList.add(map6);
		
		HashMap<String,String> map7=new HashMap<String,String>();
		// A match with no result keeps the same key set, with "no result" and "No award made" as
		// plain text, so the row layout needs no special case.
		map7.put("MatchNo","Match 08 (18 Feb 2003)");
		map7.put("Team1", "WI 244/9 (50.0)");map7.put("Team2", "BAN 32/2 (8.1)");map7.put("Result", "no result");map7.put("MoM", "No award made");map7.put("Year","2003");
		allList.add(map7);
		
		HashMap<String,String> map8=new HashMap<String,String>();
		map8.put("MatchNo","Match 09 (22 Feb 2003)");map8.put("Team1", "BAN 108 (35.1)");map8.put("Team2", "SA 109/0 (12)");map8.put("Result", "Lost");map8.put("MoM", "M Ntini");map8.put("Year","2003");
		allList.add(map8);
		
		HashMap<String,String> map9=new HashMap<String,String>();
		map9.put("MatchNo","Match 10 (26 Feb 2003)");map9.put("Team1", "BAN 198/7 (50)");map9.put("Team2", "NZ 199/3 (33.3)");map9.put("Result", "Lost");map9.put("MoM", "CD McMillan");map9.put("Year","2003");
		allList.add(map9);
		
		HashMap<String,String> map10=new HashMap<String,String>();
		map10.put("MatchNo","Match 11 (01 Mar 2003)");map10.put("Team1", "KEN 217/7 (50.0)");map10.put("Team2", "BAN 185 (47.2)");map10.put("Result", "Lost");map10.put("MoM", "MO Odumbe");map10.put("Year","2003");
		allList.add(map10);
		
		HashMap<String,String> map11=new HashMap<String,String>();
		map11.put("MatchNo","Match 12 (17 Mar, 2007)");map11.put("Team1", "IND 191 (49.3)");map11.put("Team2", "BAN 192/5 (48.3)");map11.put("Result", "Won");map11.put("MoM", "Mashrafe Mortaza");map11.put("Year","2007");
		allList.add(map11);
		
		HashMap<String,String> map12=new HashMap<String,String>();
		map12.put("MatchNo","Match 13 (21 Mar, 2007)");map12.put("Team1", "SL 318/4 (50)");map12.put("Team2", "BAN 112 (37.0))");map12.put("Result", "Lost");map12.put("MoM", "ST Jayasuriya");map12.put("Year","2007");
		allList.add(map12);
		
		HashMap<String,String> map13=new HashMap<String,String>();
		map13.put("MatchNo","Match 14 (25 Mar, 2007)");map13.put("Team1", "Ber 94/9 (21.0)");map13.put("Team2", "BAN 96/3 (17.3))");map13.put("Result", "Won");map13.put("MoM", "Mohammad Ashraful");map13.put("Year","2007");
		allList.add(map13);
		
		HashMap<String,String> map14=new HashMap<String,String>();
		map14.put("MatchNo","Match 15 (31 Mar, 2007)");map14.put("Team1", "BAN 104/6 (22.0)");map14.put("Team2", "AUS 106/0 (13.5)");map14.put("Result", "Lost");map14.put("MoM", "GD McGrath");map14.put("Year","2007");
		allList.add(map14);
		
		HashMap<String,String> map15=new HashMap<String,String>();
		map15.put("MatchNo","Match 16 (02 Apr, 2007)");map15.put("Team1", "BAN 174 (48.3)");map15.put("Team2", "NZ 178/1 (29.2)");map15.put("Result", "Lost");map15.put("MoM", "SE Bond");map15.put("Year","2007");
		allList.add(map15);

		HashMap<String,String> map16=new HashMap<String,String>();
		map16.put("MatchNo","Match 17 (07 Apr, 2007)");map16.put("Team1", "BAN 251/8 (50.0)");map16.put("Team2", "SA 184 (48.4)");map16.put("Result", "Won");map16.put("MoM", "Mohammad Ashraful");map16.put("Year","2007");
		allList.add(map16);

		HashMap<String,String> map17=new HashMap<String,String>();
		map17.put("MatchNo","Match 18(11 Apr, 2007)");map17.put("Team1", "BAN 143 (37.2)");map17.put("Team2", "ENG 147/6 (44.5)");map17.put("Result", "Lost");map17.put("MoM", "SI Mahmood");map17.put("Year","2007");
		allList.add(map17);

		HashMap<String,String> map18=new HashMap<String,String>();
		map18.put("MatchNo","Match 19(15 Apr, 2007)");map18.put("Team1", "IRE 243/7 (50.0)");map18.put("Team2", "BAN 169 (41.2)");map18.put("Result", "Lost");map18.put("MoM", "WTS Porterfield\t");map18.put("Year","2007");
		allList.add(map18);

		HashMap<String,String> map19=new HashMap<String,String>();
		map19.put("MatchNo","Match 20(19 Apr, 2007)");map19.put("Team1", "WI 230/5 (50.0)");map19.put("Team2", "BAN 131 (43.5)");map19.put("Result", "Lost");map19.put("MoM", "RR Sarwan");map19.put("Year","2007");
		allList.add(map19);
		
		HashMap<String,String> map20=new HashMap<String,String>();
		map20.put("MatchNo","Match 21(19 Feb,2011)");map20.put("Team1", "IND 370/4 (50.0)");map20.put("Team2", "BAN 284/9 (50)");map20.put("Result", "Lost");map20.put("MoM", "V Sehwag");map20.put("Year","2011");
		allList.add(map20);
		
		HashMap<String,String> map21=new HashMap<String,String>();
		map21.put("MatchNo","Match 22(25 Feb,2011)");map21.put("Team1", "BAN 205 (49.2)");map21.put("Team2", "IRE 178 (49.2)");map21.put("Result", "Won");map21.put("MoM", "Tamim Iqbal");map21.put("Year","2011");
		allList.add(map21);
		
		HashMap<String,String> map22=new HashMap<String,String>();
		map22.put("MatchNo","Match 23(04 Mar,2011)");map22.put("Team1", "BAN 58 (18.5)");map22.put("Team2", "WI 59/1 (12.2)");map22.put("Result", "Lost");map22.put("MoM", "KAJ Roach");map22.put("Year","2011");
		allList.add(map22);
		
		HashMap<String,String> map23=new HashMap<String,String>();
		map23.put("MatchNo","Match 24(11 Mar,2011)");map23.put("Team1", "ENG 225 (49.4)");map23.put("Team2", "BAN 227/8 (49.0)");map23.put("Result", "Won");map23.put("MoM", "Imrul Kayes");map23.put("Year","2011");
		allList.add(map23);
		
		HashMap<String,String> map24=new HashMap<String,String>();
		map24.put("MatchNo","Match 25(14 Mar,2011)");map24.put("Team1", "NED 160 (46.2)");map24.put("Team2", "BAN 166/4 (40.2)");map24.put("Result", "Won");map24.put("MoM", "Imrul Kayes");map24.put("Year","2011");
		allList.add(map24);
		
		HashMap<String,String> map25=new HashMap<String,String>();
		map25.put("MatchNo","Match 26(19 Mar,2011)");map25.put("Team1", "SA 284/8 (50)");map25.put("Team2", "BAN 78 (28)");map25.put("Result", "Lost");map25.put("MoM", "LL Tsotsobe");map25.put("Year","2011");
		allList.add(map25);
		
		// SimpleAdapter binds the keys in order to the text views: Result goes into the view whose
		// id says Winner, and Year is stored but bound to no view.
		SimpleAdapter ad=new SimpleAdapter(getActivity(),allList,R.layout.row_prematch,
				new String[] {"MatchNo","Team1","Team2","Result","MoM"},
				new int[] {R.id.txtRowPreMatchNo,R.id.txtRowPreMatchTeam1,R.id.txtRowPreMatchTeam2,R.id.txtRowPreMatchWinner,R.id.txtRowPreMatchMoM});
		list.setAdapter(ad);
	}

	private void MakeSummary()
	{
		// Each summary row is a pair of maps keyed Record and Content holding fixed text; the
		// values are not computed from the match list above.
		ArrayList<HashMap<String,String>> allList=new ArrayList<HashMap<String,String>>();
		
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("Record", "Match Played");map.put("Content", "26");
		allList.add(map);
		
		HashMap<String,String> map1=new HashMap<String,String>();
		map1.put("Record", "Win");map1.put("Content", "8");
		allList.add(map1);
		
		HashMap<String,String> map2=new HashMap<String,String>();
		map2.put("Record", "Lost");map2.put("Content", "17");
		allList.add(map2);
		
		HashMap<String,String> map3=new HashMap<String,String>();
		map3.put("Record", "No Result");map3.put("Content", "01");
		allList.add(map3);
		
		HashMap<String,String> map4=new HashMap<String,String>();
		map4.put("Record", "Highest Total");map4.put("Content", "283(vs IND)");
		allList.add(map4);
		
		HashMap<String,String> map5=new HashMap<String,String>();
		map5.put("Record", "Most Run");map5.put("Content", "Shakib Al Hasan(344)");
		allList.add(map5);
		
		HashMap<String,String> map6=new HashMap<String,String>();
		map6.put("Record", "Most Wicket");map6.put("Content", "Abdur Razzak(20)");
		allList.add(map6);
		
		HashMap<String,String> map7=new HashMap<String,String>();
		map7.put("Record", "Highest Score");map7.put("Content", "Mohammad Ashraful(87)");
		allList.add(map7);
		
		HashMap<String,String> map8=new HashMap<String,String>();
		map8.put("Record", "Best Bowling");map8.put("Content", "Shafiul Islam(4/21)");
		allList.add(map8);
		
		
		// The Record label fills the first text view and its Content value the second, one row per
		// map in insertion order.
		SimpleAdapter ad=new SimpleAdapter(getActivity(),allList,R.layout.row_summary_bd,
				new String[] {"Record","Content"},
				new int[] {R.id.txtRow_Summary_Record,R.id.txtRow_Summary_Content});
		list.setAdapter(ad);
	}
	private int SetImage(String team)
	{
		// String.matches needs the whole string to match the pattern, so only an exact code such
		// as "SA" selects R.drawable.sa. A longer or different string, for example "SA " or "KEN",
		// falls through every test to R.drawable.ic_launcher. A null team throws
		// NullPointerException on the first test.
		return  (team.matches("AUS"))?R.drawable.aus:
			(team.matches("NZ"))?R.drawable.nz:
				(team.matches("BAN"))?R.drawable.ban:
					(team.matches("SL"))?R.drawable.sl:
						(team.matches("ENG"))?R.drawable.eng:
							(team.matches("AFG"))?R.drawable.afg:
								(team.matches("SCO"))?R.drawable.sco:
									(team.matches("IND"))?R.drawable.ind:
										(team.matches("WI"))?R.drawable.wi:
											(team.matches("IRE"))?R.drawable.ire:
												(team.matches("ZIM"))?R.drawable.zim:
													(team.matches("SA"))?R.drawable.sa:
														(team.matches("UAE"))?R.drawable.uae:
															(team.matches("PAK"))?R.drawable.pak:R.drawable.ic_launcher;
	}
	public boolean isInternetOn() //method to check internet connectivity
	{ 
	    // The system service lookup goes through getActivity(), which returns null once the
	    // fragment is detached, so this must be called while attached.
	    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // getNetworkInfo returns null when the device has no network of that type, which is why
	    // each result is null-checked before isConnected(). True when either Wi-Fi or mobile is
	    // connected.
	    return (wifiNetwork != null && wifiNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected());
	}
	private String GetDataFromRes(String what)
	{
		// Uses the same private preferences name as SaveData, so values written there can be read
		// back here by key.
		SharedPreferences preferences=getActivity().getSharedPreferences("BanglaCric",Context.MODE_PRIVATE);
		// A missing key and a stored value both come back as strings; the literal text "null"
		// stands for absence, so callers must compare against that string, not against a null
		// reference.
		if(preferences.contains(what))return preferences.getString(what, "null");
		else return "null";
	}
	private String Today() //current system date as MM-dd
	{
		Calendar c = Calendar.getInstance();
		// The pattern uses the default time zone and keeps only the month and day, each
		// zero-padded to two digits, so the same MM-dd string recurs every year.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		return df.format(c.getTime());
	}
	private void SaveData(String content)
	{

		// Writes the given content under "QuizWinner" and today's MM-dd under "QuizWinnerDate" in
		// one edit, so the two keys are stored together.
		SharedPreferences preferences=getActivity().getSharedPreferences("BanglaCric",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("QuizWinner", content);
		editor.putString("QuizWinnerDate",Today());
		// commit() writes to storage synchronously on the calling thread and returns whether the
		// write succeeded; the result is ignored here.
		editor.commit();
	}
	//Shows the quiz winners from the "Android" array of the given JSON content
			void GetData(String str)
			{
				try
				{
					// optJSONArray returns null when "Android" is missing or is not an array; the
					// length() call below then throws, and the catch leaves the list's current
					// adapter in place.
					JSONArray jArray=new JSONObject(str).optJSONArray("Android");
					JSONObject jsonChild=null;
					int jsonLength=jArray.length();
					String[] winDate=new String[jsonLength];
					String[] serial=new String[jsonLength];
					String[] name=new String[jsonLength];
					// This first child is overwritten inside the loop; for an empty array
					// optJSONObject(0) simply yields null and the loop builds an empty list.
					jsonChild=jArray.optJSONObject(0);
					ArrayList<HashMap<String,String>> allList=new ArrayList<HashMap<String,String>>();
					
						for(int i=0;i<jsonLength;i++)
						{
							// An element that is not a JSON object comes back as null, and the
							// optString call below then throws, so one bad element stops the whole
							// update and nothing is shown from this input.
							jsonChild=jArray.optJSONObject(i);
							// optString returns an empty string for an absent key, so a missing
							// serial, winDate or name shows as blank text rather than failing.
							// trim() strips surrounding whitespace from each value.
							serial[i]=jsonChild.optString("serial").trim();
							winDate[i]=jsonChild.optString("winDate").trim();
							name[i]=jsonChild.optString("name").trim();
							
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("serial",serial[i]);map.put("winDate", winDate[i]);map.put("name", name[i]);
							allList.add(map);
						}
					// Each element becomes one row in array order, with serial, winDate and name
					// bound to the three text views of the quiz-winner row layout.
					SimpleAdapter ad=new SimpleAdapter(getActivity(),allList,R.layout.row_quiz_winner,
							new String[] {"serial","winDate","name"},
							new int[] {R.id.txtRow_QuizWinnerSerial,R.id.txtRow_QuizWinnerDate,R.id.txtRow_QuizWinnerName});
					// Setting this adapter replaces whichever table the buttons last showed; the
					// next button press replaces it again.
					list.setAdapter(ad);
				}
				catch(Exception e)
				{
					
				}
			}

}
