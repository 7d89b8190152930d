package com.bellatra.banglacric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the quiz server: its stand-in, stubs/QuizServer.java, serves a copy of alldata.json. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, as Conscrypt fails to set it up here
public class ServerTest {

	static final Path DATA = Path.of("target/served.json");
	static final Path ANSWERS = Path.of("target/answers.log");
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		Files.copy(Path.of("target/test-classes/alldata.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QuizServer.java",
				DATA.toString(), "80", "443").redirectErrorStream(true).redirectOutput(ANSWERS.toFile()).start();
		for (int i = 0;; i++) {
			try (Socket up = new Socket("127.0.0.1", 443)) {
				break;
			} catch (IOException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// The device trusts the server's key, as it trusts a real server's.
		KeyStore key = KeyStore.getInstance(new File("target/quiz-server.p12"), "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(key);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void onlineStartCachesWhatTheServerSentAndOpensTheMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTest.open(Host.nextStarted(main), FragmentHolder.class);
		assertEquals(String.join("", Files.readAllLines(DATA)), AppTest.prefs().getString("AllData", null));
	}

	/** The first row of the list, or the text, that the view id shows on page i; "" for none. */
	static String shown(FragmentHolder holder, int i, int id) {
		View view = AppTest.view(holder, i).findViewById(id);
		if (view instanceof ListView) {
			List<String> rows = Host.rows((ListView) view);
			return rows.isEmpty() ? "" : rows.get(0);
		}
		return ((TextView) view).getText().toString();
	}

	/** True when no progress dialog shows, so no download runs. */
	static boolean settled() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	@Test
	public void pagesFetchWhenNothingIsCachedWithoutHoldingTheScreen() throws Exception {
		// Each download waits until the test lets it go, 5 s at most.
		Semaphore go = new Semaphore(0);
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				go.tryAcquire(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		String sent = String.join("", Files.readAllLines(DATA));
		FragmentHolder holder = AppTest.holder();
		// The first two pages are made and both fetch: the screen is up, with a progress dialog.
		assertEquals("", shown(holder, 0, R.id.listFixture));
		assertFalse(settled());
		go.release(2);
		Host.until(ServerTest::settled);
		assertEquals("Match 1|BAN|AFG|18 Feb|9:30|Canberra|", shown(holder, 0, R.id.listFixture));
		assertEquals(sent, AppTest.prefs().getString("AllData", null));
		// The pager makes pages one away from the one shown, so each step makes just one page, here
		// with nothing cached: the page past the new one, right then back left.
		int[] pages = { 2, 5, 6, 1 };
		int[] ids = { R.id.listMatchSummary, R.id.txtQuizQues, R.id.listQuizWinner, R.id.listPTableP1 };
		String[] first = { "Match 1|BAN 267|AFG 162|Mushfiq 71|Mangal 27|Mushfiqur Rahim|BAN|",
				"Who was the first captain?", "1|03-01|Rahim|", "NZ|6|6|0|0|0|12|2.56|" };
		int current = 0;
		for (int next : new int[] { 1, 2, 3, 4, 5, 4, 3, 2 }) {
			AppTest.prefs().edit().remove("AllData").commit();
			AppTest.page(holder, next);
			int made = next > current ? next + 1 : next - 1;
			current = next;
			for (int i = 0; i < pages.length; i++) {
				if (pages[i] == made) {
					assertEquals("", shown(holder, made, ids[i]));
					assertFalse(settled());
					go.release();
					Host.until(ServerTest::settled);
					assertEquals(first[i], shown(holder, made, ids[i]));
					assertEquals(sent, AppTest.prefs().getString("AllData", null));
				}
			}
		}
	}

	@Test
	public void aFailedFetchCachesNothingSoTheNextOpenFetchesAgain() throws Exception {
		Path aside = Path.of("target/served.json.aside");
		// With its data file gone, the server fails each request.
		Files.move(DATA, aside);
		try {
			FragmentHolder holder = AppTest.holder();
			// Makes the results page first and the winners page last, each alone.
			for (int next = 1; next <= 5; next++) {
				AppTest.page(holder, next);
				Host.until(ServerTest::settled);
				assertFalse(AppTest.prefs().contains("AllData"));
			}
		} finally {
			Files.move(aside, DATA);
		}
	}

	@Test
	public void quizAnswerReachesTheServerAndItsReplyReplacesTheForm() throws Exception {
		AppTest.prefs().edit().putString("AllData", AppTest.data()).commit();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		View page = AppTest.page(AppTest.holder(), 5);
		((RadioButton) page.findViewById(R.id.rdQuizOptB)).setChecked(true);
		((EditText) page.findViewById(R.id.edtQuizName)).setText("Rahim");
		((EditText) page.findViewById(R.id.edtQuizMobile)).setText("01711000000");
		page.findViewById(R.id.btnQuizSubmit).performClick();

		TextView status = (TextView) page.findViewById(R.id.txtQuizStatus);
		Host.until(() -> status.getText().length() > 0);
		assertEquals("Thank you Rahim, your answer \"Akram Khan\" is taken.", status.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.layQuiz).getVisibility());
		assertTrue(Files.readString(ANSWERS).contains("answer over https: name=Rahim mobile=01711000000 ans=Akram Khan subdate="
				+ new SimpleDateFormat("MM-dd").format(new Date()) + " mob_id=device-7"));
	}

	@Test
	public void quizChecksToastAndSendNothing() throws Exception {
		AppTest.prefs().edit().putString("AllData", AppTest.data()).commit();
		View page = AppTest.page(AppTest.holder(), 5);
		EditText name = (EditText) page.findViewById(R.id.edtQuizName);
		EditText mobile = (EditText) page.findViewById(R.id.edtQuizMobile);
		View submit = page.findViewById(R.id.btnQuizSubmit);

		submit.performClick();
		assertEquals("please select any one", ShadowToast.getTextOfLatestToast());
		((RadioButton) page.findViewById(R.id.rdQuizOptA)).setChecked(true);
		mobile.setText("01711000000");
		submit.performClick();
		assertEquals("Please type your name and mobile number or email address", ShadowToast.getTextOfLatestToast());
		((RadioButton) page.findViewById(R.id.rdQuizOptB)).setChecked(true);
		name.setText("Rahim");
		mobile.setText("");
		submit.performClick();
		assertEquals("Please type your name and mobile number or email address", ShadowToast.getTextOfLatestToast());
		mobile.setText("01711000000");
		AppTest.offline();
		submit.performClick();
		assertEquals("please check your internet connectivity", ShadowToast.getTextOfLatestToast());
		// Sending shows a progress dialog first; none was shown.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
