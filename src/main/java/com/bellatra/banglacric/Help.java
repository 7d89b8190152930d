/*
 * Lists fixed quiz rules in a ListView, one string per row, through an ArrayAdapter subclass that
 * fills the single text view of the row_help layout.
 */
package com.bellatra.banglacric;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Help extends Activity 
{
	ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_help);
		list=(ListView) findViewById(R.id.list_help);
		
		// Insertion order is the order in which the rows appear.
		ArrayList<String> helpContents=new ArrayList<String>();
		helpContents.add("The quiz draw will be available during Bangladesh Cricket team's match and everyday from quarter final in world cup 2015.");
		helpContents.add("Quiz will be related to Bangladesh cricket history.");
		helpContents.add("3 winners will be chosen for each match through a lottery among the submission of right answers.");
		helpContents.add("Winners will receive memory cards & head phones depending on their ranking in lottery.");
		helpContents.add("Highest 3 participants (Most participant in the quiz session) with right answer will get Smart phone, Power bank & Speaker respectively.");
		helpContents.add("Prize will be provided after the World cup 2015 Campaign.");
		helpContents.add("Acme Apps Corp. reserves the rights of the application.");
		helpContents.add("Acme Apps Corp. holds the right to take/change any decision regarding the Quiz event.");
		
		MyAdapter ad=new MyAdapter(this,helpContents);
		list.setAdapter(ad);
	}
	
	class MyAdapter extends ArrayAdapter<String>
	{
		Context context;
		ArrayList<String> myContents;
		/**
		 * The superclass and myContents hold the same list, so the row count from ArrayAdapter and
		 * the text read in getView stay in step.
		 */
		public MyAdapter(Context con,ArrayList<String> contents)
		{
			super(con, R.layout.row_help, contents);
			context=con;
			myContents=contents;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused and only its text is replaced; a new row is inflated only
			// when none is offered.
			View row=convertView;
			if(row==null)
			{
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// With attachToRoot false the parent supplies layout params without receiving the
				// row; the ListView attaches it itself.
				row=inflater.inflate(R.layout.row_help, parent, false);
			}
			
			TextView content=(TextView) row.findViewById(R.id.txtRow_HelpCont);
			content.setText(myContents.get(position));
			
			return row;
		}
		
	}
	
}
