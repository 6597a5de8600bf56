package com.elrito.cnetfrance;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the README says: the feed server stand-in, then MainActivity under
 * Robolectric, and prints what the main screen shows. Surefire's default test names do not match
 * this class, so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final int[] DATES = { R.id.mosaicDate1, R.id.mosaicDate2, R.id.mosaicDate3, R.id.mosaicDate4, R.id.mosaicDate5, R.id.mosaicDate6 };
	private static final int[] TITLES = { R.id.mosaicTitle1, R.id.mosaicTitle2, R.id.mosaicTitle3, R.id.mosaicTitle4, R.id.mosaicTitle5, R.id.mosaicTitle6 };

	@Test
	public void start() {
		FeedStandIn feed = new FeedStandIn();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		feed.settle();

		System.out.println("Feed server stand-in: " + FeedStandIn.baseUrl());
		System.out.println("Menu:");
		ListView menu = activity.findViewById(R.id.menuListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Channel channel = (Channel) menu.getAdapter().getItem(i);
			System.out.println(channel.getFeedURL() == null ? "  [" + channel.getName() + "]" : "    " + channel.getName());
		}
		System.out.println("Mosaic:");
		ListView mosaic = activity.findViewById(R.id.mosaicListView);
		for (int row = 0; row < mosaic.getAdapter().getCount() - mosaic.getFooterViewsCount(); row++) {
			View rowView = mosaic.getAdapter().getView(row, null, mosaic);
			for (int i = 0; i < ((MosaicRowData) mosaic.getAdapter().getItem(row)).getStoryCount(); i++) {
				System.out.println("  row " + row + ": " + ((TextView) rowView.findViewById(DATES[i])).getText()
						+ " | " + ((TextView) rowView.findViewById(TITLES[i])).getText());
			}
		}
	}
}
