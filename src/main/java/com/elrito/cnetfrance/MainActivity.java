/*
 * Drives the main screen: a slide-out channel menu beside a grid ("mosaic") of story tiles built
 * from XML feeds. onCreate sizes the layout for the screen, stores the country, sets the matching
 * locale and calls getFeedChannel. When that download finishes, the first entry with a feed URL is
 * selected and getFeedContent downloads its stories. Both AsyncTask subclasses parse XML off the
 * main thread, then rebuild adapters in onPostExecute. They share state through fields:
 * channelList, selectedChannel, storyList, storyIdList, mosaicRows and the per-layout counts.
 * Preferences under "CGASettings" hold the country, the help count and update times.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.at.ATParams;
import com.at.ATTag;
import com.comscore.analytics.Census;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.omniture.AppMeasurement;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Also receives Google Ads callbacks through AdListener. onReceiveAd shows the interstitial, and
 * hideInterstitial records whether an ad is being shown so that onPause can decide whether to drop
 * it.
 */
public class MainActivity extends Activity implements AdListener {
	private static String SUBDOMAIN = "logc7";	
	private static String SITEID = "YOUR_AT_SITE_ID";	
	private static String SUBSITE = "1";

	/**
	 * Static, so it outlives this instance; it is replaced on every onCreate. getFeedContent sends
	 * its page tags through ATParams.
	 */
	public static ATTag attag = null;

	private static String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static String INTERSTITIAL_ID_FRANCE = "YOUR_INTERSTITIAL_AD_UNIT_ID_FRANCE";
		
	/**
	 * Set to true only when showHelpOverlay actually shows the overlay. It is checked after every
	 * successful story load.
	 */
	private boolean helpDisplayed = false;
	/**
	 * Flattened menu entries in row order. Each section contributes a header Channel with no feed
	 * URL followed by its channels, and a blank header plus a Settings entry come last. Menu
	 * positions index this array directly.
	 */
	private Channel[] channelList;
	/**
	 * Number of stories in the first grid row. setupMosaicLayout sets it, together with the next
	 * two fields, from the orientation and the smallest screen side.
	 */
	private int headerItemCount;
	/**
	 * Page size used for each load-more request and, added to headerItemCount, for the first page.
	 */
	private int listItemCount;
	/**
	 * Tiles per grid row after the first row. In every layout branch listItemCount is a multiple
	 * of it.
	 */
	private int rowItemCount;
    private int currentOrientation;
    /**
     * Shorter screen side in dp; setupMosaicLayout buckets the column counts on it.
     */
    private int deviceSmallestWdithDp;
    private int deviceSmallestWdithPixel;
    private int deviceLargestWdithPixel;
    private String deviceType;
	private Channel selectedChannel;
	/**
	 * Used to parse feed dates. Locale.ENGLISH keeps day and month names parsed in English even
	 * after onCreate switches the default locale to French.
	 */
	protected final SimpleDateFormat feedDateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	private ListView menuListView;
	private RelativeLayout mosaicContainer;
	private RelativeLayout mosaicMainView;
	private RelativeLayout mosaicListViewContainer;
	private ListView mosaicListView;
	private MosaicAdapter mosaicAdapter;	
	private MenuListAdapter menuListAdapter;
	private Button btnTopMosaicMenu;
	private Button btnTopMosaicRefresh;
	private Button btnMosaicSearch;
	private Button btnMosaicLoadMore;
	private EditText menuSearchText;
	private ProgressBar progressBar;
	private ProgressBar progressBarSmall;
	/**
	 * True while the main view is shifted right to reveal the menu. Only the menu button's click
	 * handler flips it; every other path opens or closes the menu through performClick.
	 */
	private boolean isMenuDisplayed;
	/**
	 * Rows that back mosaicAdapter. Row 0 holds the headerItemCount stories; each later row holds
	 * up to rowItemCount.
	 */
	private ArrayList<MosaicRowData> mosaicRows;
	/**
	 * Parallel to storyIdList, in feed order. A null story is stored as null here and as "" there,
	 * so index i matches in both lists.
	 */
	private ArrayList<Story> storyList;
	private ArrayList<String> storyIdList;
    /**
     * Menu width in dp. Each use converts it to pixels as width × density + 0.5, truncated; at
     * density 1.5 that gives 390 pixels.
     */
    private final int menuWidth = 260;
    /**
     * Request codes that onActivityResult uses to tell the settings screen's result from the
     * search screen's.
     */
    private int settingRequestCode = 1;
    private int searchRequestCode = 2;
    private InterstitialAd interstitial;
    /**
     * True once an ad has been received and false after it is dismissed or fails. onPause keeps
     * the interstitial only while this is true.
     */
    private boolean hideInterstitial = false;
    /**
     * Phone defaults for the ad view ids. onCreate overwrites them when the screen is physically
     * wider than 3.5 inches.
     */
    private int SmartSiteId = 56452;
    private int InterstitialFormatId = 24254;
    private int BannerBasFormatId = 24252;
    private int BannerDpHeight = 50;
	private SASInterstitialView mInterstitialView;
	private AppMeasurement s;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Notifies the analytics census of the app start, using the application context.
        Census c = Census.getInstance();
        c.notifyStart(getApplicationContext(), "YOUR_COMSCORE_PUBLISHER_ID", "YOUR_COMSCORE_APP_SECRET");
        
        mosaicContainer = (RelativeLayout)findViewById(R.id.mosaicContainer);
        mosaicMainView = (RelativeLayout)findViewById(R.id.mosaicMainView);
        mosaicListViewContainer = (RelativeLayout)findViewById(R.id.mosaicListViewContainer);
        mosaicListView = (ListView)findViewById(R.id.mosaicListView);
        // Must follow the four findViewById calls above, because setupMosaicLayout sets layout
        // params on those views and also fixes the item counts used by the first feed request.
        setupMosaicLayout();
        
