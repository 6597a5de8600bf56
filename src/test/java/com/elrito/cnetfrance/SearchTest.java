/*
 * Tests search from the main screen's slide menu through SearchActivity, against the FeedServer
 * started by FeedStandIn. setUp launches MainActivity, lets its loads finish and opens the menu,
 * since the search box is disabled while closed. searchFromMenu captures the intent that the
 * search action starts, and open builds SearchActivity from it and settles its result load.
 */
package com.elrito.cnetfrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private FeedStandIn feed;
	private MainActivity main;

	@Before
	public void setUp() {
		feed = new FeedStandIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		feed.settle();
		main.findViewById(R.id.btnTopMosaicMenu).performClick();
	}

	/** Types the query in the menu's search box and presses the keyboard's search action. */
	private Intent searchFromMenu(String query) {
		EditText box = main.findViewById(R.id.menuSearchText);
		box.setText(query);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Returns null when no activity was started; the call also removes the intent from the
		// queue.
		return shadowOf(main).getNextStartedActivity();
	}

	private SearchActivity open(Intent intent) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		feed.settle();
		return search;
	}

	private static ListView results(SearchActivity search) {
		return search.findViewById(R.id.searchListView);
	}

	@Test
	public void searchFromTheMenuListsResultRows() {
		Intent intent = searchFromMenu("photo");
		// The search action starts SearchActivity with the query in queryStr.
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("photo", intent.getStringExtra("queryStr"));
		SearchActivity search = open(intent);
		ListView list = results(search);
		// Seven results, and the load-more button is hidden; with 20 in the next test it shows.
		assertEquals(7, list.getAdapter().getCount() - 1);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.btnSearchLoadMore).getVisibility());

		View row = list.getChildAt(0);
		// Row titles keep 42 characters before the ellipsis.
		assertEquals("Vidéo : la prise en main du nouvel apparei...", ((TextView) row.findViewById(R.id.searchRowTitle)).getText().toString());
		// The byline must match a word, a day number, a month word and a four-digit year.
		assertTrue(((TextView) row.findViewById(R.id.searchRowByline)).getText().toString().matches("\\p{L}+ \\d{1,2} \\p{L}+ \\d{4}"));
		assertTrue(((ImageView) row.findViewById(R.id.searchRowImage)).getDrawable() instanceof BitmapDrawable);

		// The menu's search button reuses the text still in the box.
		main.findViewById(R.id.btnMosaicSearch).performClick();
		assertEquals("photo", shadowOf(main).getNextStartedActivity().getStringExtra("queryStr"));
	}

	@Test
	public void loadMoreAppendsTheNextPageOfATwoWordAccentedQuery() {
		SearchActivity search = open(searchFromMenu("test écran"));
		ListView list = results(search);
		View loadMore = search.findViewById(R.id.btnSearchLoadMore);
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		loadMore.performClick();
		feed.settle();
		// 22 in all: the second page adds two, and the button hides.
		assertEquals(22, list.getAdapter().getCount() - 1);
		assertEquals("Test de l'interphone Veille", ((Story) list.getAdapter().getItem(21)).getTitle());
		assertEquals(View.INVISIBLE, loadMore.getVisibility());
	}

	@Test
	public void noMatchShowsTheToastAndAnEmptyQueryDoesNothing() {
		open(searchFromMenu("introuvable"));
		assertEquals("Aucun résultat.", ShadowToast.getTextOfLatestToast());
		// An empty query starts no activity, so nothing is queued.
		assertNull(searchFromMenu(""));
	}

	@Test
	public void tappingAResultOpensTheStoryAndComingBackClearsTheBox() {
		Intent intent = searchFromMenu("fibre");
		SearchActivity search = open(intent);
		ListView list = results(search);
		// Tapping the first row opens StoryActivity for that result, marked as coming from search.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent story = shadowOf(search).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("39780006", story.getStringExtra("selectedStoryId"));
		assertEquals("search", story.getStringExtra("selectedStoryChannel"));

		search.findViewById(R.id.btnTopSearchBack).performClick();
		assertTrue(search.isFinishing());
		// Delivering a cancelled result for the search intent back to the main activity empties
		// the menu's search box.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("", ((EditText) main.findViewById(R.id.menuSearchText)).getText().toString());
	}
}
