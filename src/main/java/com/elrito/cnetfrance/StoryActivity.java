/*
 * Shows one story in a WebView and lets the reader move through a list of stories. getStoryFeed
 * formats a per-country feed URL and starts DownloadStoryAsync, which builds a Story from the
 * first feed item; its onPostExecute stores it in selectedStory and calls showStory, which fills a
 * raw HTML template through getStoryHTML and then reloads the banner. When the page finishes,
 * WebViewCallback starts DownloadCommentCountAsync. Links tapped inside the page go through
 * shouldOverrideUrlLoading, which opens other activities or players, or starts
 * SubmitProductVoteAsync. Most methods re-read the saved country index from the "CGASettings"
 * preferences, and that index picks the URLs and templates from AppConf.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.at.ATParams;
import com.at.ATTag;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.doubleclick.DfpAdView;
import com.smartadserver.android.library.SASBannerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Screen for a single story. It receives its story id, and optionally a list to step through, in
 * Intent extras. It also acts as the ad listener for adView.
 */
public class StoryActivity extends Activity implements AdListener{
	
	/**
	 * Subdomain, site and subsite values handed to ATTag.init in onCreate.
	 */
	private static String SUBDOMAIN = "logc7";
    private static String SITEID = "YOUR_SITE_ID";
    private static String SUBSITE = "1";
    
    /**
     * Static, so every StoryActivity instance shares one tag. Each onCreate that receives extras
     * replaces it. The click and page-tracking calls below are skipped while it is null.
     */
    public static ATTag   attag = null;
    
	/**
	 * Ordered story ids for the previous/next buttons. It is null when the screen was opened from
	 * an inline or related link, and that hides the navigation.
	 */
	private String[] storyIdList;
	private String selectedStoryId;
	private String selectedStoryChannel = "";
	/**
	 * Position of selectedStoryId inside storyIdList. onCreate overwrites it from the extras,
	 * where a missing key yields 0.
	 */
	private int selectedStoryIndex = -1;
	
	private String app_version = "";
	
	/**
	 * Set by DownloadStoryAsync on success and cleared on failure. The comment, share, gallery and
	 * vote handlers do nothing while it is null.
	 */
	private Story selectedStory;
	
	/**
	 * True only when the saved country index equals 3.
	 */
	private boolean isFrance = false;
	/**
	 * Set by toggleAds. onReceiveAd shows the banner only while this is true.
	 */
	private boolean isBannerVisible = true;
	
	/**
	 * Set to "smartphone" when the smallest screen side is under 480 dp, otherwise to "tablet".
	 */
	private String deviceType;
	
	private ProgressBar storyProgressBar;
	private ProgressBar commentCountProgressBar;
	private WebView storyWebView;
	
	private TextView textStoryCount;
	private Button btnStoryHome;
	private Button btnStoryPrev;
	private Button btnStoryNext;
	private Button btnStoryComment;
	private Button btnStoryShare;
	
	private RelativeLayout adsBanner;
	private DfpAdView adView =  null;
	
	private SASBannerView mBannerView;
	
	/**
	 * Phone-size ad ids and banner height. onCreate replaces them with other values when the
	 * screen is wider than 3.5 inches.
	 */
	private int SmartSiteId = 56452;
	private int InterstitialFormatId = 24254;
	private int BannerBasFormatId = 24252;
	private int BannerDpHeight = 50;
	
