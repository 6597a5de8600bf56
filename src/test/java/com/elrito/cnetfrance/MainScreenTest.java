/*
 * Drives MainActivity's main screen under Robolectric against the FeedServer that FeedStandIn
 * starts. Each test launches through launch(), and after any click that loads data it calls
 * settle() so queued AsyncTasks and main-looper messages finish before asserting; slide-menu and
 * help-overlay timing is advanced with idleFor instead. The tests cover the channel menu, the
 * slide menu, channel switching, paging and refresh, a tablet layout, feed-failure toasts, the
 * image cache and the help overlay.
 */
package com.elrito.cnetfrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Recreated before each test, which also resets feedBase to the running server after a test
	 * that pointed it elsewhere.
	 */
	private FeedStandIn feed;
	/**
	 * Holds the last launched activity so a test can drive its pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		feed = new FeedStandIn();
	}

	private MainActivity launch() {
		// setup() runs create, start and resume; settle() then finishes the loads those queue.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		feed.settle();
		return controller.get();
	}

	private static ListAdapter mosaic(MainActivity activity) {
		return ((ListView) activity.findViewById(R.id.mosaicListView)).getAdapter();
	}

	private static int mosaicRows(MainActivity activity) {
		// The adapter holds one item after the story rows, so the row count is getCount minus 1.
		return mosaic(activity).getCount() - 1;
	}

	private static String title(MainActivity activity, int row, int slot) {
		return ((MosaicRowData) mosaic(activity).getItem(row)).getStory(slot).getTitle();
	}

	private static List<String> menuNames(MainActivity activity) {
		ListAdapter menu = ((ListView) activity.findViewById(R.id.menuListView)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			names.add(((Channel) menu.getItem(i)).getName());
		}
		return names;
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void launchShowsMenuFirstChannelAndMosaic() {
		MainActivity activity = launch();
		assertEquals(Arrays.asList("Actualités", "Tout", "News / Blogs", "Tests produits", "Thèmes", "Smartphones",
				"Photo numérique", "", "Réglages"), menuNames(activity));
		ListView menu = activity.findViewById(R.id.menuListView);
		// Row 1, Tout, is the channel loaded at launch, so it gets menu_row_alt while row 2 keeps
		// menu_row.
		View selected = menu.getAdapter().getView(1, null, menu);
		assertEquals(R.drawable.menu_row_alt, shadowOf(selected.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.menu_row, shadowOf(menu.getAdapter().getView(2, null, menu).getBackground()).getCreatedFromResId());

		// Phone portrait: one header story, then 18 stories two a row.
		assertEquals(10, mosaicRows(activity));
		ListView mosaic = activity.findViewById(R.id.mosaicListView);
		View header = mosaic.getAdapter().getView(0, null, mosaic);
		// The header shows the first 66 characters of the title, up to "plus r", then an ellipsis;
		// the full title appears in the refresh test.
		assertEquals("Smartphones pliables : les fabricants misent sur des écrans plus r...",
				((TextView) header.findViewById(R.id.mosaicTitle1)).getText().toString());
		// Relative labels are shown upper-cased in the mosaic.
		assertEquals("IL Y A UNE MINUTE", ((TextView) header.findViewById(R.id.mosaicDate1)).getText().toString());
		View row1 = mosaic.getAdapter().getView(1, null, mosaic);
		assertEquals("IL Y A 12 MINUTES", ((TextView) row1.findViewById(R.id.mosaicDate1)).getText().toString());
		assertEquals("Podcast : la semaine high-tech en trente minutes", ((TextView) row1.findViewById(R.id.mosaicTitle2)).getText().toString());

		// The rows the list shows get their thumbnails once the downloads finish.
		ImageView thumb = mosaic.getChildAt(0).findViewById(R.id.mosaicImage1);
		// getChildAt(0) is the header row on screen; settle() has run its download, so the image
		// is a bitmap.
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void menuButtonMenuKeyAndBackToggleTheSlideMenu() {
		MainActivity activity = launch();
		ListView menu = activity.findViewById(R.id.menuListView);
		EditText search = activity.findViewById(R.id.menuSearchText);
		View main = activity.findViewById(R.id.mosaicMainView);
		// While closed, the menu list and search box are disabled.
		assertFalse(menu.isEnabled() || search.isEnabled());

		click(activity, R.id.btnTopMosaicMenu);
		// 300 ms lets the slide animation finish before the margin is read; once open, the main
		// view sits 260 to the right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(menu.isEnabled() && search.isEnabled() && activity.findViewById(R.id.btnMosaicSearch).isEnabled());
		assertEquals(260, ((ViewGroup.MarginLayoutParams) main.getLayoutParams()).leftMargin);

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(menu.isEnabled() || search.isEnabled());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) main.getLayoutParams()).leftMargin);

		// Reopened by the menu key, the menu is closed by the first back, which does not finish
		// the activity; only the second back does.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onBackPressed();
		assertFalse(menu.isEnabled());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void choosingAChannelLoadsItsStoriesAndHeadersIgnoreClicks() {
		MainActivity activity = launch();
		ListView menu = activity.findViewById(R.id.menuListView);
		click(activity, R.id.btnTopMosaicMenu);
		// Position 3 is Tests produits; choosing it closes the menu and replaces the mosaic.
		menu.performItemClick(null, 3, 3);
		feed.settle();
		assertFalse(menu.isEnabled());
		assertEquals("Test du smartphone Aurora X : une autonomie record", title(activity, 0, 0));
		assertEquals("Test de l'appareil photo compact Zéphyr Mini", title(activity, 1, 0));

		ListAdapter before = mosaic(activity);
		click(activity, R.id.btnTopMosaicMenu);
		// Position 4 is the Thèmes header: the click loads nothing, keeps the same adapter and
		// leaves the menu open, so the next item click still reaches the menu.
		menu.performItemClick(null, 4, 4);
		feed.settle();
		assertSame(before, mosaic(activity));
		assertTrue(menu.isEnabled());

		// The channel's feed URL carries a percent-encoded id.
		menu.performItemClick(null, 6, 6);
		feed.settle();
		assertEquals("Vidéo : la prise en main du nouvel appareil photo hybride", title(activity, 0, 0));
		assertEquals("Les plus belles photos du concours de photographie mobile", title(activity, 1, 1));
	}

	@Test
	@Config(qualifiers = "w800dp-h500dp-land")
	public void aShortFirstPageOnATabletShowsEveryStory() {
		MainActivity activity = launch();
		// Position 6 is Photo numérique, whose feed holds three stories.
		click(activity, R.id.btnTopMosaicMenu);
		((ListView) activity.findViewById(R.id.menuListView)).performItemClick(null, 6, 6);
		feed.settle();
		// Two header stories, then the third alone in a row of four.
		assertEquals(2, mosaicRows(activity));
		assertEquals("Les plus belles photos du concours de photographie mobile", title(activity, 1, 0));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshReloadsFromTheTop() {
		MainActivity activity = launch();
		click(activity, R.id.btnMosaicLoadMore);
		feed.settle();
		// 19 stories on the first page, the next 18 in nine more rows.
		assertEquals(19, mosaicRows(activity));
		// Row 10 slot 0 is the first story of the second page, and row 18 slot 1 is its
		// eighteenth.
		assertEquals("Réalité virtuelle : un casque plus léger annoncé", title(activity, 10, 0));
		assertEquals("Test de l'ordinateur Titan One", title(activity, 18, 1));

		ListAdapter loaded = mosaic(activity);
		click(activity, R.id.btnTopMosaicRefresh);
		feed.settle();
		// Refresh builds a new adapter holding only the first page again.
		assertNotSame(loaded, mosaic(activity));
		assertEquals(10, mosaicRows(activity));
		assertEquals("Smartphones pliables : les fabricants misent sur des écrans plus robustes cette année", title(activity, 0, 0));

		// News / Blogs has 22 stories: the last page of 3 ends in a row of one, whose view a row
		// of two can reuse.
		click(activity, R.id.btnTopMosaicMenu);
		((ListView) activity.findViewById(R.id.menuListView)).performItemClick(null, 2, 2);
		feed.settle();
		click(activity, R.id.btnMosaicLoadMore);
		feed.settle();
		// 22 stories: 19 on the first page in 10 rows, then 3 as a row of two and a row of one, so
		// 12 rows.
		assertEquals(12, mosaicRows(activity));
		assertEquals(1, ((MosaicRowData) mosaic(activity).getItem(11)).getStoryCount());
		ListView list = activity.findViewById(R.id.mosaicListView);
		// Row 11's view, built for one story, is passed as the convert view for the two-story row
		// 1, whose second title must still be filled.
		View reused = mosaic(activity).getView(1, mosaic(activity).getView(11, null, list), list);
		assertEquals(title(activity, 1, 1), ((TextView) reused.findViewById(R.id.mosaicTitle2)).getText().toString());
	}

	@Test
	public void feedFailuresShowTheirToastsAndKeepOnlySettingsInTheMenu() throws Exception {
		// A server started and then stopped gives an address that refuses connections.
		FeedServer stopped = FeedServer.start(0);
		stopped.stop();
		System.setProperty("feedBase", stopped.getBaseUrl());
		MainActivity activity = launch();
		assertEquals("Connexion au serveur impossible.", ShadowToast.getTextOfLatestToast());
		// With no channel feed, only the empty-named entry and Réglages remain.
		assertEquals(Arrays.asList("", "Réglages"), menuNames(activity));

		// A 200 response with an HTML body must produce the unreadable-feed toast rather than the
		// connection one.
		HttpServer notAFeed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notAFeed.createContext("/", exchange -> {
			byte[] body = "<html><body>Maintenance</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		notAFeed.start();
		try {
			System.setProperty("feedBase", "http://127.0.0.1:" + notAFeed.getAddress().getPort());
			launch();
			assertEquals("Le flux reçu est illisible.", ShadowToast.getTextOfLatestToast());
		} finally {
			notAFeed.stop(0);
		}
	}

	@Test
	public void thumbnailsAreCachedAndOnDestroyDropsDayOldFiles() throws Exception {
		MainActivity activity = launch();
		String url = FeedStandIn.baseUrl() + "/img/bleu.png";
		// Thumbnails are stored in the app's files directory under getHashedURL of their URL.
		File cached = activity.getFileStreamPath(ImageDownloader.getHashedURL(url));
		assertTrue(cached.exists());

		ImageView second = new ImageView(activity);
		// No settle() before the assert: with the file already cached, the drawable is set during
		// download itself.
		new ImageDownloader(activity).download(url, second);
		assertTrue(second.getDrawable() instanceof BitmapDrawable);

		File old = activity.getFileStreamPath("old-image");
		File recent = activity.getFileStreamPath("recent-image");
		old.createNewFile();
		recent.createNewFile();
		// At 25 hours this file is older than a day, so destroy removes it, while the fresh file
		// and the cached thumbnail survive.
		old.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		controller.pause().stop().destroy();
		assertFalse(old.exists());
		assertTrue(recent.exists() && cached.exists());

		// A body cut short leaves no partial file in either cache.
		HttpServer cutShort = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cutShort.createContext("/", exchange -> {
			// The header promises 4096 bytes, but only 100 are sent before the exchange closes.
			exchange.sendResponseHeaders(200, 4096);
			exchange.getResponseBody().write(new byte[100]);
			exchange.close();
		});
		cutShort.start();
		try {
			String cutUrl = "http://127.0.0.1:" + cutShort.getAddress().getPort() + "/img/cut.png";
			String name = ImageDownloader.getHashedURL(cutUrl);
			File external = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elrito.cnetfrance/image-cache/" + name);
			// First pass: external storage removed, so the internal files path is checked; second
			// pass: storage mounted, so the image-cache path under external storage is checked.
			for (File partial : new File[] { activity.getFileStreamPath(name), external }) {
				ShadowEnvironment.setExternalStorageState(partial == external ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
				new ImageDownloader(activity).download(cutUrl, new ImageView(activity));
				feed.settle();
				assertFalse(partial.getPath(), partial.exists());
			}
		} finally {
			cutShort.stop(0);
		}
	}

	@Test
	public void helpOverlayShowsOnTheFirstThreeLaunchesOnly() {
		// Launches within one test share preferences, so the count carries over: the overlay shows
		// on launches 1 to 3 and not on the fourth.
		for (int launchNo = 1; launchNo <= 4; launchNo++) {
			MainActivity activity = launch();
			View overlay = activity.findViewById(R.id.mosaicHelpOverlay);
			assertEquals("launch " + launchNo, launchNo <= 3 ? View.VISIBLE : View.INVISIBLE, overlay.getVisibility());
			// 3.1 seconds of looper time lets the overlay hide itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			assertEquals(View.INVISIBLE, overlay.getVisibility());
		}
	}
}
