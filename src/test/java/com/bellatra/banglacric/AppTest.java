/*
 * Robolectric tests that seed the preferences entry "AllData" with alldata.json before each test,
 * build FragmentHolder, and page its pager to one fragment. Each test then compares what that
 * page's lists render, as Host.rows text and as the drawable resource each row image was loaded
 * from. Some tests overwrite the cached JSON to reach the empty-fixture and closed-quiz branches.
 * Others follow started intents into Help and About, or start MainActivity with both networks
 * disconnected. The helpers chain: holder builds the activity, page selects a position and idles
 * the looper, and fragment and view find what the pager made.
 */
package com.bellatra.banglacric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The jobs that read the data that MainActivity cached, and the offline start. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The resource is read fresh on each call, so a test can edit its copy, as with the yes-to-no
	 * swap, without touching other tests.
	 */
	static String data() throws Exception {
		return new String(AppTest.class.getResourceAsStream("/alldata.json").readAllBytes(), StandardCharsets.UTF_8);
	}

	static SharedPreferences prefs() {
		// commit() writes synchronously, so a value stored here is in place before the next
		// activity is built.
		return RuntimeEnvironment.getApplication().getSharedPreferences("BanglaCric", Context.MODE_PRIVATE);
	}

	static FragmentHolder holder() {
		// setup() runs create, start, resume and visible, so the pager has already made page 0 and
		// its neighbour.
		return Robolectric.buildActivity(FragmentHolder.class).setup().get();
	}

	/** The main screen's page i, when the pager has made it. */
	static Fragment fragment(FragmentHolder holder, int i) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". The
		// lookup is null for a page the pager has not made yet, so page must be called first.
		return holder.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	static View view(FragmentHolder holder, int i) {
		return fragment(holder, i).getView();
	}

	/** Pages the main screen to page i, as a swipe would, and gives that page's view. */
	static View page(FragmentHolder holder, int i) {
		((ViewPager) holder.findViewById(R.id.pager)).setCurrentItem(i, false);
		// Idling the main looper lets the pager finish its pending layout, which creates the
		// target page and its neighbours so their views exist.
		shadowOf(getMainLooper()).idle();
		return view(holder, i);
	}

	static <T extends Activity> T open(Intent intent, Class<T> expected) {
		// Checking the component first makes a wrong target fail as a readable assertion instead
		// of a failure inside buildActivity.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The drawable that each row of the list shows in its view imageId. */
	static List<Integer> pictures(ListView list, int imageId) {
		Integer[] ids = new Integer[list.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			// A null convertView makes the adapter inflate a fresh row, so rows that would sit
			// off-screen are still checked.
			ImageView image = (ImageView) list.getAdapter().getView(i, null, list).findViewById(imageId);
			// getCreatedFromResId gives the resource id the drawable was inflated from, which lets
			// rows be compared against R.drawable constants.
			ids[i] = shadowOf(image.getDrawable()).getCreatedFromResId();
		}
		return Arrays.asList(ids);
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Both radios off, as on a device with no network. */
	static void offline() {
		ConnectivityManager con = connectivity();
		// Both types are reported as available but DISCONNECTED, with subtype 0, so a check of
		// either radio finds no connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(con).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Before
	public void cache() throws Exception {
		// Runs before every test, so each one starts from the full file even when an earlier test
		// overwrote the entry.
		prefs().edit().putString("AllData", data()).commit();
	}

	@Test
	public void fixturesShowEachMatchWithBothFlags() {
		ListView list = (ListView) page(holder(), 0).findViewById(R.id.listFixture);
		// Each row is its visible TextView texts joined with "|". The second match shows a fixture
		// whose first team has no flag of its own, so its row gets ic_launcher.
		assertEquals(Arrays.asList("Match 1|BAN|AFG|18 Feb|9:30|Canberra|", "QF 1|A1|SA|18 Mar|2:30|Sydney|"), Host.rows(list));
		assertEquals(Arrays.asList(R.drawable.ban, R.drawable.ic_launcher), pictures(list, R.id.imgRowTeam1));
		assertEquals(Arrays.asList(R.drawable.afg, R.drawable.sa), pictures(list, R.id.imgRowTeam2));

		// Data without fixtures gives an empty list.
		prefs().edit().putString("AllData", "{\"Quiz\":[]}").commit();
		// A new holder is built so the fixtures page is made after the change. The page from the
		// first holder keeps the list it already loaded.
		assertEquals(0, ((ListView) page(holder(), 0).findViewById(R.id.listFixture)).getAdapter().getCount());
	}

	@Test
	public void pointTableShowsBothPools() {
		View page = page(holder(), 1);
		// The two pools are separate lists: pool 1 has one row and pool 2 has two.
		assertEquals(Arrays.asList("NZ|6|6|0|0|0|12|2.56|"), Host.rows((ListView) page.findViewById(R.id.listPTableP1)));
		assertEquals(Arrays.asList("IND|6|6|0|0|0|12|1.82|", "PAK|6|4|2|0|0|8|-0.08|"),
				Host.rows((ListView) page.findViewById(R.id.listPTableP2)));
	}

	@Test
	public void resultsShowEachMatchSummary() {
		assertEquals(Arrays.asList("Match 1|BAN 267|AFG 162|Mushfiq 71|Mangal 27|Mushfiqur Rahim|BAN|"),
				Host.rows((ListView) page(holder(), 2).findViewById(R.id.listMatchSummary)));
	}

	@Test
	public void rankingsShowAllroundersThenEachButtonsList() {
		FragmentHolder holder = holder();
		View page = page(holder, 3);
		ListView list = (ListView) page.findViewById(R.id.listRank);
		assertEquals(Arrays.asList("1|Shakib Al Hasan|", "2|Ravi Bopara|"), Host.rows(list));
		assertEquals(Arrays.asList(R.drawable.sakib, R.drawable.ic_launcher), pictures(list, R.id.imgBDPlayer));
		int[][] buttons = { { R.id.btnRankBatsman, R.drawable.virat }, { R.id.btnRankBowler, R.drawable.steyn },
				{ R.id.btnRankTeam, R.drawable.aus } };
		String[] names = { "1|V. Kohli|", "1|D.W. Steyn|", "1|Australia|" };
		for (int i = 0; i < buttons.length; i++) {
			// Each button reloads the same ListView, so the list is reread after every click
			// rather than captured once.
			page.findViewById(buttons[i][0]).performClick();
			assertEquals(Arrays.asList(names[i]), Host.rows(list));
			assertEquals(Arrays.asList(buttons[i][1]), pictures(list, R.id.imgBDPlayer));
		}
		page.findViewById(R.id.btnRankAlrounder).performClick();
		// Returning to all-rounders restores the two rows seen at first.
		assertEquals(2, list.getAdapter().getCount());

		// A Wi-Fi-only tablet, its Wi-Fi off, has no mobile network at all.
		offline();
		// A null entry for TYPE_MOBILE models a device with no mobile radio. isInternetOn must
		// report false rather than fail on the missing network info.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(((FragmentRanking) fragment(holder, 3)).isInternetOn());
	}

	@Test
	public void nationalTeamPageShowsSquadHistoryAndRecords() {
		View page = page(holder(), 4);
		ListView list = (ListView) page.findViewById(R.id.listTigers);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("|Mashrafe Bin Mortaza(c)|", Host.rows(list).get(0));
		assertEquals(R.drawable.shafiul, (int) pictures(list, R.id.imgBDPlayer).get(14));
		page.findViewById(R.id.btnTigersPreMatch).performClick();
		// The previous-matches button replaces the 15 squad rows with 26 match rows. The summary's
		// first row, 26 played, agrees with that count.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("Match 01 (17 May 1999)|BAN 116 (37.4)|NZ 117/4 (33.0)|Lost|GR Larsen|", Host.rows(list).get(0));
		page.findViewById(R.id.btnTigersSummary).performClick();
		assertEquals(Arrays.asList("Match Played|26|", "Win|8|"), Host.rows(list).subList(0, 2));
		page.findViewById(R.id.btnTigersTeam).performClick();
		assertEquals(15, list.getAdapter().getCount());
	}

	@Test
	public void quizShowsTheFormWhenOpenElseItsTextAsStatus() throws Exception {
		View page = page(holder(), 5);
		assertEquals(View.VISIBLE, page.findViewById(R.id.layQuiz).getVisibility());
		assertTrue(Host.text(page.findViewById(R.id.layQuiz)).startsWith("Who was the first captain?|Aminul Islam|Akram Khan|"));

		// Replacing every quoted "yes" with "no" in the JSON closes the quiz, and a new holder
		// rereads it.
		prefs().edit().putString("AllData", data().replace("\"yes\"", "\"no\"")).commit();
		page = page(holder(), 5);
		assertEquals(View.GONE, page.findViewById(R.id.layQuiz).getVisibility());
		assertEquals("Who was the first captain?", ((TextView) page.findViewById(R.id.txtQuizStatus)).getText().toString());
	}

	@Test
	public void quizHelpButtonOpensTheRules() throws Exception {
		FragmentHolder holder = holder();
		page(holder, 5).findViewById(R.id.btnHelp).performClick();
		// getNextStartedActivity removes the intent the click queued, so open checks exactly that
		// start.
		Help help = open(shadowOf(holder).getNextStartedActivity(), Help.class);
		List<String> rules = Host.rows((ListView) help.findViewById(R.id.list_help));
		assertEquals(8, rules.size());
		assertTrue(rules.get(2).startsWith("3 winners will be chosen"));
	}

	@Test
	public void winnersShowEachWinner() {
		assertEquals(Arrays.asList("1|03-01|Rahim|", "2|03-02|Karim|"),
				Host.rows((ListView) page(holder(), 6).findViewById(R.id.listQuizWinner)));
	}

	@Test
	public void menuAboutOpensAbout() {
		FragmentHolder holder = holder();
		// What the window does when it builds the options menu, then when its item is tapped.
		Menu menu = new RoboMenu(holder);
		// The window builds the options menu through onCreatePanelMenu, which calls
		// onCreateOptionsMenu. Its true result is what lets the menu show.
		assertTrue(holder.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		MenuItem item = menu.findItem(R.id.mn_about);
		assertEquals("About", item.getTitle());
		// onMenuItemSelected passes the item on to onOptionsItemSelected, so the About branch runs
		// as it would on a tap.
		holder.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		About about = open(shadowOf(holder).getNextStartedActivity(), About.class);
		assertTrue(Host.text(about.getWindow().getDecorView()).contains("fixtures, point tables"));
	}

	@Test
	public void offlineStartToastsAndOpensTheMainScreen() throws Exception {
		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Please check your internet connectivity", ShadowToast.getTextOfLatestToast());
		// Host.nextStarted keeps idling the looper until MainActivity has started its next
		// activity, since that start does not happen within setup.
		open(Host.nextStarted(main), FragmentHolder.class);
		assertTrue(main.isFinishing());
	}
}
