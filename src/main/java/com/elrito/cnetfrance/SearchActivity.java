/*
 * Runs a paged search of the story feed for the user's selected country and shows the results in a
 * list with a load-more footer. A query from the text box, the search button or the "queryStr"
 * launch extra goes through getFeedContent. getFeedContent sends an analytics page hit and starts
 * a DownloadFeedAsync with the page offset. That task parses the XML into Story objects in the
 * background. On the UI thread it either replaces the list or, for a later page, appends to it.
 * storyList and storyIdList are filled together, so a tapped row can open StoryActivity with the
 * full id list.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.at.ATParams;
import com.at.ATTag;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchActivity extends Activity {
	
	// AT Internet tagging
	private static String SUBDOMAIN = "logc7";
	private static String SITEID = "YOUR_AT_SITE_ID";
	private static String SUBSITE = "1";
	/**
	 * Static, so it is shared by all instances; getFeedContent sends page hits only while it is
	 * non-null.
	 */
	public static ATTag attag = null;
	
	/**
	 * English locale so that the abbreviated day and month names in feed dates parse whatever the
	 * device locale is; each parsed Story receives this formatter.
	 */
	protected final SimpleDateFormat feedDateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	
	private Button btnSearch;
	private Button btnSearchLoadMore;
	private EditText searchText;
	private ProgressBar searchProgressBar;
	private ListView searchListView;
    private SearchListViewAdapter searchListAdapter;
	
	private String deviceType;
	
	private ImageDownloader imageDownloader;
	
	/**
	 * storyList and storyIdList are kept parallel: index i in both is list row i, which showStory
	 * relies on when mapping a tapped position to an id.
	 */
	private ArrayList<Story> storyList;
	private String[] storyIdList;
	/**
	 * Holds the raw, unencoded query; load-more re-encodes it, and the analytics page name uses it
	 * as is.
	 */
	private String queryStr;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        imageDownloader = new ImageDownloader(this);
        
        // Detect Device Type
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        // Pixels are converted to dp so the threshold does not depend on screen density, e.g.
        // 1080x1920 px at density 3.0 gives 360x640 dp.
        int deviceWidthDp = (int)(displaymetrics.widthPixels / displaymetrics.density);
        int deviceHeightDp = (int)(displaymetrics.heightPixels / displaymetrics.density);
        
        int deviceSmallestWdithDp = (deviceWidthDp > deviceHeightDp) ? deviceHeightDp : deviceWidthDp;

        // The smaller dp dimension decides the type: 360 is below 480, so the example above is a
        // smartphone.
        deviceType = (deviceSmallestWdithDp < 480) ? "smartphone" : "tablet";
        
        // Initialise AT tagging
    	attag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE);

        Button btnTopSearchBack = (Button)findViewById(R.id.btnTopSearchBack);
        btnTopSearchBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				
        		SearchActivity.this.finish();
        	}
        });

        searchText = (EditText)findViewById(R.id.searchSearchText);
    	searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
      		  	// Only the keyboard's Search action is consumed; other actions return false and
      		  	// keep their default handling.
      		  	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      		  		String qStr = searchText.getText().toString();
      		  		// Empty text starts no request, but the Search action is still marked as
      		  		// handled.
      		  		if(qStr != null && qStr.length() > 0) {
      		  			try {
      		  				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      		  				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
      		  				
      		  				queryStr = qStr;
							// The query is URL-encoded as UTF-8 because it is inserted into the
							// request URL; skip 0 starts a fresh result set.
							getFeedContent(URLEncoder.encode(qStr, "utf-8"), 0);
						} catch (UnsupportedEncodingException e) {
						}
      		  		}
      		  		handled = true;
      		  	}
      		  	return handled;
			}
        });
        
    	btnSearch = (Button)findViewById(R.id.btnSearch);
    	btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String qStr = searchText.getText().toString();
  		  		if(qStr != null && qStr.length() > 0) {
  		  			try {
  		  				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  		  				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
  		  				
  		  			    queryStr = qStr;
						getFeedContent(URLEncoder.encode(qStr, "utf-8"), 0);
					} catch (UnsupportedEncodingException e) {
					}
  		  		}
			}
		});
    	
    	searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
    	
    	searchListView = (ListView)findViewById(R.id.searchListView); 
    	searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			showStory(position);
    		}
    		
    	});
    	
    	// The footer holding the load-more button is added only when none is present, so the list
    	// never gets two.
    	if(searchListView.getFooterViewsCount() == 0) {
    		LinearLayout searchFooter = new LinearLayout(getBaseContext());
    		LayoutInflater vi = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	vi.inflate(R.layout.search_footer, searchFooter, true);
        	
        	searchListView.addFooterView(searchFooter);
        	
        	btnSearchLoadMore = (Button)findViewById(R.id.btnSearchLoadMore);
        	btnSearchLoadMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(storyIdList.length > 0) {
						try {
							// The offset equals the number of ids already loaded, e.g. 20 after
							// the first page, so the next 20 items are requested.
							getFeedContent(URLEncoder.encode(queryStr, "utf-8"), storyIdList.length);
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
        	});
    	}

    	// Extract From Passed Parameters
    	Bundle extras = getIntent().getExtras();
    	// When launched with a "queryStr" extra, the box is prefilled and the search runs at once.
    	if (extras != null) {
    		queryStr = extras.getString("queryStr");
    		searchText.setText(queryStr);
    		
			try {
				getFeedContent(URLEncoder.encode(queryStr, "utf-8"), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
	}
	
	/**
	 * qStr must already be URL-encoded, and skip is the number of items to pass over. The request
	 * goes out only when a country has been saved.
	 */
	private void getFeedContent(String qStr, int skip) {
		
		String urlStr;
		
		// This page size must match the literal 20 in onPostExecute, which hides load-more when a
		// page comes back shorter.
		int itemPerPage = 20;
		
    	int savedCountry = getSharedPreferences("CGASettings", MODE_PRIVATE).getInt("CGASelectedCountry", -1);
		
		// Countries are stored as positive indexes; with the default -1 or 0 this method does
		// nothing, so no progress bar or message appears.
		if(savedCountry > 0) {
			try {
				// -------------------------------------------------------------------------
			    // AT Tag Hit
			    // -------------------------------------------------------------------------
				if(attag != null) {
					// pageName = search::{QueryString}::p{pageNO}
					int pageNO = (int) Math.ceil((skip + itemPerPage) / itemPerPage);
					// Integer division happens before Math.ceil: skip 0 gives (0+20)/20 = 1, so
					// "p1", and skip 20 gives "p2".
					String pageName = "search::"+queryStr+"::p"+pageNO;

		        	ATParams atp = new ATParams();
					atp.setPage(pageName);
					atp.xt_sendTag();
				}
				
				// Search Page
				urlStr = String.format(AppConf.getAppConf(savedCountry).get("feedSearch"), itemPerPage, skip, qStr);
				
				// The offset is passed to the task so that onPreExecute and onPostExecute can tell
				// a fresh search from an appended page.
				new DownloadFeedAsync(skip).execute(new URL(urlStr));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	protected void showStory(int sIndex) {
		// The bounds check also filters out the footer, whose position equals the number of loaded
		// stories.
		if(sIndex >= 0 && sIndex < storyIdList.length) {
			String sID = storyIdList[sIndex];
			if(sID != null) {
				Intent i = new Intent(this, StoryActivity.class);
				Bundle extras = new Bundle();
				// The full id list and the tapped index are passed along with the selected id.
				extras.putStringArray("storyIdList", storyIdList);
				extras.putString("selectedStoryId", sID);
				extras.putInt("selectedStoryIndex", sIndex);
				extras.putString("selectedStoryChannel", "search");
				i.putExtras(extras);
				startActivity(i);
			}
		}
	}
	
    /**
     * doInBackground returns null on any failure, on a non-HTTP connection, on a non-200 response,
     * or when the feed has no items. onPostExecute treats null as "no result".
     */
    private class DownloadFeedAsync extends AsyncTask<URL, Integer, Story[]> {
    	private int skip;
    	
    	public DownloadFeedAsync(int skip) {
    		this.skip = skip;
    	}
        protected Story[] doInBackground(URL... urls) {
        	// Return Story for the content
        	Story[] sList = null;
        	
        	try {
        		URLConnection conn = urls[0].openConnection();
        		// A URL that does not open an HTTP connection yields null rather than an attempt
        		// to read it.
        		if(!(conn instanceof HttpURLConnection)) {
        			sList = null;
        		} else {
        			HttpURLConnection httpConn = ((HttpURLConnection) conn);
        			httpConn.setAllowUserInteraction(false);
        			httpConn.setInstanceFollowRedirects(true);
        			httpConn.setRequestMethod("GET");
        			httpConn.connect();
        			
        			// Any status other than 200 leaves sList null.
        			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        			InputStream in = httpConn.getInputStream();
        				
	        			Document doc = null;
	        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        			// Do not expand entity references from the remote feed
	        			dbf.setExpandEntityReferences(false);
	        			try { 
	        				DocumentBuilder docBuilder  = dbf.newDocumentBuilder();
            				doc = docBuilder.parse(in);
	        			} catch (ParserConfigurationException e) {
            				e.printStackTrace();
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
	        			in.close();
	        			
	        			// Normalizing merges adjacent text nodes so Story reads each field as one
	        			// text node.
	        			doc.getDocumentElement().normalize();
	        			
            			// Each "item" element in document order becomes a Story at the same index
            			// in the returned array.
            			NodeList itemNodes = doc.getElementsByTagName("item");
            			int storyCount = itemNodes.getLength();
            			if(storyCount > 0) {
            				sList = new Story[storyCount];
            				for(int i=0; i<storyCount; i++) {
                				Node itemNode = itemNodes.item(i);
                				if(itemNode.getNodeType() == Node.ELEMENT_NODE) {
                    				Story storyItem = new Story(itemNode, feedDateFormater);
                    				sList[i] = storyItem;
                				}
                			}
            			}
        			}
        		}
        	} catch(Exception e) {
        		// Something went wrong with download & parsing
        	}
        	return sList;
        }
        
        /**
         * Runs on the UI thread before the download. The text box and load-more are disabled so a
         * second query cannot start meanwhile.
         */
        protected void onPreExecute() {
        	searchText.setFocusable(false);	// Disabling search text to avoid multiple query
        	btnSearchLoadMore.setEnabled(false);
        	
        	// The list is hidden only for a fresh search; while loading more, the rows already
        	// shown stay visible.
        	if(skip == 0) {
        		searchListView.setVisibility(ListView.INVISIBLE);
        	}
        	searchProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
        
        protected void onProgressUpdate(Integer... progress) {
        }

        @SuppressWarnings("unchecked")
		protected void onPostExecute(Story[] result) {
        	// Focusability is restored in touch mode too, since onPreExecute's setFocusable(false)
        	// also cleared it.
        	searchText.setFocusable(true);	// Re-enabling search text
        	searchText.setFocusableInTouchMode(true);
        	btnSearchLoadMore.setEnabled(true);
        	
        	searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
        	
        	if(result != null) {
        		// A short page is taken as the last one: 13 items hides load-more, while exactly
        		// 20 shows it.
        		if(result.length < 20) {
        			btnSearchLoadMore.setEnabled(false);
        			btnSearchLoadMore.setVisibility(Button.INVISIBLE);
        		} else {
        			btnSearchLoadMore.setEnabled(true);
        			btnSearchLoadMore.setVisibility(Button.VISIBLE);
        		}
        		
	        	// Append branch: storyList is the list the current adapter wraps, so adding to it
	        	// and notifying shows the new rows under the old ones.
	        	if(skip > 0 && searchListAdapter != null) {
	        		int storyCount = storyIdList.length;
	        		int newStoryCount = storyIdList.length + result.length;
	        		String[] newStoryIdList = new String[newStoryCount];
	        		
	        		for (int i=0; i<storyIdList.length; i++) {
	        			newStoryIdList[i] = storyIdList[i];
	        		}
	        		
	        		for(int i=0; i<result.length; i++) {
	        			// New ids go after the existing ones; with 20 loaded and 20 new, they fill
	        			// indexes 20 to 39 of a 40-slot array.
	        			newStoryIdList[i+storyCount] = result[i].getId();
	        			storyList.add(result[i]);
	            	}
	        		
	        		storyIdList = newStoryIdList;
	        		searchListAdapter.notifyDataSetChanged();
	        	} else {
	        	
		    		// Fresh search: both lists are rebuilt from this page alone.
		    		storyList = new ArrayList<Story>();
		    		storyIdList = new  String[result.length];
		    		
		    		for(int i=0; i<result.length; i++) {
		    			storyIdList[i] = result[i].getId();
		        		storyList.add(result[i]);
		        	}
		    		
		    		// The old adapter still wraps the previous list, which is cleared before a new
		    		// adapter replaces it.
		    		if(searchListAdapter != null) {
		    			searchListAdapter.clear();
		    		}
		    		
		    		searchListAdapter = new SearchListViewAdapter(SearchActivity.this, R.layout.search_row, storyList);
		    		searchListView.setAdapter(searchListAdapter);
	        	}
	    		// Shows the list that onPreExecute hid for a fresh search.
	    		searchListView.setVisibility(ListView.VISIBLE);
	    		
        	} else {
        		// No Result
        		Toast.makeText(getBaseContext(), getString(R.string.search_no_result) , Toast.LENGTH_LONG).show();
        	}
        }
     }
    
    /**
     * Builds one search_row view per Story, reusing recycled rows. The thumbnail, local date and
     * shortened title are set on each call.
     */
    public class SearchListViewAdapter extends ArrayAdapter<Story> {
    	private Context context;
    	private LayoutInflater mInflater;

		public SearchListViewAdapter(Context context, int resource, ArrayList<Story> items) {
			super(context, resource, items);
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Story item = getItem(position);
			
			if(convertView == null){
				// A recycled row is reused as is; only a missing one is inflated, and with no
				// parent.
				convertView = mInflater.inflate(R.layout.search_row, null);
			}
			
			// Story Thumbnail
			ImageView storyThumb = (ImageView)convertView.findViewById(R.id.searchRowImage);
			// The thumbnail URL and target view are handed to imageDownloader on every bind, so a
			// recycled row gets its image reset.
			imageDownloader.download(item.getThumbnail(), storyThumb);
			
			// Published Date
			SimpleDateFormat dateFormater = new SimpleDateFormat(context.getString(R.string.formated_date_format_long));
			dateFormater.setTimeZone(TimeZone.getDefault());
			String formatedDateStr = dateFormater.format(item.getPubDate());
			
			TextView listRowByline = (TextView)convertView.findViewById(R.id.searchRowByline);
			listRowByline.setText(formatedDateStr);

			// Story Title
			TextView listRowTitle = (TextView)convertView.findViewById(R.id.searchRowTitle);

			String sTitle = item.getTitle();
			// Titles over 45 characters are cut to 42, trimmed and given "...", so a 50-character
			// title shows at most 45.
			if(sTitle.length() > 45) sTitle = sTitle.substring(0, 42).trim() + "...";
			
			listRowTitle.setText(sTitle);
			
			return convertView;
		}
	}
}
