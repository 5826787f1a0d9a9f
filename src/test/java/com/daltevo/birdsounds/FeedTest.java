/*
 * Runs FeedServer as its own process on a temporary copy of stubs/feed. The JVM's HTTP proxy is
 * pointed at it, so the app's requests to apps.example are answered on this machine. Before each
 * test, the static appsList is cleared and AsyncTasks are held on a paused executor. Loading then
 * happens only when a test runs the executor and idles the main looper, or calls the parser
 * itself. The tests cover loading online, not loading offline, the exit dialog's tiles and
 * buttons, and the parser's tag rules.
 */
package com.daltevo.birdsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The "more apps" feed, served on this machine by the stand-in in stubs/, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * These are the names and urls expected from the served feed, in order.
	 */
	private static final String[] NAMES = { "Garden Flowers", "Sea Shells", "Night Sky", "Farm Animals" };
	private static final String[] URLS = { "https://apps.example/flowers", "https://apps.example/shells",
			"https://apps.example/sky", "https://apps.example/farm" };

	private static Process server;
	/**
	 * Tests write extra feeds into this copy, so stubs/feed itself is never changed.
	 */
	private static Path folder;
	private PausedExecutorService executor;

	/** Starts the stand-in on a copy of stubs/feed and points the JVM's proxy at it. */
	@BeforeClass
	public static void serveFeed() throws Exception {
		Path feed = Paths.get("stubs/feed");
		folder = Files.createTempDirectory("feed");
		try (Stream<Path> files = Files.walk(feed)) {
			// Files.walk lists a folder before what it contains. Copying a folder creates it
			// empty, so each folder exists before its files are copied into it.
			for (Path file : (Iterable<Path>) files::iterator)
				if (!file.equals(feed))
					Files.copy(file, folder.resolve(feed.relativize(file).toString()));
		}
		int port;
		// Port 0 lets the system choose a free port. The socket is closed at once so that the
		// server process can bind to that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The same JVM's java launcher runs the source file directly. inheritIO shows the server's
		// output with the tests' output.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/FeedServer.java", String.valueOf(port), folder.toString()).inheritIO().start();
		// The loop waits until the server accepts connections, trying every 100 ms. After 301
		// failed tries, about 30 seconds, it rethrows the last error.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException notYet) {
				if (tries == 300)
					throw notYet;
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@AfterClass
	public static void stopFeed() {
		server.destroy();
	}

	@Before
	public void holdTasks() {
		// appsList is static. Clearing it means any list seen afterwards was loaded in this test.
		BirdsSounds.appsList = null;
		executor = new PausedExecutorService();
		// AsyncTasks queue on this executor and run only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	private BirdsSounds launchAndLoad() {
		BirdsSounds activity = Launch.launch().get();
		// runAll runs the background work, and idling the main looper then delivers the result to
		// the activity.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void loadsTheFeedWhenOnline() {
		launchAndLoad();
		assertEquals(4, BirdsSounds.appsList.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(NAMES[i], BirdsSounds.appsList.get(i).getAppName());
			assertEquals(URLS[i], BirdsSounds.appsList.get(i).getAppUrl());
			// Each icon must have been fetched and decoded, with a width of 96.
			assertEquals(96, BirdsSounds.appsList.get(i).getImage().getWidth());
		}
	}

	@Test
	public void loadsNothingOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connection check fails, so no load task is queued and
		// appsList stays null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launchAndLoad();
		assertFalse(executor.hasQueuedTasks());
		assertNull(BirdsSounds.appsList);
	}

	@Test
	public void exitDialogShowsTheAppsAndClosesOnlyByItsButtons() {
		BirdsSounds activity = launchAndLoad();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog is not cancelable, so only its cancel and exit buttons close it.
		assertFalse(shadowOf(dialog).isCancelable());
		int[] tiles = { R.id.app1, R.id.app2, R.id.app3, R.id.app4 };
		int[] names = { R.id.app1name, R.id.app2name, R.id.app3name, R.id.app4name };
		for (int i = 0; i < 4; i++) {
			assertEquals(NAMES[i], ((TextView) dialog.findViewById(names[i])).getText().toString());
			ImageView tile = dialog.findViewById(tiles[i]);
			assertNotNull(tile.getDrawable());
			assertNotNull(tile.getAnimation());
			// Each tile opens its app's url through an ACTION_VIEW intent.
			tile.performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(URLS[i], opened.getDataString());
		}

		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog but leaves the activity running; exit finishes it.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tilesOpenNothingWithFewerThanFourAppsOrOffline() throws Exception {
		Files.write(folder.resolve("three.xml"), ("<apps>"
				+ "<app><name>One</name><url>https://apps.example/1</url></app>"
				+ "<app><name>Two</name><url>https://apps.example/2</url></app>"
				+ "<app><name>Three</name><url>https://apps.example/3</url></app></apps>").getBytes());
		// The executor is never run, so the launch's own load stays queued. appsList then comes
		// only from the direct parse on the next line.
		BirdsSounds activity = Launch.launch().get();
		new XmlDataParser().parseXmlData("http://apps.example/three.xml");
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With three apps the first name stays empty, and clicking a tile starts nothing.
		assertEquals("", ((TextView) dialog.findViewById(R.id.app1name)).getText().toString());
		dialog.findViewById(R.id.app1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the relaunched activity keeps the four parsed names, but clicking a tile still
		// opens nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity = Launch.launch().get();
		new XmlDataParser().parseXmlData("http://apps.example/apps.xml");
		activity.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(NAMES[0], ((TextView) dialog.findViewById(R.id.app1name)).getText().toString());
		dialog.findViewById(R.id.app1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void parserMatchesTagsInAnyCaseStopsAtTheRootsEndAndNullsAMissingIcon() throws Exception {
		// Tags in mixed case must match. The first closing tag ends parsing, so the later "After"
		// app is never read. The icon url names a file that does not exist.
		Files.write(folder.resolve("rules.xml"), ("<feed><APPS><App>"
				+ "<NAME>Lost Icon</NAME><Url>https://apps.example/lost</Url>"
				+ "<Image>http://apps.example/icons/missing.png</Image>"
				+ "</App></APPS><app><name>After</name></app></feed>").getBytes());
		new XmlDataParser().parseXmlData("http://apps.example/rules.xml");
		assertEquals(1, BirdsSounds.appsList.size());
		App app = BirdsSounds.appsList.get(0);
		assertEquals("Lost Icon", app.getAppName());
		assertEquals("https://apps.example/lost", app.getAppUrl());
		// The server answers 404 for the icon, which leaves the image null instead of failing the
		// parse.
		assertNull(app.getImage());
	}
}