		attag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE);
		
        AppRater.app_launched(this);

        menuSearchText =  (EditText)findViewById(R.id.menuSearchText);
        // When the keyboard's search action fires, a non-empty query opens SearchActivity for a
        // result. The action is reported as handled even when the text is empty; any other action
        // falls through as unhandled.
        menuSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) 
                {
                	String queryStr = menuSearchText.getText().toString();
                	if (queryStr != null && queryStr.length() > 0) {
						Intent i = new Intent(MainActivity.this, SearchActivity.class);
						Bundle extras = new Bundle(); 
						extras.putString("queryStr", queryStr);
						i.putExtras(extras);
						startActivityForResult(i, searchRequestCode);
					}
                    
                    handled = true;
                }
                return handled;
            }
        });        
        
        btnMosaicSearch = (Button)findViewById(R.id.btnMosaicSearch);
        // Same launch as the keyboard search action; empty text does nothing. When the search
        // screen returns, onActivityResult clears the box.
        btnMosaicSearch.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			String queryStr = menuSearchText.getText().toString();
            	if (queryStr != null && queryStr.length() > 0) {
					Intent i = new Intent(MainActivity.this, SearchActivity.class);
					Bundle extras = new Bundle(); 
					extras.putString("queryStr", queryStr);
					i.putExtras(extras);
					startActivityForResult(i, searchRequestCode);
				}
            }
        });
     
        menuListView =  (ListView)findViewById(R.id.menuListView);
        // The menu starts hidden, so its controls start disabled. The menu button enables them
        // when it slides the main view open.
        menuSearchText.setEnabled(false);
        menuSearchText.setFocusable(false);
        btnMosaicSearch.setEnabled(false);
        menuListView.setEnabled(false);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBarSmall = (ProgressBar)findViewById(R.id.progressBarSmall);
        btnTopMosaicRefresh = (Button)findViewById(R.id.btnTopMosaicRefresh);
        // Refresh does nothing without a stored country. If channels are loaded and one is
        // selected, it reloads that channel's first page; otherwise it fetches the channel list
        // again, for instance after a failed first load.
        btnTopMosaicRefresh.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
    			int savedCountry = prefs.getInt("CGASelectedCountry", -1);
    			if (savedCountry > 0) {
    				if (channelList != null && channelList.length > 0 && selectedChannel != null) {
    					getFeedContent(savedCountry, selectedChannel, headerItemCount + listItemCount, 0);
    				} else {
    					getFeedChannel(savedCountry);
    				}
    			}
            }
        });
        
        // The footer row carries the load-more button, so the grid's last row is always followed
        // by it.
        if (mosaicListView.getFooterViewsCount() == 0) {
	        LinearLayout mosaicFooter = new LinearLayout(getBaseContext());        
	        LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi.inflate(R.layout.mosaic_footer, mosaicFooter, true);
	        mosaicListView.addFooterView(mosaicFooter);
	        btnMosaicLoadMore = (Button)findViewById(R.id.btnMosaicLoadMore);
	        btnMosaicLoadMore.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View view) {
	    			SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
	    			int savedCountry = prefs.getInt("CGASelectedCountry", -1);
	    			// Load more asks for listItemCount stories starting after those already held.
	    			// For example, after a first page of 2 + 24 stories it requests limit 24, skip
	    			// 26.
	    			if (savedCountry > 0  && selectedChannel != null  && storyIdList != null && storyIdList.size() > 0) {
	    				getFeedContent(savedCountry, selectedChannel, listItemCount, storyIdList.size());
	    			}
	            }
	        });
        }
        
        isMenuDisplayed = false;
        btnTopMosaicMenu = (Button)findViewById(R.id.btnTopMosaicMenu);
        btnTopMosaicMenu.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			
    			// Slide distance in pixels, for example 260 dp at density 2 gives 520.
    			int moveX = (int)(menuWidth * getResources().getDisplayMetrics().density + 0.5f);

    			// Closing path: the menu controls are disabled and the keyboard raised by the
    			// search box is hidden before the slide starts.
    			if (isMenuDisplayed) {
    				isMenuDisplayed = false;
    				
    				btnMosaicSearch.setEnabled(false);
    				menuSearchText.setEnabled(false);
    				menuSearchText.setFocusable(false);
    				menuListView.setEnabled(false);
    				
        	        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        	        imm.hideSoftInputFromWindow(menuSearchText.getWindowToken(),0);
    				
    				// A TranslateAnimation moves only the drawing, not the layout. onAnimationEnd
    				// therefore resets the left margin to 0 to match the final position and clears
    				// the animation; without that step the view would snap back to its shifted
    				// place.
    				TranslateAnimation ta = new TranslateAnimation(0,-moveX,0,0);
    				ta.setDuration(200);
    				ta.setFillBefore(true);
    				
    				ta.setAnimationListener(new Animation.AnimationListener() {
    	    			@Override
    	    			public void onAnimationStart(Animation animation) {
    	    			}
    	    			@Override
    	    			public void onAnimationRepeat(Animation animation) {
    	    			}
    	    			@Override
    	    			public void onAnimationEnd(Animation animation) {
    	    				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mosaicMainView.getLayoutParams();
        	    			params.setMargins(0, 0, 0, 0);
        	    			mosaicMainView.setLayoutParams(params);
            				mosaicMainView.clearAnimation();
    	    			}
    	    		});
    				
    				mosaicMainView.startAnimation(ta);
    			} else {
    				// Opening path: the controls are enabled, including touch focus for the search
    				// box, then the view slides right by moveX.
    				isMenuDisplayed = true;
    				
    				btnMosaicSearch.setEnabled(true);
    				menuSearchText.setEnabled(true);
    				menuSearchText.setFocusable(true);
    				menuSearchText.setFocusableInTouchMode(true);
    				menuListView.setEnabled(true);
    				
    				TranslateAnimation ta = new TranslateAnimation(0,moveX,0,0);
    				ta.setDuration(200);
    				
    				ta.setAnimationListener(new Animation.AnimationListener() {
    	    			@Override
    	    			public void onAnimationStart(Animation animation) {
    	    			}
    	    			@Override
    	    			public void onAnimationRepeat(Animation animation) {
    	    			}
    	    			@Override
    	    			public void onAnimationEnd(Animation animation) {
    	    				// Makes the shift permanent by setting the left margin to moveX once
    	    				// the animation ends. setupMosaicLayout reapplies the same margin
    	    				// while the menu is open.
    	    				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mosaicMainView.getLayoutParams();
        	    			params.setMargins(moveX, 0, 0, 0);
        	    			mosaicMainView.setLayoutParams(params);
            				mosaicMainView.clearAnimation();
    	    			}
    	    		});
    				mosaicMainView.startAnimation(ta);
    			}
            }
        });
        
		// Country 3 is written on every launch before the read below, so the value read here is
		// that stored 3.
		SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt("CGASelectedCountry", 3);
		prefEditor.commit();
		
		int savedCountry = prefs.getInt("CGASelectedCountry", -1);
        if (savedCountry > 0) {
    		// Country 3 selects French resources and any other positive value selects English.
    		// updateConfiguration swaps the base context's resources, so strings loaded afterwards
    		// come out in that language.
    		String languageToLoad = "en";
    		if (savedCountry == 3) {
    			languageToLoad = "fr";
    		}
    		Locale locale = new Locale(languageToLoad);
    		Locale.setDefault(locale);
    		Configuration config = new Configuration();
    		config.locale = locale;
    		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    			
        	// These views were inflated before the locale change, so their text is set again from
        	// the new resources.
        	menuSearchText.setHint(R.string.search_text_hint);
        	btnMosaicLoadMore.setText(R.string.btn_label_loadmore);
            
            // Starts the load chain: the channel list first, then, from its onPostExecute, the
            // first channel's stories.
            getFeedChannel(savedCountry);
        } else {
        	// Runs after the country dialog completes. It repeats the locale setup and the channel
        	// load with the newly stored country, and does nothing if no country was stored.
        	SettingCountryDialogListener listener = new SettingCountryDialogListener() {
        		public void onComplete(String value) {
        			SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
        			int savedCountry = prefs.getInt("CGASelectedCountry", -1);
        	        if (savedCountry > 0) {
	        	    		String languageToLoad = "en";
	    	        		if (savedCountry == 3) {
	    	        			languageToLoad = "fr";
	    	        		}
	    	        		Locale locale = new Locale(languageToLoad);
	    	        		Locale.setDefault(locale);
	    	        		Configuration config = new Configuration();
	    	        		config.locale = locale;
	    	        		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    	        			
	    	            	menuSearchText.setHint(R.string.search_text_hint);
	    	            	btnMosaicLoadMore.setText(R.string.btn_label_loadmore);
	    	                
	    	                getFeedChannel(savedCountry);
        	        }
        		}
        	};
        	new SettingCountryDialog(this, listener, true).showDialog();
        }
        
		// The ad format is chosen from physical width in inches, not from the dp buckets used by
		// setupMosaicLayout.
		if (savedCountry > 0) {
	    	DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Physical screen width in inches
	        float widthDp = dm.widthPixels / dm.xdpi;
	        
	        // xdpi is pixels per inch across the screen. For example, 800 px at 160 xdpi is 5.0
	        // inches and takes the tablet ids with a 100 dp banner height, while 480 px at 240
	        // xdpi is 2.0 inches and keeps the phone ids.
	        if (widthDp > 3.5) {
	        	/* Tablet */
	        	SmartSiteId = 56451;
	        	InterstitialFormatId = 24305;
	        	BannerBasFormatId = 24252;
	        	BannerDpHeight = 100;
	        }
	    	// Builds the interstitial view with a rotating loader shown while the ad loads, then
	    	// requests an ad for the home page with the chosen site and format ids.
	    	mInterstitialView = new SASInterstitialView(this);

			View loader = new SASRotatingImageLoader(this);
		    loader.setBackgroundColor(0xffffff);
			mInterstitialView.setLoaderView(loader);
			mInterstitialView.loadAd(SmartSiteId, "(home-generale_tout)", InterstitialFormatId, true, "");
		}
    }
    
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {    	
	    super.onConfigurationChanged(newConfig);
	    
	    boolean orientationChanged = false;
	    // currentOrientation still holds the old value here; setupMosaicLayout, called after this
	    // comparison, overwrites it.
	    if (currentOrientation != newConfig.orientation){
	    	orientationChanged = true;
	    }
	    
	    setupMosaicLayout();
	    
	    if (orientationChanged) {
	    	if (mosaicAdapter != null) {
	    		// For example, with 26 stories, a header of 2 and 4 per row: 26/4 = 6, plus 1
	    		// gives 7 rows. Row 0 holds stories 0–1 and rows 1–6 cover 2–25. Indexes past the
	    		// end are skipped, so the last row may be short.
	    		int rowCount = (int)Math.floor(storyList.size()/rowItemCount) + 1;
	    		mosaicRows = new ArrayList<MosaicRowData>();
	    		MosaicRowData mosaicRow1 = new MosaicRowData();
    			for (int i=0; i<headerItemCount; i++) {
    				mosaicRow1.addStory(storyList.get(i));
    			}
    			mosaicRows.add(mosaicRow1);
    			for (int i=0; i<rowCount-1; i++) {
    				MosaicRowData mosaicRowData = new MosaicRowData();
    				for (int j=0; j<rowItemCount; j++) {
    					if (headerItemCount + i*rowItemCount + j < storyList.size()) {
    						mosaicRowData.addStory(storyList.get(headerItemCount + i*rowItemCount + j));
    					} 
    				}
    				mosaicRows.add(mosaicRowData);
    			}
    			// The row list was replaced, so a new adapter is bound instead of notifying the
    			// old one.
    			mosaicAdapter.clear();
    			mosaicAdapter = new MosaicAdapter(MainActivity.this, R.layout.mosaic_row, mosaicRows);
            	mosaicListView.setAdapter(mosaicAdapter);        
	    	}
	    }
	}
	
	@Override 
	public void onRestart() {
		super.onRestart();
	}	
	
	@Override 
	public void onDestroy() {		
		// Removes cached images older than a day before the activity goes away.
		clearCachedFiles();
		super.onDestroy();
		// Releases the interstitial ad view.
		mInterstitialView.onDestroy();
	}
		
    @Override  
    public void onActivityResult(int requsetCode, int resultCode, Intent data) {
    	
    	if (requsetCode == settingRequestCode) {
	    	if (resultCode == Activity.RESULT_OK) {
	    		SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
	        	int savedCountry = prefs.getInt("CGASelectedCountry", -1);
	        	if (savedCountry > 0) {  		
	        		if (isMenuDisplayed) {
		            	// The menu toggle also disables the menu controls and hides the keyboard.
		            	btnTopMosaicMenu.performClick();
		            }    
	        		String languageToLoad = "en";
	        		if (savedCountry == 3) {
	        			languageToLoad = "fr";
	        		}
	        		Locale locale = new Locale(languageToLoad);
	        		Locale.setDefault(locale);
	        		Configuration config = new Configuration();
	        		config.locale = locale;
	        		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	        			
	            	menuSearchText.setHint(R.string.search_text_hint);
	            	btnMosaicLoadMore.setText(R.string.btn_label_loadmore);
	                
	                // Stays hidden until DownloadFeedAsync.onPostExecute receives stories and
	                // makes the grid visible again.
	                mosaicListView.setVisibility(View.INVISIBLE);
	                
	                getFeedChannel(savedCountry);
	        	}
	        }
    	} else if (requsetCode == searchRequestCode) {
    		menuSearchText.setText("");
		}
    }
    
    @Override
    public void onBackPressed() {
        if (isMenuDisplayed) {
        	btnTopMosaicMenu.performClick();
        } else {
    		super.onBackPressed();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			btnTopMosaicMenu.performClick();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
    	
    	return handled;
	}
    	
	/**
	 * Deletes cached files whose last modification is more than 86400 seconds (24 h) old. With
	 * external storage mounted it checks the image-cache folder there; otherwise it checks the
	 * app's private files. A file last touched 25 h ago gives 90000 s and is deleted.
	 */
	private void clearCachedFiles() {
		File sdCard;
		File directory;
		
    	Calendar rightNow = Calendar.getInstance();
    	long currentTimestamp = rightNow.getTimeInMillis();
		
		File[] cachedFiles;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			sdCard = Environment.getExternalStorageDirectory();
			String filepath = sdCard.getAbsolutePath();
			directory = new File(filepath + "/Android/data/com.elrito.cnetfrance/image-cache");
		    if (directory.exists() && directory.isDirectory()) {
		        cachedFiles = directory.listFiles();
			    for (int i=0; i<cachedFiles.length; i++) {
			    	File cachedFile = cachedFiles[i];
			    	long fileUpdate = cachedFile.lastModified();
					long diff = currentTimestamp - fileUpdate;
					long diffInSecs = diff/1000;
					if (diffInSecs > 24*60*60) {
						cachedFile.delete();
					}
			    }
		    }
		} else {
			// fileList names the app's private files; deleteFile removes one by name from that
			// same store.
			String[] cachedFileNames = fileList();
	    	for (int i=0; i<cachedFileNames.length; i++) {
		    	String cachedFileName = cachedFileNames[i];
		    	String cachedFilePath = getFilesDir() + "/" + cachedFileName;
		    	File cachedFile = new File(cachedFilePath);
		    	long fileUpdate = cachedFile.lastModified();
				long diff = currentTimestamp - fileUpdate;
				long diffInSecs = diff/1000;
				if (diffInSecs > 24*60*60) {
					deleteFile(cachedFileName);
				}
	    	}
		}
	}
	
	/**
	 * Fixes the grid geometry. The counts and the list width come from the orientation and the
	 * smallest-side bucket. The container spans the menu width plus the full screen width, the
	 * main view fills the screen, and the list is centred 44 dp below the top.
	 */
	private void setupMosaicLayout() {
		currentOrientation = getResources().getConfiguration().orientation;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // Sizes are in dp, truncated; for example, 1080 px at density 3.0 gives 360.
	    int deviceWidthDp = (int)(displaymetrics.widthPixels/displaymetrics.density);
	    int deviceHeightDp = (int)(displaymetrics.heightPixels/displaymetrics.density);
	    
	    // The smaller side is chosen whatever the current orientation, so the bucket stays the
	    // same when the device rotates. The larger pixel side becomes the landscape width.
	    if (deviceWidthDp > deviceHeightDp) {
	    	deviceSmallestWdithDp = deviceHeightDp;
	    	deviceSmallestWdithPixel = displaymetrics.heightPixels;
	    	deviceLargestWdithPixel = displaymetrics.widthPixels;
	    } else {
	    	deviceSmallestWdithDp = deviceWidthDp;
	    	deviceSmallestWdithPixel = displaymetrics.widthPixels;
	    	deviceLargestWdithPixel = displaymetrics.heightPixels;
	    }
	    
	    deviceType = "smartphone";
	    // Smallest sides of 480 dp or more are labelled tablet.
	    if (deviceSmallestWdithDp >= 480) {
	    	deviceType = "tablet";
	    }
	    
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int mosaicListViewWidth = 480;
			if (deviceSmallestWdithDp < 480) {
				headerItemCount = 1;
				listItemCount = 18;
				rowItemCount = 3;
				mosaicListViewWidth = (int)(480 * getResources().getDisplayMetrics().density + 0.5f);
			} else if (deviceSmallestWdithDp >= 480 && deviceSmallestWdithDp < 552) { 
				headerItemCount = 2;
				listItemCount = 24;
				rowItemCount = 4;
				mosaicListViewWidth = (int)(640 * getResources().getDisplayMetrics().density + 0.5f);
			} else if (deviceSmallestWdithDp >= 552 && deviceSmallestWdithDp < 720) { 
				// In the 552–719 dp bucket, platform levels above HONEYCOMB_MR1 get 6 columns in a
				// 960 dp list; older ones get 4 columns in 640 dp.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
					headerItemCount = 2;
					listItemCount = 24;
					rowItemCount = 6;
					mosaicListViewWidth = (int)(960 * getResources().getDisplayMetrics().density + 0.5f);
				} else {
					headerItemCount = 2;
					listItemCount = 24;
					rowItemCount = 4;
					mosaicListViewWidth = (int)(640 * getResources().getDisplayMetrics().density + 0.5f);
				}
			} else {
				headerItemCount = 3;
				listItemCount = 24;
				rowItemCount = 6;
				mosaicListViewWidth = (int)(960 * getResources().getDisplayMetrics().density + 0.5f);
			}
			// The container is wide enough for the menu plus the full landscape width. Opening the
			// menu only changes the main view's left margin inside it.
			int mosaicContainerWidth = (int)(menuWidth * getResources().getDisplayMetrics().density + 0.5f) + deviceLargestWdithPixel;
			mosaicContainer.setLayoutParams(new LinearLayout.LayoutParams(mosaicContainerWidth, ViewGroup.LayoutParams.FILL_PARENT));
			mosaicMainView.setLayoutParams(new RelativeLayout.LayoutParams(deviceLargestWdithPixel, ViewGroup.LayoutParams.FILL_PARENT));
			int mosaicListViewMarginTop = (int)(44 * getResources().getDisplayMetrics().density + 0.5f);
			RelativeLayout.LayoutParams mosaicViewLayoutParams = new RelativeLayout.LayoutParams(mosaicListViewWidth, ViewGroup.LayoutParams.FILL_PARENT);
			mosaicViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mosaicViewLayoutParams.setMargins(0, mosaicListViewMarginTop, 0, 0);
    		mosaicListViewContainer.setLayoutParams(mosaicViewLayoutParams);
		} else {
			int mosaicListViewWidth = 480;
			// Portrait buckets are below 480, 480–599, 600–719 and 720 dp and above. A 360 dp
			// phone gets a header of 1, 18 per page and 2 per row in a 320 dp list.
			if (deviceSmallestWdithDp < 480) {
				headerItemCount = 1;
				listItemCount = 18;
				rowItemCount = 2;
				mosaicListViewWidth = (int)(320 * getResources().getDisplayMetrics().density + 0.5f);
			} else if (deviceSmallestWdithDp >= 480 && deviceSmallestWdithDp < 600) { 
				headerItemCount = 2;
				listItemCount = 24;
				rowItemCount = 3;
				mosaicListViewWidth = (int)(480 * getResources().getDisplayMetrics().density + 0.5f);
			} else if (deviceSmallestWdithDp >= 600 && deviceSmallestWdithDp < 720) { 
				headerItemCount = 2;
				listItemCount = 24;
				rowItemCount = 3;
				mosaicListViewWidth = (int)(480 * getResources().getDisplayMetrics().density + 0.5f);
			} else {
				headerItemCount = 3;
				listItemCount = 24;
				rowItemCount = 4;
				mosaicListViewWidth = (int)(640 * getResources().getDisplayMetrics().density + 0.5f);
			}
			// In portrait the screen width is the smaller side, so deviceSmallestWdithPixel sizes
			// the main view.
			int mosaicContainerWidth = (int)(menuWidth * getResources().getDisplayMetrics().density + 0.5f) + deviceSmallestWdithPixel;
			mosaicContainer.setLayoutParams(new LinearLayout.LayoutParams(mosaicContainerWidth, ViewGroup.LayoutParams.FILL_PARENT));
			mosaicMainView.setLayoutParams(new RelativeLayout.LayoutParams(deviceSmallestWdithPixel, ViewGroup.LayoutParams.FILL_PARENT));
			int mosaicListViewMarginTop = (int)(44 * getResources().getDisplayMetrics().density + 0.5f);
			RelativeLayout.LayoutParams mosaicViewLayoutParams = new RelativeLayout.LayoutParams(mosaicListViewWidth, ViewGroup.LayoutParams.FILL_PARENT);
			mosaicViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mosaicViewLayoutParams.setMargins(0, mosaicListViewMarginTop, 0, 0);
    		mosaicListViewContainer.setLayoutParams(mosaicViewLayoutParams);
		}
		// The fresh LayoutParams above have zero margins, which would cover an open menu, so the
		// open offset is applied again.
		if (isMenuDisplayed) {		
			int moveX = (int)(menuWidth * getResources().getDisplayMetrics().density + 0.5f);			

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mosaicMainView.getLayoutParams();
			params.setMargins(moveX, 0, 0, 0);
			mosaicMainView.setLayoutParams(params);
		}		
	}
		
	/**
	 * Shows the help overlay on at most three loads across launches; the count is persisted before
	 * showing. The overlay hides at 3 s, the menu opens at 3.5 s and closes at 6.5 s. The Handler
	 * is created on the main thread, so these runs touch the views there.
	 */
	private void showHelpOverlay() {
		SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
		int helpShowCount = prefs.getInt("CGAHelpShown", 0);

		if (helpShowCount < 3) {
			helpDisplayed = true;
			helpShowCount = helpShowCount + 1;
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putInt("CGAHelpShown", helpShowCount);
			prefEditor.commit();
			
    		final RelativeLayout helpOverlay = (RelativeLayout)findViewById(R.id.mosaicHelpOverlay);    		
    		helpOverlay.setVisibility(View.VISIBLE);
    		
    		final Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				helpOverlay.setVisibility(View.INVISIBLE);
    			}
    		}, 3000);
    		
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				btnTopMosaicMenu.performClick();
    			}
    		}, 3500);
    		
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				btnTopMosaicMenu.performClick();
    			}
    		}, 6500);
		}
	}
	
	/**
	 * Looks up the channel-list URL for the country under "feedChannel". A malformed URL is only
	 * printed and no request starts.
	 */
	private void getFeedChannel(int country) {
        try {
            new DownloadChannelAsync().execute(new URL[] {new URL(AppConf.getAppConf(country).get("feedChannel"))});		     
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Channels without a feed URL, such as section headers, do nothing. Otherwise a page tag is
	 * sent, then the feed is requested with limit and skip appended as query parameters, for
	 * example "&limit=26&skip=0".
	 */
	private void getFeedContent(int country, Channel ch, int limit, int skip) {
        try {
        	if (ch.getFeedURL() != null) {
        		// For a header of 2 and pages of 24, the first page gives (26 + 0 − 2)/24 = 1, so
        		// "p1". Load more with limit 24 and skip 26 gives (24 + 26 − 2)/24 = 2, so "p2".
        		int pageNO = (int) Math.ceil((limit + skip - headerItemCount) / listItemCount);
        		
        		// Page tag for the requested channel page
        		ATParams atp = new ATParams();
        		// The tag name is the lowercased channel name followed by "::home::p" and the page
        		// number.
        		atp.setPage(ch.getName().toLowerCase() + "::home::p" + pageNO);
        		atp.xt_sendTag();
        		
	        	new DownloadFeedAsync(skip).execute(new URL[] {new URL(ch.getFeedURL() + String.format("&limit=%d&skip=%d", limit, skip))});
        	}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}			
	
	/**
	 * Downloads and flattens the channel list. response holds the HTTP status so that
	 * onPostExecute can tell a bad feed (status 200, no result) from a network failure. It stays
	 * −1 when no HTTP exchange happened.
	 */
	private class DownloadChannelAsync extends AsyncTask<URL, Integer, Channel[]> {
		int response;

		@Override
		protected Channel[] doInBackground(URL... urls) {
			response=-1;
			
			Channel[] mChannelList = null;
			Channel[][]sectionList;
			
			Document doc;
			DocumentBuilderFactory dbf;
			DocumentBuilder docBuilder;
			
			Element lastUpdateElement;
			NodeList lastUpdateNodes;
			String lastUpdateStr;
			
			Element sectionElement;
			int sectionCount;
			Channel sectionHeader;
			String sectionName;
			NodeList channelNodeList;
			int sChannelCount;
			int channelCount;
			Channel sChannel;
			Channel[] sChannelList;
			
			try {
				URL url = urls[0];
				URLConnection conn = url.openConnection();
				
				if(conn instanceof HttpURLConnection)
				{
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					// Sends a plain GET that follows redirects. The status is read before the
					// body, and the body is parsed only on 200.
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					response = httpConn.getResponseCode();
					
					if (response == HttpURLConnection.HTTP_OK) {			
						InputStream in = httpConn.getInputStream();												
						
						doc = null;						
						dbf = DocumentBuilderFactory.newInstance();
						// Entity references stay as reference nodes instead of being replaced by
						// their text.
						dbf.setExpandEntityReferences(false);

						try {
							docBuilder = dbf.newDocumentBuilder();
							doc = docBuilder.parse(in);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						in.close();

						// normalize merges adjacent text nodes, so item(0) of an element below
						// holds its whole text.
						doc.getDocumentElement().normalize();
		
						/* Grab lastUpdated element */
						NodeList lastUpdateNL = doc.getElementsByTagName("lastUpdated");
						// The first lastUpdated element's text is parsed as a feed date and stored
						// in milliseconds under "CGAUpdatedChannel". A parse failure is ignored
						// and the sections are still read.
						if (lastUpdateNL.getLength() > 0) {
							lastUpdateElement = (Element)lastUpdateNL.item(0);
							
							lastUpdateNodes = lastUpdateElement.getChildNodes();
							lastUpdateStr = lastUpdateNodes.item(0).getNodeValue();
							
							try {
								Date lastUpdate = feedDateFormater.parse(lastUpdateStr);							
								Calendar calendar1 = Calendar.getInstance();
								calendar1.setTime(lastUpdate);
								
								long lastUpdateInMillis = calendar1.getTimeInMillis();
								
								SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefEditor = prefs.edit();
								prefEditor.putLong("CGAUpdatedChannel", lastUpdateInMillis);
								prefEditor.commit();
							} catch (ParseException e) {
								
							}
						} 
						
						/* Grab section element */
						NodeList sectionNodes = doc.getElementsByTagName("section");
						sectionCount = sectionNodes.getLength();
						channelCount = 0;
						// Each section yields a header followed by its channels, and channelCount
						// totals all of them. Two sections of 3 and 4 channels give 4 + 5 = 9
						// entries. With no sections the result stays null and onPostExecute
						// reports a feed error.
						if (sectionCount > 0) {
							sectionList = new Channel[sectionCount][];
							
							for (int i=0; i<sectionCount; i++)
							{
								sectionElement = (Element)sectionNodes.item(i);
								sectionName = sectionElement.getAttribute("name");
								
								sectionHeader = new Channel();
								sectionHeader.setName(sectionName);
								channelNodeList = sectionElement.getElementsByTagName("channel");
						
								sChannelCount = channelNodeList.getLength();
								// Slot 0 is the header. It has a name but no feed URL, so the menu
								// draws it as a header row and clicks on it load nothing.
								sChannelList = new Channel[sChannelCount+1]; 
								sChannelList[0] = sectionHeader;
								
								channelCount += sChannelCount+1;
								
								for (int j=0; j<sChannelCount; j++)
								{
									Node sChannelNode = channelNodeList.item(j);
									sChannel = new Channel(sChannelNode);
									sChannelList[j+1] = sChannel;
								}
								
								sectionList[i] = sChannelList;
							}
							
							// The two extra slots hold the blank header and the Settings entry,
							// filled at k and k + 1 once the sections have been copied in order.
							mChannelList = new Channel[channelCount+2];
							int k=0;
							for (Channel[] section : sectionList) {								
								for (Channel ch : section) {										
									mChannelList[k] = ch;
									k = k + 1;
								}
							}
							
							Channel settingHeader = new Channel();
							settingHeader.setName("");
							
							Channel settingMenuItem = new Channel();
							settingMenuItem.setName(getString(R.string.menu_setting));
							settingMenuItem.setLocalIcon(R.drawable.icon_setting);
							// This marker URL makes the menu click open SettingActivity instead of
							// loading a feed.
							settingMenuItem.setFeedURL("intent://setting");
							
							mChannelList[k] = settingHeader;
							mChannelList[k+1] = settingMenuItem;
						}
					}
				}				
					
			} catch (Exception ex){
				ex.printStackTrace();
			}
			
			return mChannelList;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBarSmall.setVisibility(View.VISIBLE);
			btnTopMosaicRefresh.setBackgroundResource(R.drawable.btn_empty);
			btnTopMosaicRefresh.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Channel[] result) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBarSmall.setVisibility(View.INVISIBLE);
			btnTopMosaicRefresh.setBackgroundResource(R.drawable.btn_refresh);
			btnTopMosaicRefresh.setEnabled(true);
			
			// On success the menu is rebound and channelList is replaced. The click listener
			// captures the country as it is at this moment.
			if (result != null) {
				final SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
				final int savedCountry = prefs.getInt("CGASelectedCountry", -1);
				menuListAdapter = new MenuListAdapter(MainActivity.this, R.layout.menu_item, result);
				menuListView.setAdapter(menuListAdapter);
				
				channelList = result;
				
				menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Menu rows map one-to-one onto channelList, so the position indexes it
						// directly.
						Channel selectedCh = channelList[position];
		    			if (savedCountry > 0 && selectedCh.getFeedURL() != null) {
		    				
		    			    if (selectedCh.getFeedURL().equals("intent://setting")) {
		    			    	Intent i = new Intent(getBaseContext(), SettingActivity.class);
		    			    	startActivityForResult(i, settingRequestCode);
		    			    } else {
		    			    	// Highlights the row, closes the menu, then loads the first page
		    			    	// of header plus list items, for example 2 + 24 = 26 stories.
		    			    	menuListAdapter.setSelectedPosition(position);
		    			    	
		    					btnTopMosaicMenu.performClick();
		    					
		    					selectedChannel = selectedCh;
		    					
		    					getFeedContent(savedCountry, selectedCh, headerItemCount + listItemCount, 0);
		    			    }
		    			}
		    		}
				});
				
				// Picks the first entry that has a feed URL and loads its first page, so a grid
				// appears without any user action.
				Channel selectedCh = null;
				int selectPos = 0;
				for (Channel ch : channelList) {
					if (ch.getFeedURL() != null) {
						selectedCh = ch;
						selectPos = selectPos + 1;
						break;
					}
				}
				if (savedCountry > 0 && selectedCh != null) {
					menuListAdapter.setSelectedPosition(selectPos);				
			    	selectedChannel = selectedCh;
					getFeedContent(savedCountry, selectedCh, headerItemCount + listItemCount, 0);
				}
			} else {	
				// Status 200 with no result means the feed could not be read as expected; any
				// other status, or −1, is shown as a network error.
				if (response == HttpURLConnection.HTTP_OK) {
					Toast.makeText(getBaseContext(), getString(R.string.error_feed), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
				}
				
				// With no selected channel, refresh falls back to fetching the channel list again.
				selectedChannel = null;
				
				// The fallback menu holds only the blank header and Settings, so the country can
				// still be changed.
				Channel[] tempChannelList = new Channel[2];
				Channel settingHeader = new Channel();
				settingHeader.setName("");
				
				Channel settingMenuItem = new Channel();
				settingMenuItem.setName(getString(R.string.menu_setting));
				settingMenuItem.setLocalIcon(R.drawable.icon_setting);
				settingMenuItem.setFeedURL("intent://setting");
				
				tempChannelList[0] = settingHeader;
				tempChannelList[1] = settingMenuItem;
				
				menuListView.setAdapter(new MenuListAdapter(MainActivity.this, R.layout.menu_item, tempChannelList));
				menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Channel selectedCh = tempChannelList[position];
		    			if (selectedCh.getFeedURL() != null) {
		    			    if (selectedCh.getFeedURL().equals("intent://setting")) {
		    			    	Intent i = new Intent(getBaseContext(), SettingActivity.class);
		    			    	startActivityForResult(i, settingRequestCode);
		    			    } 
		    			}
		    		}
				});
			}	
		}	
	}
	
    /**
     * Draws two row kinds: type 0 for headers (entries with no feed URL) and type 1 for channels.
     * selectedPos −1 means no row is highlighted.
     */
    private class MenuListAdapter extends ArrayAdapter<Channel> {
    	private int selectedPos = -1;

        public MenuListAdapter(Context context, int resource, Channel[] items) {
            super(context, resource, items);
        }
        
        public void setSelectedPosition(int position){	    
	    	// Only channel rows can be highlighted; a header position is ignored.
	    	if (this.getItemViewType(position) == 1) {
	    		selectedPos = position;
	    		notifyDataSetChanged();
	    	}
	    }
        
        @Override
        public int getViewTypeCount() {
            // With two view types the ListView recycles rows per type, so a convertView always has
            // the matching header or item layout.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            Channel item = getItem(position);            
            if (item.getFeedURL() == null ) {
                return 0;
            }
            return 1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	
	        Channel item = getItem(position);
	        int type = getItemViewType(position);
	        
	        // A new row is inflated only when there is no recycled view to reuse.
	        if (v == null) {
	            LinearLayout menuRow = new LinearLayout(getContext());
	            String inflater = Context.LAYOUT_INFLATER_SERVICE;
	            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
	            
	            if (type == 0) {
	            	vi.inflate(R.layout.menu_header, menuRow, true);
	            } else {
	            	vi.inflate(R.layout.menu_item, menuRow, true);
	            }
	            
	            v = menuRow;
	        }
	        
	        LinearLayout menuRow = (LinearLayout)v;
	        
	        TextView menuText = (TextView)menuRow.findViewById(R.id.menuText);
	        menuText.setText(item.getName());
	        
	        if (type == 1) {
	        	// The background is set on every bind, because a recycled row may still carry an
	        	// earlier highlight.
	        	menuRow.setBackgroundResource(R.drawable.menu_row);
    			if (selectedPos == position) {
    				menuRow.setBackgroundResource(R.drawable.menu_row_alt);
    			} else {
    				menuRow.setBackgroundResource(R.drawable.menu_row);
    			}

    			ImageView menuIcon = (ImageView)menuRow.findViewById(R.id.menuIcon); 
	            // A local icon resource id above 0 (the Settings entry) wins. Otherwise a remote
	            // icon is downloaded into the view, and with no icon the view is removed from the
	            // layout.
	            if (item.getLocalIcon() > 0) {
	            	menuIcon.setVisibility(View.VISIBLE);
	            	menuIcon.setImageResource(item.getLocalIcon());
	            } else {
		            if (item.getIcon() == null) {
		            	menuIcon.setVisibility(View.GONE);
		            } else {
		            	menuIcon.setVisibility(View.VISIBLE);
		            	new ImageDownloader(getContext()).download(item.getIcon(), menuIcon);
		            }
	            }
	        }
	        
	        return v;
		}
    }
    
    /**
     * Downloads a page of stories. skip decides in onPostExecute whether the grid is rebuilt (skip
     * 0) or extended.
     */
    private class DownloadFeedAsync extends AsyncTask<URL, Integer, Story[]> {
		int response;
		private int skip;
		
		public DownloadFeedAsync(int skip) {
			this.skip = skip;
		}

		@Override
		protected Story[] doInBackground(URL... urls) {
			response=-1;
			
			Story[] sList = null;
			
			Document doc;
			DocumentBuilderFactory dbf;
			DocumentBuilder docBuilder;
			
			NodeList itemNodes;
			int storyCount;
			Story storyItem;
			
			try {
				URL url = urls[0];
				URLConnection conn = url.openConnection();
				
				if(conn instanceof HttpURLConnection)
				{
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					response = httpConn.getResponseCode();
					
					if (response == HttpURLConnection.HTTP_OK) {			
						InputStream in = httpConn.getInputStream();												
						
						doc = null;						
						dbf = DocumentBuilderFactory.newInstance();
						dbf.setExpandEntityReferences(false);

						try {
							docBuilder = dbf.newDocumentBuilder();
							doc = docBuilder.parse(in);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						in.close();

						doc.getDocumentElement().normalize();
		
						/* Find story list */
						itemNodes = doc.getElementsByTagName("item");
						storyCount = itemNodes.getLength();
						if (storyCount > 0) {
							sList = new Story[storyCount];
							
							for (int i=0; i<storyCount; i++)
							{
								Node itemNode = itemNodes.item(i);
								// Only element nodes become stories; any other slot stays null,
								// and onPostExecute keeps that null in place.
								if (itemNode.getNodeType() == Node.ELEMENT_NODE) {									
									storyItem = new Story(itemNode, feedDateFormater);							
									sList[i] = storyItem;
								}
							}
						}
					}
				}				
					
			} catch (Exception ex){
			}
			
			return sList;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBarSmall.setVisibility(View.VISIBLE);
			btnTopMosaicRefresh.setBackgroundResource(R.drawable.btn_empty);
			btnTopMosaicRefresh.setEnabled(false);
			// Load more is also disabled while a page is in flight, and re-enabled when it
			// finishes.
			btnMosaicLoadMore.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Story[] result) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBarSmall.setVisibility(View.INVISIBLE);
			btnTopMosaicRefresh.setBackgroundResource(R.drawable.btn_refresh);
			btnTopMosaicRefresh.setEnabled(true);
			btnMosaicLoadMore.setEnabled(true);
			
			if (result != null) {
				// A first page, or a page arriving before any grid exists, rebuilds everything;
				// later pages are appended.
				if (skip <= 0 || mosaicAdapter == null) {
					// Row 0 holds the header stories and later rows hold rowItemCount each. With
					// 24 results, header 2 and 4 per row: (22 + 3)/4 + 1 = 7 rows, where row 0 is
					// items 0-1, rows 1-5 are full and row 6 holds items 22-23.
					int rowCount = (result.length - headerItemCount + rowItemCount - 1) / rowItemCount + 1;
					mosaicRows = new ArrayList<MosaicRowData>();
					MosaicRowData mosaicRow1 = new MosaicRowData();
					for (int i=0; i<headerItemCount; i++) {
						mosaicRow1.addStory(result[i]);
					}
					mosaicRows.add(mosaicRow1);
					for (int i=0; i<rowCount-1; i++) {
						MosaicRowData mosaicRowData = new MosaicRowData();
						for (int j=0; j<rowItemCount; j++) {
							if (headerItemCount + i*rowItemCount + j < result.length) {
								mosaicRowData.addStory(result[headerItemCount + i*rowItemCount + j]);
							} 
						}
						mosaicRows.add(mosaicRowData);
					}
					
					storyList = new ArrayList<Story>();
					storyIdList = new ArrayList<String>();
					// Rebuilt in feed order with null slots kept, so positions in storyIdList
					// match tile order for showStory.
					for (int i=0; i<result.length; i++) {
						if (result[i] != null) {
							storyList.add(result[i]);
							storyIdList.add(result[i].getId());
						} else {
							storyList.add(null);
							storyIdList.add("");
						}
					}
					
					// Clears the old adapter before a new one is bound to the new rows.
					if (mosaicAdapter != null) {
						mosaicAdapter.clear();
					}
					mosaicAdapter = new MosaicAdapter(MainActivity.this, R.layout.mosaic_row, mosaicRows);
	            	mosaicListView.setAdapter(mosaicAdapter);                			
				} else {
		            // Appended pages are cut into rows of rowItemCount, the last one holding what is
		            // left. In every branch of setupMosaicLayout, listItemCount is a multiple of
		            // rowItemCount, so a full page of 24 with 4 per row gives exactly 6 rows.
		            int rowCount = (result.length + rowItemCount - 1) / rowItemCount;
	    			// Appended stories always start a new row; a partly filled last row from the
	    			// previous page stays as it is.
	    			for (int i=0; i<rowCount; i++) {
	    				MosaicRowData mosaicRowData = new MosaicRowData();
	    				for (int j=0; j<rowItemCount; j++) {
	    					if (rowItemCount * i + j < result.length) {
	    						mosaicRowData.addStory(result[rowItemCount * i + j]);
	    					} 
	    				}
	    				mosaicRows.add(mosaicRowData);
	    			}
	    			
	    			// Appended in feed order after the stories already held, so storyIdList.size()
	    			// becomes the skip for the next load.
	    			for (int i=0; i<result.length; i++) {
	    				if (result[i] != null) {
	    					storyList.add(result[i]);
	    					storyIdList.add(result[i].getId());
						} else {
							storyList.add(null);
							storyIdList.add("");
						}
	    			}
	    			
	    			mosaicAdapter.notifyDataSetChanged();
    			}
				// Made visible again here after the settings screen hid it.
				mosaicListView.setVisibility(View.VISIBLE);
				// Called after every successful load; showHelpOverlay itself stops after three
				// showings.
				if (!helpDisplayed) {
					showHelpOverlay();
				}
			} else {	
				if (response == HttpURLConnection.HTTP_OK) {
					Toast.makeText(getBaseContext(), getString(R.string.error_feed), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
				}
			}			
			
			// Stored in seconds, unlike the channel time in milliseconds, and written even when
			// the load failed.
			Calendar rightNow = Calendar.getInstance();
			long rightNowInSeconds = rightNow.getTimeInMillis()/1000;
			
			SharedPreferences prefs = getSharedPreferences("CGASettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = prefs.edit();
			prefEditor.putLong("CGAUpdatedMosaic", rightNowInSeconds);
			prefEditor.commit();
		}	
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// Once the ad is dismissed, the flag clears so that onPause can drop the interstitial.
		hideInterstitial = false;
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// A failed ad also clears the flag.
		hideInterstitial = false;
	}
	
	
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		// Marks an ad as received; it is shown only if it is this activity's interstitial.
		hideInterstitial = true;
		if(ad == interstitial){
        	interstitial.show();
		}
	}
		
	@Override
	protected void onPause() {
		if (interstitial != null) {
			if (hideInterstitial == false) {
				interstitial.setAdListener(null);
				interstitial = null;
			}
		}
		super.onPause();
	}
	
	protected void showStory(String sID) {
		// Empty ids are rejected first, which also keeps them from matching the "" placeholders
		// stored for null stories.
		if (sID != null && sID.length() > 0) {
			// indexOf returns the first match, so a repeated id opens at its earliest position.
			int sIndex = storyIdList.indexOf(sID);
			if (sIndex >= 0 && sIndex < storyIdList.size()) {
				Intent i = new Intent(MainActivity.this, StoryActivity.class);
				Bundle extras = new Bundle(); 
				
				// Passes every story id, the chosen id, its index and the channel name, so the
				// story screen receives the full id list and the starting position.
				String[] storyIdArr  = new String[storyIdList.size()];
				storyIdList.toArray(storyIdArr);
				extras.putStringArray("storyIdList", storyIdArr);
				
				extras.putString("selectedStoryId", sID);
				extras.putInt("selectedStoryIndex", sIndex);
				
				if (selectedChannel != null) {
					extras.putString("selectedStoryChannel", selectedChannel.getName());
				}
					
				i.putExtras(extras);
				startActivity(i);
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Forwards every key-up to the interstitial view before the default handling.
		mInterstitialView.handleKeyUpEvent(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
}