	/* RFC 1123 date pattern. */
    protected final SimpleDateFormat feedDateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	
	/**
	 * Wires the views and buttons, then requests the first story. Without extras it only shows an
	 * error toast, and nothing is fetched.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story);
		
		PackageInfo pInfo;
		try {
			// The version name is read into app_version; if the package lookup fails, the value
			// stays empty.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			app_version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			app_version = "";
		}
		
		Bundle extras = getIntent().getExtras();
		
		SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
		int savedCountry = prefs.getInt("CGASelectedCountry", -1);
		isFrance = (savedCountry == 3);
		
		if (extras != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Converts pixels to dp. For example, 1080x1920 px at density 3.0 gives 360x640 dp.
			// The smaller side, 360, is under 480, so the device counts as a smartphone.
			int deviceWidthDp = (int)(displaymetrics.widthPixels / displaymetrics.density);
			int deviceHeightDp = (int)(displaymetrics.heightPixels / displaymetrics.density);
			
			int deviceSmallestWdithDp = (deviceWidthDp > deviceHeightDp) ? deviceHeightDp : deviceWidthDp;
			
			deviceType = (deviceSmallestWdithDp < 480) ? "smartphone" : "tablet";
			
			// Initialise TAG
			attag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE);
							
			// Keys sent by the caller. Inline and related links pass only selectedStoryId and
			// selectedStoryChannel.
			storyIdList = extras.getStringArray("storyIdList");
			selectedStoryId = extras.getString("selectedStoryId");
			selectedStoryIndex = extras.getInt("selectedStoryIndex");
			selectedStoryChannel = extras.getString("selectedStoryChannel");
			
			storyProgressBar = (ProgressBar)findViewById(R.id.storyProgressBar);
			commentCountProgressBar = (ProgressBar)findViewById(R.id.commentCountProgressBar);
			
			storyWebView = (WebView)findViewById(R.id.storyWebView);
			// Every link the page loads is routed through WebViewCallback. JavaScript stays
			// enabled because the ad script and the vote-count update sent by
			// SubmitProductVoteAsync run inside the page.
			storyWebView.setWebViewClient(new WebViewCallback());
			storyWebView.getSettings().setJavaScriptEnabled(true);
			
			storyWebView.getSettings().setAllowFileAccess(false);
			storyWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			
			storyWebView.setFocusableInTouchMode(false);
			
			textStoryCount = (TextView)findViewById(R.id.textStoryCount);
			
			btnStoryHome = (Button)findViewById(R.id.btnStoryHome);
			btnStoryHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}	
			});
			
			btnStoryPrev = (Button)findViewById(R.id.btnStoryPrev);
			btnStoryNext = (Button)findViewById(R.id.btnStoryNext);
			
			// List mode. Previous starts disabled, and DownloadStoryAsync.onPostExecute later sets
			// both buttons again from selectedStoryIndex.
			if(storyIdList != null && storyIdList.length > 0) {
				btnStoryPrev.setEnabled(false);
				btnStoryPrev.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(storyIdList != null && storyIdList.length > 0) {
							// Steps back one story. For example, index 2 becomes 1 and
							// storyIdList[1] is fetched. Reaching index 0 disables Previous, and
							// Next is re-enabled because there is now a story after this one.
							if(selectedStoryIndex > 0) {
								selectedStoryIndex--;
								selectedStoryId = storyIdList[selectedStoryIndex];
								getStoryFeed(selectedStoryId);
								
								if(selectedStoryIndex == 0)
									btnStoryPrev.setEnabled(false);
								
								if(btnStoryNext.isEnabled() == false)
									btnStoryNext.setEnabled(true);
							}
						}
					}
				});
				
				btnStoryNext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(storyIdList != null && storyIdList.length > 0) {
							// Steps forward one story. For example, with 5 ids, index 3 becomes 4
							// and Next is disabled because 4 is the last index.
							if(selectedStoryIndex < storyIdList.length-1) {
								selectedStoryIndex++;
								selectedStoryId = storyIdList[selectedStoryIndex];
								getStoryFeed(selectedStoryId);
								
								if(selectedStoryIndex == storyIdList.length-1)
									btnStoryNext.setEnabled(false);
								
								if(btnStoryPrev.isEnabled() == false)
									btnStoryPrev.setEnabled(true);
							}
						}
					}
				});
				// Search results show the back artwork on the home button, even though a list is
				// present.
				if(selectedStoryChannel.compareTo("search") == 0)
					btnStoryHome.setBackgroundResource(R.drawable.btn_back);
			} else {
				// Single-story mode: the navigation buttons are hidden and the home button shows
				// the back artwork.
				btnStoryPrev.setEnabled(false);
				btnStoryPrev.setVisibility(Button.INVISIBLE);
				
				btnStoryNext.setEnabled(false);
				btnStoryNext.setVisibility(Button.INVISIBLE);
				
				btnStoryHome.setBackgroundResource(R.drawable.btn_back);
			}
			
			btnStoryComment = (Button)findViewById(R.id.btnStoryComment);
			btnStoryComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens the comment list for the loaded story, passing its id and its type.
					if(selectedStory != null) {
						Intent i = new Intent(StoryActivity.this, CommentListActivity.class);
						Bundle extras = new Bundle();
						extras.putString("storyId", selectedStory.getId());
						extras.putString("commentType", selectedStory.getType());
						i.putExtras(extras);
						startActivity(i);
					}
				}
			});
			
			btnStoryShare = (Button)findViewById(R.id.btnStoryShare);
			btnStoryShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
					int savedCountry = prefs.getInt("CGASelectedCountry", -1);
					String cnetEdition = "CNET";
					
					// The country index is 1-based into COUNTRYCODE_LIST. For example, index 3
					// appends COUNTRYCODE_LIST[2] to the label. An index of 0 or -1 leaves the
					// bare label.
					if(savedCountry > 0)
						cnetEdition += " "+ AppConf.COUNTRYCODE_LIST[savedCountry-1];
					
					if(selectedStory != null) {
						
						// Track Tag
						if (attag !=null) {
							 // Records a share click with the tracker before the chooser opens.
							 ATParams atp = new ATParams();
			         ATParams.clicType myClic = ATParams.clicType.valueOf("action");
			         atp.xt_click("1", "story::share", myClic);
						}
								  		
						
						// Plain-text share: the subject holds the label and title, and the body
						// adds the permalink.
						Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, cnetEdition+": "+selectedStory.getTitle());
						intent.putExtra(android.content.Intent.EXTRA_TEXT, cnetEdition+": "+selectedStory.getTitle()+" "+selectedStory.getPermalink());
						startActivity(Intent.createChooser(intent, "Share"));
					}
				}	
			});
		
			// Larger screens use the tablet Smart AdServer site and a taller banner
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);   
			// Despite its name, widthDp holds the physical width in inches: pixels divided by
			// horizontal dots per inch. For example, 1080 px at 420 dpi is about 2.57, which keeps
			// the phone ids.
			float widthDp = dm.widthPixels / dm.xdpi;	
		
			// Screens wider than 3.5 inches switch to the other site and interstitial ids and to a
			// 100 dp banner.
			if (widthDp > 3.5) {
				SmartSiteId = 56451;
				InterstitialFormatId = 24305;
				BannerBasFormatId = 24252;
				BannerDpHeight = 100;
			}
			
			// The banner's layout height is set in pixels from BannerDpHeight. For example, 50 dp
			// at density 2.0 is 100 px.
			mBannerView = (SASBannerView) findViewById(R.id.banner);		
						
			//Get the banner height in PX
			int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BannerDpHeight, getResources().getDisplayMetrics());		
			 
			 //Apply the Height to the SASBannerView
			mBannerView.getLayoutParams().height = dpHeight;
			
			// First fetch. The extras give the id, and the previous/next handlers later reuse the
			// same path.
			getStoryFeed(selectedStoryId);
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.error_story), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * True only when the screen layout size class is extra-large.
	 */
	public boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * Maps a channel label to the bracketed section name passed to the banner's loadAd. For
	 * example, "Smartphones" becomes "(themes_smartphones_home)". A null, empty or unknown label
	 * falls back to "(articles)". The contentId argument does not change the section chosen.
	 */
	public void refreshBanner(String section, String contentId) {
		String SectionName  ="(articles)";
		if (section!=null && section.length()>0) {
			if    (section.equals("Tout")) {SectionName  ="(home-generale_tout)";}
			else if (section.equals("search")) {SectionName  ="(rechercher)";}
			else if (section.equals("News / Blogs")) {SectionName  ="(news-blogs_home)";}
			else if (section.equals("Tests produits")) {SectionName  ="(tests-produits)";}
			else if (section.equals("Guides d'achat")) {SectionName  ="(guides-d-achat)";}
			
			else if (section.equals("Android")) {SectionName  ="(themes_android_home)";}
			else if (section.equals("Facebook")) {SectionName  ="(themes_facebook_home)";}
			else if (section.equals("Image / Son")) {SectionName  ="(themes_image-son_home)";}
			else if (section.equals("Internet / Sécurité")) {SectionName  ="(themes_internet-securite_home)";}
			else if (section.equals("iOS / iPhone")) {SectionName  ="(themes_ios-iphone_home)";}
			else if (section.equals("Mac / Apple")) {SectionName  ="(themes_mac-apple_home)";}
			else if (section.equals("PC portables")) {SectionName  ="(themes_pc-portables_home)";}
			else if (section.equals("Photo numérique")) {SectionName  ="(themes_photo-numerique_home)";}
			else if (section.equals("Smartphones")) {SectionName  ="(themes_smartphones_home)";}
			else if (section.equals("Tablettes")) {SectionName  ="(themes_tablettes_home)";}
			else if (section.equals("TV 3D / connectées")) {SectionName  ="(themes_tv3d-connectees_home)";}
			else if (section.equals("Windows 8")) {SectionName  ="(themes_windows-8_home)";}
			
			else {SectionName  ="(articles)";}
		}
		
		if (contentId!=null && contentId.length()>0) {
			SectionName = SectionName;
		}
		// Uses the site and format ids chosen in onCreate. Nothing is loaded if the banner view is
		// absent.
		if (mBannerView!=null) mBannerView.loadAd(SmartSiteId, SectionName , BannerBasFormatId, true, "");
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);   
	}
	
	@Override
	public void onDestroy() {
		// Releases the WebView and then the ad banner. Both views must have been found in
		// onCreate.
		storyWebView.destroy();
		super.onDestroy();
		mBannerView.onDestroy();
	}
	
	/**
	 * Formats the country's "feedStory" template with the story id and downloads it off the UI
	 * thread. If no country has been saved (index 0 or below), nothing is requested and the screen
	 * stays as it is. A malformed URL is only logged.
	 */
	private void getStoryFeed(String storyId) {
		try {
			URL url;
			int savedCountry;
			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
			savedCountry = prefs.getInt("CGASelectedCountry", -1);
			
			if(savedCountry > 0) {
				String storyFeedURL = String.format(AppConf.getAppConf(savedCountry).get("feedStory"), storyId);
				
				url = new URL(storyFeedURL);
				new DownloadStoryAsync().execute(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private void showStory(Story story) {
		// The asset base URL lets relative references in the template resolve against the app's
		// assets. The banner is refreshed for every story shown, including those reached with
		// previous and next.
		storyWebView.loadDataWithBaseURL("file:///android_asset/", getStoryHTML(story), "text/html", "UTF-8", "");
		refreshBanner(selectedStoryChannel, selectedStoryId);
	}
	
	/**
	 * Reads the raw template for the story type, then replaces each %NAME% placeholder with
	 * generated HTML. It runs on the UI thread after the download. On an IOException, the text
	 * built so far is returned, which may be empty.
	 */
	public String getStoryHTML(Story story) {
		String htmlStr = "";
		String byline;
		// The byline date is formatted with the localized pattern in the device time zone. Without
		// a publication date, the byline shows only the author.
		if(story.getPubDate() != null) {
			SimpleDateFormat dateFormater = new SimpleDateFormat(getString(R.string.byline_date_format));
	    	dateFormater.setTimeZone(TimeZone.getDefault());
	    	String pubDate = dateFormater.format(story.getPubDate());
			byline = getString(R.string.byline_by)+" "+story.getAuthor()+" | "+pubDate;
		} else
			byline = getString(R.string.byline_by)+" "+story.getAuthor();
			
		InputStream is;
		// Reviews use a separate template. It carries the rating, price, sentiment and specs
		// placeholders filled further down.
		if(story.getType().equals("reviews"))
	    	is = getResources().openRawResource(R.raw.review);
	    else
	    	is = getResources().openRawResource(R.raw.story);
		
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String str;
        
        try {
			// readLine drops line terminators, so the template lines are concatenated with no line
			// breaks between them.
			while ((str = br.readLine()) != null) {
				htmlStr += str;
			}
			
			is.close();
			br.close();
			
			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
        	// The font size defaults to 13 px when none has been saved. The style block is put in
        	// front of the story body at the end of this method.
        	int savedFontSize = prefs.getInt("CGAFontSize", 13);
        	int savedCountry = prefs.getInt("CGASelectedCountry", -1);
        	
			String extraStyle = "<style>\n"+
			"body{font-size:"+savedFontSize+"px;}"+
			"</style>\n";
			
			String adsCode;
        	// An ad tag from the feed wins. Otherwise the country's "adsCode" template is filled
        	// with the current time in whole seconds; for example, 1700000000123 ms becomes
        	// "1700000000".
        	if(story.getAdTag() != null && story.getAdTag().length() > 0)
        		adsCode = story.getAdTag();
        	else {
        		Calendar rightNow = Calendar.getInstance();
	    		String currentTimestamp = rightNow.getTimeInMillis()/1000+"";
	    		
	        	adsCode = String.format(AppConf.getAppConf(savedCountry).get("adsCode"), currentTimestamp);
        	}
        	
        	String adsHTML = "";
        	
        	// The ad code is used as the src of a script tag, so it must be a script URL. When it
        	// is empty, the ad placeholder is removed.
        	if(adsCode != null && adsCode.length() > 0) {
        		adsHTML += "<div class=\"ads\">";
				adsHTML += "<script language=\"javascript1.1\" src=\""+adsCode+"\"></script>";
				adsHTML += "</div>";
        	}
        	
        	// String.replace swaps every literal occurrence; it does not use regex matching.
        	htmlStr = htmlStr.replace("%ADS_UNIT%", adsHTML);
        	htmlStr = htmlStr.replace("%STORY_TITLE%", story.getTitle());
        	htmlStr = htmlStr.replace("%STORY_BYLINE%", byline);
        	
        	String[] imageGallery = story.getImageGallery();
        	String galleryHTML = "";
        	
        	if(imageGallery != null && imageGallery.length > 0) {
        		galleryHTML += "<section class=\"gallery\">";
        		galleryHTML += "<div class=\"river\">";
        		galleryHTML += "<article>";
        		galleryHTML += "<a href=\"imagegallery://view\">";
        		galleryHTML += "<figure>";
        		galleryHTML += "<div class=\"galleyView\" href=\"\">View Image Gallery</div>";
        		galleryHTML += "<img src=\""+imageGallery[0]+"\" width=\"300\" />";
        		galleryHTML += "</figure>";
        		galleryHTML += "</a>";
        		galleryHTML += "</article>";
        		galleryHTML += "</div>";
        		galleryHTML += "</section>";
        	} else {
        		galleryHTML = "";
        	}
        	
        	//Wrap the gallery in a container for news stories
        	if(story.getType().equals("news") && !galleryHTML.equals("")) {
        		galleryHTML = "<div class=\"gallery-container\">"+galleryHTML+"</div>";
        	}
        	
        	
        	htmlStr = htmlStr.replace("%STORY_GALLERY%", galleryHTML);
        	
        	String podcastHTML = "";
        		
        	//	Podcast
        	if(story.getPodcastURL() != null && story.getPodcastURL().length() > 0) {
        		podcastHTML += "<div class=\"river video-container\">";
        		podcastHTML += "<article>";	
        		podcastHTML += "<a href=\""+story.getPodcastURL()+"\">";
        		podcastHTML += "<figure>";
        		podcastHTML += "<div class=\"videoPlay\" href=\"\">Play Podcast</div>";
        		
        		if(story.getMainImage() != null && story.getMainImage().length() > 0)
        			podcastHTML += "<img src=\""+story.getMainImage()+"\" width=\"300\" />";
        		else
        			podcastHTML += "<img src=\""+story.getThumbnail()+"\" width=\"300\" />";
        		
        		podcastHTML += "</figure>";
        		podcastHTML += "</a>";
        		podcastHTML += "</article>";
        		podcastHTML += "</div>";
        	}
        	
        	htmlStr = htmlStr.replace("%STORY_PODCAST%", podcastHTML);        		
			
        	// Video Area
        	String[] videoURLs = story.getVideoURLs();
        	String videoHTML = "";
        	
        	if(videoURLs != null && videoURLs.length > 0 && !videoURLs[0].endsWith(".mov") && !videoURLs[0].endsWith(".flv")) {
        		videoHTML += "<div class=\"river video-container\">";
        		videoHTML += "<article>";	
        		videoHTML += "<a href=\""+videoURLs[0].replace("http://", "cbsivideo://")+"\">";
        		videoHTML += "<figure>";
        		videoHTML += "<div class=\"videoPlay\" href=\"\">Play Video</div>";
        		
        		// The video's own image comes first, then the main image. If neither exists, the
        		// figure has no picture.
        		String[] videoImages = story.getVideoImages();
        		if(videoImages != null && videoImages.length > 0)
        			videoHTML += "<img src=\""+videoImages[0]+"\" width=\"300\" />";
        		else if(story.getMainImage() != null)
        			videoHTML += "<img src=\""+story.getMainImage()+"\" width=\"300\" />";
        		
        		videoHTML += "</figure>";
        		videoHTML += "</a>";
        		videoHTML += "</article>";
        		videoHTML += "</div>";
        	}
        	
        	htmlStr = htmlStr.replace("%STORY_VIDEO%", videoHTML);
        	
			String mainImageHtml = "";
		
			// For country index 4 only, a main image is added, and only when the gallery, podcast
			// and video blocks are all empty.
			if (savedCountry == 4){ //CNET UK
			if(galleryHTML.equals("") && podcastHTML.equals("") && videoHTML.equals("")) {
				if(story.getMainImage() != null && story.getMainImage().length() > 0)
					mainImageHtml = "<div style=\"margin-bottom:15px;\"><img src=\""+story.getMainImage()+"\" width=\"300\" /></div>";
				else
					mainImageHtml = "";
			}
			} else {
				mainImageHtml = "";
			}		
						
						
			htmlStr = htmlStr.replace("%STORY_MAIN_IMAGE%", mainImageHtml);
 	
        	//Review
        	if(story.getType().equals("reviews")) {
        		htmlStr = htmlStr.replace("%STORY_SUMMARY%", story.getSummary());
        		
        		float productEditorRating;
        		float productUserRating;
        		if(story.getHasProductRating()) {
        			productEditorRating = story.getProductEditorRating();
            		productUserRating = story.getProductUserRating();
        		} else {
        			productEditorRating = 0.0f;
            		productUserRating = 0.0f;
        		}
        		
        		
        		// Ratings are on a 0-10 scale. The percentage is rating × 10, and the displayed
        		// value is halved to one decimal. For example, 7.5 gives a percentage of 75, and
        		// Math.round(37.5) = 38 gives a value of 3.8.
        		int editorRatingPercentage = (int)(productEditorRating*10);
        		int userRatingPercentage = (int)(productUserRating*10);
        		
        		float editorRatingValue = (float)Math.round((productEditorRating*10)/2) / 10;
        		float userRatingValue = (float)Math.round((productUserRating*10)/2) / 10;
        		
        		String editorRatingStr;
        		// Values up to 1, including 0, use the rating_value_1 string; larger values use
        		// rating_value_2.
        		if(editorRatingValue <= 1)
        			editorRatingStr = String.format(getString(R.string.rating_value_1), editorRatingValue);
        		else
        			editorRatingStr = String.format(getString(R.string.rating_value_2), editorRatingValue);
        		
        		String userRatingStr;
        		if(userRatingValue <= 1)
        			userRatingStr = String.format(getString(R.string.rating_value_1), userRatingValue);
        		else
        			userRatingStr = String.format(getString(R.string.rating_value_2), userRatingValue);
        		
        		// A value that rounds to 0, such as a missing rating or one under 0.1, shows the
        		// not-rated label.
        		if(editorRatingValue == 0)
        			htmlStr = htmlStr.replace("%EDITOR_NOT_RATED%", getString(R.string.rating_not_rated));
        		else
        			htmlStr = htmlStr.replace("%EDITOR_NOT_RATED%", "");
        		
        		if(userRatingValue == 0)
        			htmlStr = htmlStr.replace("%USER_NOT_RATED%", getString(R.string.rating_not_rated));
        		else
        			htmlStr = htmlStr.replace("%USER_NOT_RATED%", "");
        		
        		htmlStr = htmlStr.replace("%EDITOR_RATING_LABEL%", getString(R.string.editor_rating_label));
        		htmlStr = htmlStr.replace("%USER_RATING_LABEL%", getString(R.string.user_rating_label));
        		htmlStr = htmlStr.replace("%EDITOR_RATING_PERCENTAGE%", editorRatingPercentage+"");
        		htmlStr = htmlStr.replace("%USER_RATING_PERCENTAGE%", userRatingPercentage+"");
        		htmlStr = htmlStr.replace("%EDITOR_RATING_VALUE%", editorRatingStr);
        		htmlStr = htmlStr.replace("%USER_RATING_VALUE%", userRatingStr);
        		
        		
        		String productPriceHTML = "";
        		
        		if(story.getProductPrice() != null && story.getProductPrice().length() > 0)
        			productPriceHTML = "<p style=\"font-size:14px;\">"+getString(R.string.product_price_label)+": <span class=\"price\">"+story.getProductPrice()+"</span></p>";
        		
        		htmlStr = htmlStr.replace("%PRODUCT_PRICE%", productPriceHTML);
        		
        		String sentimentHTML = "";
        		
        		// Sentiment buttons appear unless the country index is 2 or 3. The stored vote key
        		// combines the country and product, for example "1_SENTIMENT_abc". The button
        		// already chosen gets a colour class.
        		if(story.getHasSentimentVote() && (savedCountry != 2) && (savedCountry != 3)) {
        			SharedPreferences sentimentPrefs = getSharedPreferences("CGASentimentVotes", MODE_PRIVATE);
        			String votedValue = sentimentPrefs.getString(savedCountry+"_SENTIMENT_"+story.getProductId(), "");
        			String ownVoted = "", wantVoted = "", noteVoted = "";
        			if(votedValue.compareTo("own-it") == 0)
        				ownVoted = "green";
        			else if(votedValue.compareTo("want-it") == 0)
        				wantVoted = "blue";
        			else if(votedValue.compareTo("not-for-me") == 0)
        				noteVoted = "red";
        			
        			sentimentHTML += "<p>";
        			// Each link encodes product id and vote type for the callback. The score span
        			// ids end in the vote type, and SubmitProductVoteAsync later passes that same
        			// type with the new count to updateSentimentVote.
        			sentimentHTML += "<a style=\"margin-bottom:10px;\" href=\"sentimenttracker://"+story.getProductId()+"/own-it\" id=\"sentimentLink-own-it\" class=\"button "+ownVoted+" flex\">"+getString(R.string.sentiment_own)+" <span class=\"score\" id=\"sentimentVal-own-it\">"+story.getProductOwn()+"</span></a>";
        			sentimentHTML += "<a style=\"margin-bottom:10px;\" href=\"sentimenttracker://"+story.getProductId()+"/want-it\" id=\"sentimentLink-want-it\" class=\"button "+wantVoted+" flex\">"+getString(R.string.sentiment_want)+" <span class=\"score\" id=\"sentimentVal-want-it\">"+story.getProductWant()+"</span></a>";
        			
        			// The not-for-me button is added only for country indexes 1 and 4.
        			if(savedCountry == 1 || savedCountry == 4)
        				sentimentHTML += "<a style=\"margin-bottom:10px;\" href=\"sentimenttracker://"+story.getProductId()+"/not-for-me\" id=\"sentimentLink-not-for-me\" class=\"button "+noteVoted+" flex\">"+getString(R.string.sentiment_no)+" <span class=\"score\" id=\"sentimentVal-not-for-me\">"+story.getProductNotForMe()+"</span></a>";
        			
        			
        			sentimentHTML += "</p>";
        		}
        		htmlStr = htmlStr.replace("%SENTIMENT_TRACKER%", sentimentHTML);
        		
        		String proConsHTML = "";
        		// length() is called directly, so Story must supply non-null pros, cons and specs
        		// for reviews.
        		if(story.getProductPros().length() > 0 || story.getProductCons().length() > 0) {
        			proConsHTML += "<table>";
        			proConsHTML += "<tbody>";
        			proConsHTML += "<tr>";
        			proConsHTML += "<th>"+getString(R.string.product_pros_label)+"</th>";
        			proConsHTML += "<td>"+story.getProductPros()+"</td>";
        			proConsHTML += "</tr>";
        			proConsHTML += "<tr>";
        			proConsHTML += "<th>"+getString(R.string.product_cons_label)+"</th>";
        			proConsHTML += "<td>"+story.getProductCons()+"</td>";
        			proConsHTML += "</tr>";
        			proConsHTML += "</tbody>";
        			proConsHTML += "</table>";
        		}
        		htmlStr = htmlStr.replace("%PRODUCT_PROS_CONS%", proConsHTML);
        		
        		String specsHTML = "";
        		if(story.getProductSpecs().length() > 0) {
        			specsHTML += "<div class=\"column-4\">";
        			specsHTML += "<h2>"+getString(R.string.product_specs_label)+"</h2>";
        			specsHTML += story.getProductSpecs();
        			specsHTML += "</div>";
        		}
        		htmlStr = htmlStr.replace("%PRODUCT_SPECS%", specsHTML);
        		
        		String awardsHTML = "";
        		
        		// The editor's-choice value is used both as the time element's datetime attribute
        		// and as its text.
        		if(story.isEditorChoice()) {
        			awardsHTML += "<a class=\"badge edChoice alignright\" href=\"#\">";
	        		awardsHTML += "<time datetime=\""+story.getProductEditorChoice()+"\">"+story.getProductEditorChoice()+"</time>";
	        		awardsHTML += "</a>";	
        		}
        		
        		htmlStr = htmlStr.replace("%PRODUCT_AWARDS%", awardsHTML);
        	}
        	
        	
        	String[] relatedStoryIds = story.getRelatedStoryIds();
        	String[] relatedStoryTitles = story.getRelatedStoryTitles();
        	String relatedStoriesHTML = "";
        	
        	if(relatedStoryIds != null && relatedStoryIds.length > 0) {
        		relatedStoriesHTML += "<div class=\"column-4\">";
        		relatedStoriesHTML += "<h2>"+getString(R.string.story_related)+"</h2>";
        		relatedStoriesHTML += "<ul class=\"list highlight\">";
        		
        		for(int i=0; i<relatedStoryIds.length; i++)
	        		if(relatedStoryTitles[i] != null) {
	        			relatedStoriesHTML += "<li>";
	        			relatedStoriesHTML += "<a href=\"related-story://"+relatedStoryIds[i]+"\">"+relatedStoryTitles[i]+"</a>";
	        			relatedStoriesHTML += "</li>";
	        		}
        		
        		relatedStoriesHTML += "</ul>";
        		relatedStoriesHTML += "</div>";
        	}
        	
        	htmlStr = htmlStr.replace("%RELATED_STORIES%", relatedStoriesHTML);
        	
        	// The body is inserted last, so placeholder-like text inside the story is not replaced
        	// by the calls above. HTML4 entities are unescaped; for example, "&lt;p&gt;" becomes
        	// "<p>". The font-size style is placed in front of the body.
        	htmlStr = htmlStr.replace("%STORY_CONTENT%", extraStyle+StringEscapeUtils.unescapeHtml4(story.getContent()));
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return htmlStr;
	}
	
	/**
	 * Shows or hides adsBanner with a 200 ms fade. It also attaches or detaches this activity as
	 * adView's listener, so a hidden banner stops receiving ad callbacks.
	 */
	public void toggleAds(boolean visibility) {
		isBannerVisible = visibility;
		
		adView.setAdListener(visibility ? this : null);
		
		Animation animation;
		
		if(visibility) {
			animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(200);
		} else {
			animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(200);
		}
		
		adsBanner.setAnimation(animation);
		adsBanner.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	  
	@Override
	public void onDismissScreen(Ad ad) {}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Compares by identity, so only failures from adView hide the banner.
		if(ad == adView)
			adsBanner.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad ad) {}

	@Override
	public void onPresentScreen(Ad ad) {}

	@Override
	public void onReceiveAd(Ad ad) {
		// A received ad makes the banner visible only while toggleAds has not hidden it.
		if(isBannerVisible == true) {
			if(ad == adView)
				adsBanner.setVisibility(View.VISIBLE);
			
			Log.d("CNET", "Test: ");
		}
	}
	
	// Forward key events to the SAS banner
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
	     // The banner sees every key-up, and the return value always comes from the default
	     // Activity handling.
	     mBannerView.handleKeyUpEvent(keyCode, event);
	 
	     return super.onKeyUp(keyCode,event);

	 }
	
	/**
	 * Intercepts every navigation in the story page. shouldOverrideUrlLoading always returns true,
	 * so the WebView never loads a link itself. Page start and finish toggle the progress bar, and
	 * page finish also starts the comment count fetch.
	 */
	private class WebViewCallback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent i;
			
			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
        	int savedCountry = prefs.getInt("CGASelectedCountry", -1);
			
			Pattern pattern;
			// Chooses the article-URL pattern for the saved country. Any other index uses the same
			// pattern as country 4. Group 1 captures the last run of 8 digits (9 for country 2)
			// before ".htm" or a trailing slash. Because the leading .+ is greedy, a path ending
			// in 123456789.htm under an 8-digit pattern yields 23456789.
			switch (savedCountry) {
				case 1:
					pattern= Pattern.compile(".+asia.cnet.com/.+([0-9]{8}).htm$", Pattern.CASE_INSENSITIVE);
					break;
				case 2:
					pattern= Pattern.compile(".+cnet.com.au/.+([0-9]{9}).htm$", Pattern.CASE_INSENSITIVE);
					break;
				case 3:
					pattern= Pattern.compile(".+cnetfrance.fr/.+/[^/]*([0-9]{8}).htm$", Pattern.CASE_INSENSITIVE);
					break;
				case 4:
					pattern= Pattern.compile(".+cnet.co.uk/.+/[^/]*([0-9]{8})/?$", Pattern.CASE_INSENSITIVE);
					break;
				default:
					pattern= Pattern.compile(".+cnet.co.uk/.+/[^/]*([0-9]{8})/?$", Pattern.CASE_INSENSITIVE);
					break;
				
			}
			
			Matcher m = pattern.matcher(url);
			
			boolean result = m.find();
			
			// Opens the linked article in a new StoryActivity with no id list, so that screen
			// hides navigation and shows the back button.
			if(result) {
				String sId = m.group(1);
				
				i = new Intent(StoryActivity.this, StoryActivity.class);
				Bundle extras = new Bundle();
				extras.putString("selectedStoryId", sId);
				extras.putString("selectedStoryChannel", "inline link");
				i.putExtras(extras);
				startActivity(i);
			} else if(url.startsWith("cbsivideo://")) {
				// Track Tag		
				if (attag !=null) {
					ATParams atp = new ATParams();
				ATParams.clicType myClic = ATParams.clicType.valueOf("action");
				atp.xt_click("1", "video::cbsivideo", myClic);
				}
								
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.parse(url.replace("cbsivideo://", "http://")), "video/*");
				startActivity(intent);  
			} else if(url.endsWith(".mp4")) {
				//Tracking
				if (attag !=null) {
					ATParams atp = new ATParams();
					ATParams.clicType myClic = ATParams.clicType.valueOf("action");
					atp.xt_click("1", "video::mp4", myClic);
			}
							
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				startActivity(intent);
			} else if(url.endsWith(".m4v")) {
				//Tracking
				if (attag !=null) {
					ATParams atp = new ATParams();
					ATParams.clicType myClic = ATParams.clicType.valueOf("action");
					atp.xt_click("1", "video::m4v", myClic);
			}
							
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.parse(url), "video/m4v");
				startActivity(intent);
			} else if(url.endsWith(".mp3")) {
				// Only this branch and the YouTube branch catch a missing player; they show a
				// toast instead.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW); 
					intent.setDataAndType(Uri.parse(url), "audio/*");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), getString(R.string.error_podcast), Toast.LENGTH_SHORT).show();
				}
			} else if(url.endsWith(".mov")) {
				// .mov links are ignored
			} else if(url.endsWith(".3gp")) {
				//Tracking
				if (attag !=null) {
					ATParams atp = new ATParams();
					ATParams.clicType myClic = ATParams.clicType.valueOf("action");
					atp.xt_click("1", "video::.3gp", myClic);
			}
							
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setDataAndType(Uri.parse(url), "video/*");
				startActivity(intent);
			} else if(url.startsWith("imagegallery://")) {
				if(selectedStory != null) {
					i = new Intent(StoryActivity.this, StoryGalleryActivity.class);
					Bundle extras = new Bundle();
					extras.putStringArray("imageURLs", selectedStory.getImageGallery());
					extras.putStringArray("imageCaptions", selectedStory.getImageCaptions());
					i.putExtras(extras);
					startActivity(i);
				}
			} else if(url.startsWith("sentimenttracker://")) {
				String voteInfoStr = url.replace("sentimenttracker://", "");
				
				String[] voteInfo = voteInfoStr.split("/");
				
				if(voteInfo != null && voteInfo.length == 2) {
					String productId = voteInfo[0];
					String voteValue = voteInfo[1];
					
					String sentimentTracker = AppConf.getAppConf(savedCountry).get("sentimentTracker");
					
					SharedPreferences sentimentPrefs = getSharedPreferences("CGASentimentVotes", MODE_PRIVATE);
        			String votedValue = sentimentPrefs.getString(savedCountry+"_SENTIMENT_"+productId, "");
        			
        			// A vote is sent only when the country has a tracker URL and no vote is stored
        			// yet for this country and product. The vote is stored only after the server
        			// reports success.
        			if(sentimentTracker.length() > 0 && votedValue.length() == 0) {
        				SubmitProductVoteAsync task = new SubmitProductVoteAsync();
        				task.execute(voteValue, productId);
        			}
				}
			} else if(url.startsWith("related-story://")) {
				String relatedStoryId = url.replace("related-story://", "");
				i = new Intent(StoryActivity.this, StoryActivity.class);
				Bundle extras = new Bundle();
				extras.putString("selectedStoryId", relatedStoryId);
				extras.putString("selectedStoryChannel", "related story");
				i.putExtras(extras);
				startActivity(i);
			} else if(url.startsWith("http://www.youtube.com")) {
				try {
					String video_id = url.replace("http://www.youtube.com/v/", "");
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube://"+video_id));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), getString(R.string.error_youtube), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any other link opens in the in-app browser.
				i = new Intent(StoryActivity.this, InAppBrowserActivity.class);
				Bundle extras = new Bundle();
				extras.putString("urlStr", url);
				
				i.putExtras(extras);
				
				startActivity(i);
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			storyProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Shows the counter as position over total. For example, index 2 of 10 displays
			// "3/10".
			storyProgressBar.setVisibility(View.INVISIBLE);
			view.setVisibility(View.VISIBLE);
			
			if(storyIdList != null && storyIdList.length > 0)
				if(selectedStoryIndex >= 0) {
					textStoryCount.setVisibility(View.VISIBLE);
					textStoryCount.setText((selectedStoryIndex+1) + "/" +storyIdList.length);
				}
			
			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
			int savedCountry = prefs.getInt("CGASelectedCountry", -1);
			
			// Requests the comment count each time a page finishes, using the country's
			// "feedCommentCount" template filled with selectedStoryId. An empty template skips the
			// request.
			String commentCountURL = AppConf.getAppConf(savedCountry).get("feedCommentCount");
			
			if(selectedStoryId != null && commentCountURL != null && commentCountURL.length() > 0) {
				DownloadCommentCountAsync commentCountTask = new DownloadCommentCountAsync();
	        	commentCountTask.execute(String.format(commentCountURL, selectedStoryId));
			}
		}
	}
	
	/**
	 * Fetches the comment count as JSON and shows it on the comment button. A missing field or a
	 * failed request yields an empty string, never null.
	 */
	private class DownloadCommentCountAsync extends AsyncTask<String, Integer, String> {
		public DownloadCommentCountAsync() {}
		
		@Override
		protected String doInBackground(String... urls) {
			JSONObject jsonObj = RestJSONClient.get(urls[0]);			
			String commentCount = "";
			
			if(jsonObj != null) {
				try {
					commentCount = jsonObj.getString("comment_count");
				} catch (JSONException e) {}
			}
			
			return commentCount;
		}
		
		@Override
        protected void onPreExecute() {
			btnStoryComment.setText("");
			commentCountProgressBar.setVisibility(android.view.View.VISIBLE);
        }
		
		@Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected void onPostExecute(String result) {
        	commentCountProgressBar.setVisibility(android.view.View.INVISIBLE);
        	
        	if(result != null) {
        		// Pads on the left to four characters. For example, "7" becomes "   7", "" becomes
        		// four spaces, and "1234" is left as it is.
        		if(result.length() < 4) {
        			// add filling spaces
        			for(int i=result.length(); i<4; i++)
        				result = " " + result;
        		}
        		
        		btnStoryComment.setText(result);
        	}
        }
	}
	
	/**
	 * Downloads and parses the story feed off the UI thread. The response field carries the HTTP
	 * status to onPostExecute so it can choose which error to show.
	 */
	private class DownloadStoryAsync extends AsyncTask<URL, Integer, Story> {
		int response;
		
		public DownloadStoryAsync() {}
		
		@Override
		protected Story doInBackground(URL... urls) {
			Story aStory = null;
			// -1 means no HTTP status was received. onPostExecute then shows the network error.
			response = -1;
			
			try {
				URLConnection conn = urls[0].openConnection();
				
				// Only HTTP connections are read; any other connection leaves the story null.
				if(conn instanceof HttpURLConnection) {
					HttpURLConnection httpConn = (HttpURLConnection)conn;
					httpConn.setAllowUserInteraction(false);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					
					// Make the request
					httpConn.connect();

					response = httpConn.getResponseCode(); 
					if (response == HttpURLConnection.HTTP_OK) {
						InputStream in = httpConn.getInputStream();
						
						Document doc = null;
				    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				    	DocumentBuilder docBuilder;
						// If parsing fails, doc stays null. The normalize call below then throws,
						// and the outer catch turns that into a null story.
						try {
							docBuilder = dbf.newDocumentBuilder(); 
					    	doc = docBuilder.parse (in);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						in.close();
						
						// normalize text representation
						doc.getDocumentElement().normalize();
						// Only the first item element is used. A feed with no items leaves the
						// story null, and the user sees the story error.
						NodeList itemNodes = doc.getElementsByTagName("item");
						int storyCount = itemNodes.getLength();
						if(storyCount > 0) {
							Node itemNode = itemNodes.item(0);
							if (itemNode.getNodeType() == Node.ELEMENT_NODE)
								aStory = new Story(itemNode, feedDateFormater);
						}
					}
				}
			} catch (Exception e) {}
			
			return aStory;
		}
		    
		@Override
	    protected void onPreExecute() {
			// Hides the page and disables every action until the story arrives, so no button acts
			// on a stale selectedStory.
			storyProgressBar.setVisibility(android.view.View.VISIBLE);
			
			storyWebView.setVisibility(android.view.View.INVISIBLE);
			btnStoryPrev.setEnabled(false);
			btnStoryNext.setEnabled(false);
			btnStoryComment.setEnabled(false);
			btnStoryShare.setEnabled(false);
			
			btnStoryComment.setText("");
			textStoryCount.setText("");
			textStoryCount.setVisibility(android.view.View.INVISIBLE);
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {}

	    @Override
	    protected void onPostExecute(Story result) {
	    	// Recomputes navigation from the index. For example, index 0 of 3 disables Previous
	    	// and enables Next. Without a list, both stay disabled.
	    	btnStoryPrev.setEnabled(selectedStoryIndex > 0);
			btnStoryNext.setEnabled(storyIdList != null && selectedStoryIndex < storyIdList.length-1);
			btnStoryComment.setEnabled(true);
			btnStoryShare.setEnabled(true);
			
			if(result != null) {	          	
				// Sends a page tag of the form "story::<channel in lower case>::<title>".
				if (attag !=null) {
					final SharedPreferences prefs = getSharedPreferences ("CGASettings", MODE_PRIVATE);
		        	int savedCountry = prefs.getInt("CGASelectedCountry", -1);
					
					AppConf.COUNTRYCODE_LIST[savedCountry-1].toLowerCase();
					
					ATParams atp = new ATParams();
					atp.setPage("story::"+selectedStoryChannel.toLowerCase()+"::"+result.getTitle());
					atp.xt_sendTag();
				}
				
				// Load Story
				selectedStory = result;
				showStory(selectedStory);
			} else {
				storyProgressBar.setVisibility(android.view.View.INVISIBLE);
				
				selectedStory = null;
				
				// An HTTP 200 response with no parsed story shows the story error; any other
				// outcome shows the network error.
				if(response == HttpURLConnection.HTTP_OK)
					Toast.makeText(getBaseContext(), getString(R.string.error_story), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	/**
	 * Posts a product vote. params[0] is the vote type and params[1] is the product id. Both are
	 * kept in fields so that onPostExecute can update the count and record the vote.
	 */
	private class SubmitProductVoteAsync extends AsyncTask<String, Integer, String> {
		private String productId;
		private String voteType;
		
		@Override
		protected String doInBackground(String... params) {
			voteType = params[0];
			productId = params[1];
			
			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
			int savedCountry = prefs.getInt("CGASelectedCountry", -1);
			String urlStr = AppConf.getAppConf(savedCountry).get("sentimentTracker");
			
			// Form body, for example "sentiment_type=own-it&product_id=abc", posted to the
			// country's tracker URL.
			String postParams = "sentiment_type="+voteType+"&product_id="+productId;
			
			JSONObject jsonObj = RestJSONClient.post(urlStr, postParams);
			// Stays "false" when the request fails or the reply has no result field, and that
			// leads to the error toast.
			String result = "false";
			
			if(jsonObj != null) {
				try {
					result = jsonObj.getString("result");
				} catch (JSONException e) {}
			}
			
			return result;
		}
		
		@Override
	    protected void onPreExecute() {
			storyProgressBar.setVisibility(android.view.View.VISIBLE);
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {}

	    @Override
	    protected void onPostExecute(String result) {
	    	storyProgressBar.setVisibility(android.view.View.INVISIBLE);
	    	
	    	// Only the exact string "true" counts as success. Any type other than own-it or
	    	// want-it increments the not-for-me count.
	    	if(result != null && result.compareTo("true") == 0) {
	    		if(selectedStory != null) {
	    			int voteCount;
	    			
	    			if(voteType.compareTo("own-it") == 0) {
	    				voteCount = selectedStory.getProductOwn()+1;
	    				selectedStory.setProductOwn(voteCount);
	    			} else if(voteType.compareTo("want-it") == 0) {
	    				voteCount = selectedStory.getProductWant()+1;
	    				selectedStory.setProductWant(voteCount);
	    			} else {
	    				voteCount = selectedStory.getProductNotForMe()+1;
	    				selectedStory.setProductNotForMe(voteCount);
	    			}
	    			
	    			if (attag !=null) {
						ATParams atp = new ATParams();
					ATParams.clicType myClic = ATParams.clicType.valueOf("action");
						atp.xt_click("1", selectedStory.getTitle()+"::"+voteType, myClic);
				}
					
					
	    			// Updates the score in the page without reloading it, for example
	    			// javascript:updateSentimentVote('own-it', '42').
	    			String javaScriptCmd = "javascript:updateSentimentVote('"+voteType+"', '"+voteCount+"')";
	    			
	    			storyWebView.loadUrl(javaScriptCmd);
	    			
	    			SharedPreferences prefs = getSharedPreferences("CGASettings", MODE_PRIVATE);
					int savedCountry = prefs.getInt("CGASelectedCountry", -1);
	    			
	    			// Storing the vote under country and product makes later taps on the same
	    			// product skip the request and highlights the chosen button when the page is
	    			// rebuilt.
	    			SharedPreferences.Editor prefEditor = getSharedPreferences("CGASentimentVotes", MODE_PRIVATE).edit();
	    			prefEditor.putString(savedCountry+"_SENTIMENT_"+productId, voteType);
	    			prefEditor.commit();
	    		}
	    	} else {
	    		// Any reply other than "true" shows the vote error, and nothing is stored.
	    		Toast.makeText(getBaseContext(), getString(R.string.product_vote_error), Toast.LENGTH_SHORT).show();
	    	}
	    }
	}
}
