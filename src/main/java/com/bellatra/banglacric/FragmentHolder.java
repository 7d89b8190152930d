/*
 * Shows a swipeable pager of seven fragment pages and an options menu whose About item starts the
 * About activity. onCreate inflates the layout and hands the pager a MyAdapter built on the
 * support fragment manager. The adapter's titles array sets both the page count and each tab
 * title, while getItem maps a position to a new fragment.
 */
package com.bellatra.banglacric;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main screen that MainActivity opens: pages through the seven content fragments, with About in
 * the options menu.
 */
public class FragmentHolder extends FragmentActivity
{
	ViewPager pager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		pager=(ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mn_option, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==R.id.mn_about)
		{
			startActivity(new Intent(this, About.class));
			return true;
		}
		// Items other than About go to the framework's own handling, which returns false when
		// nothing consumes them.
		return super.onOptionsItemSelected(item);
	}
	
	//-----------------------------------------------MyAdapter----------------------------------------------------------
	class MyAdapter extends FragmentPagerAdapter
	{
		/**
		 * Order must match the switch in getItem. Its length is the page count, so a title added
		 * without a new case falls to default and gives another FragmentWinner.
		 */
		String[] titles={"Fixture","Point Table","Result","Ranking","Tigers","Quiz","Quiz Winner"};
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when the manager holds no fragment for the
			// position yet. Position 6 and anything past it reach default.
			switch(position)
			{
				case 0: return new FragmentFixture();
				case 1: return new FragmentPointTable();
				case 2: return new FragmentResult();
				case 3: return new FragmentRanking();
				case 4: return new FragmentTigers();
				case 5: return new FragmentQuiz();
				default: return new FragmentWinner();
			}
		}
		
		@Override
		public int getCount()
		{
			return titles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			// The pager asks only for positions below getCount, so the index stays within 0 to 6.
			return titles[position];
		}
	}
}
