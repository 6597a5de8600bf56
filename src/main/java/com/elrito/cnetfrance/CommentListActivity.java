/*
 * Shows the comments or user reviews for one story, read from an XML feed whose URL template comes
 * from per-country configuration. onCreate takes storyId and commentType from the intent extras
 * and the country from shared preferences, sets up the header, an optional load-more footer and
 * the back button, then calls getFeedContent(0). getFeedContent builds the URL and starts
 * DownloadCommentAsync, which turns each item element into a Comment off the UI thread; its
 * onPostExecute either replaces or extends commentList and its adapter. CommentListAdapter draws
 * each Comment row with a relative date, body, sentiment, star rating, pros and cons. The
 * load-more handler and the task share commentList, commentListAdapter and btnCommentLoadMore, and
 * the list size serves as the paging offset.
 */
package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommentListActivity extends Activity {

	/**
	 * Comments shown so far, across pages; it is assigned by the first non-empty result, and its
	 * size is the offset sent for the next page.
	 */
	private ArrayList<Comment> commentList;
	private ListView commentListView;
	private CommentListAdapter commentListAdapter;
	private ProgressBar commentProgressBar;
	private Button btnCommentLoadMore;
	private Button btnTopCommentBack;
	private String storyId;
	/**
	 * When this is "reviews", the header text, the empty-list message and the bold body label all
	 * change.
	 */
	private String commentType;
	
	/**
	 * Parses the feed's pubDate values and is handed to every Comment constructor; Locale.ENGLISH
	 * lets English day and month names parse whatever the device locale is.
	 */
	protected final SimpleDateFormat feedDateFormater = new SimpleDateFormat(
		      "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comment_list);
		
		// Without extras no views are wired and no feed is loaded; only the error toast is shown.
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null)
		{
		    storyId = extras.getString("storyId");
		    commentType = extras.getString("commentType");
		    
			// Get country from shared settings
		    SharedPreferences settings = getSharedPreferences("CGASettings", MODE_PRIVATE);
		    // -1 means no country is saved; both here and in getFeedContent, loading happens only
		    // for values above 0.
		    int savedCountry = settings.getInt("CGASelectedCountry", -1);
			
		    // Setup components
			commentListView = (ListView)findViewById(R.id.commentListView);
			commentProgressBar = (ProgressBar)findViewById(R.id.commentProgressBar);
			
			// Setup the header
			if(commentListView.getHeaderViewsCount()==0)
			{
				LinearLayout commentHeader = new LinearLayout(getBaseContext());
				LayoutInflater inflater = (LayoutInflater)
		                getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.comment_header, commentHeader, true);
				commentListView.addHeaderView(commentHeader);
				
				if(commentType.equals("reviews"))
				{
					TextView commentHeaderText = (TextView)commentHeader.findViewById(R.id.commentListHeader);
					commentHeaderText.setText(getString(R.string.comment_user_reviews));
				}
			}
			
			// Initialize footer
			if(commentListView.getFooterViewsCount()==0 &&
			  (savedCountry==4 || savedCountry==2))
			{
				LinearLayout commentFooter = new LinearLayout(getBaseContext());
				
				LayoutInflater inflater = (LayoutInflater)
		                getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.comment_footer, commentFooter, true);
				
				commentListView.addFooterView(commentFooter);
				btnCommentLoadMore = (Button)findViewById(R.id.btnCommentLoadMore);
				btnCommentLoadMore.setOnClickListener(new View.OnClickListener() {
					@Override
        			public void onClick(View v) {
						// Load more comment
						if(commentList.size()>0)
						{
							// The offset is the current list size: after one full page of 20, the
							// next request skips 20.
							getFeedContent(commentList.size());
						}
					}
				});
			}
			
			// Setup back button
	        btnTopCommentBack = (Button)findViewById(R.id.btnTopCommentBack);
	        btnTopCommentBack.setOnClickListener(new View.OnClickListener() {
				@Override
    			public void onClick(View v) {
					CommentListActivity.this.finish();
				}
			});
	        
	        if(savedCountry > 0)
			{
				getFeedContent(0);
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.error_story), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * skip is the number of comments already listed; 0 means a first load that replaces the list.
	 */
	private void getFeedContent(int skip)
	{
		// Get country from shared settings
	    SharedPreferences settings = getSharedPreferences("CGASettings", MODE_PRIVATE);
	    int savedCountry = settings.getInt("CGASelectedCountry", -1);
	    try {
		    if(savedCountry > 0)
		    {
		    	String urlStr;
		    	// The paged template takes three arguments (page size 20, offset, story id); the
		    	// other countries' template takes only the story id, so skip has no effect there.
		    	if(savedCountry==4 ||
		           savedCountry==2 )
		    	{
		    		// Paged feed: page size, offset and story id
		    		urlStr = String.format(
		    				 AppConf.getAppConf(savedCountry).get("feedComment"),
		    				 20, skip, storyId);
		    	}
		    	else
		    	{
		    		urlStr = String.format(
			    			AppConf.getAppConf(savedCountry).get("feedComment"),
			    			storyId);
		    	}
		    	// On a MalformedURLException the trace is printed, no task starts and the screen
		    	// stays unchanged.
		    	new DownloadCommentAsync(skip).execute(new URL(urlStr));
		    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Download the comment in an asynchronous task.
	 */
	private class DownloadCommentAsync extends AsyncTask<URL, Integer, Comment[]> {
		/**
		 * Kept so that onPreExecute and onPostExecute can tell a first load from an appended page.
		 */
		private int skip;
		/**
		 * HTTP status, or -1 if no status was read; onPostExecute uses it to tell an empty feed
		 * from a network failure.
		 */
		private int response;
		
		public DownloadCommentAsync(int skip) {
			this.skip = skip;
		}
		
		@Override
		protected Comment[] doInBackground(URL... urls) {
			// Null is returned for a non-HTTP URL, a non-200 status, a feed without items, or any
			// exception, which the outer catch swallows.
			Comment[] resultList = null;
			response = -1;

			try {
				URLConnection conn = urls[0].openConnection();
				if (!(conn instanceof HttpURLConnection)) {
					return resultList;
				}
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {

					InputStream in = httpConn.getInputStream();
					Document doc = null;

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// External entity loading is turned off; a parser that lacks these features is
					// still used, just without the settings.
					try {
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// Parser does not support these features
					}

					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						doc = db.parse(in);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					in.close();
					doc.getDocumentElement().normalize();

					NodeList itemNodes = doc.getElementsByTagName("item");
					int commentCount = itemNodes.getLength();
					if (commentCount > 0) {
						// One slot per item element, filled in document order.
						resultList = new Comment[commentCount];
						for (int i = 0; i < resultList.length; i++) {
							Node itemNode = itemNodes.item(i);
							if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
								Comment commentItem = new Comment(itemNode, feedDateFormater);
								resultList[i] = commentItem;
							}
						}
					}
				}
			} catch (Exception e) {
			}

			return resultList;
		}

		@Override
		protected void onPreExecute() {
			
			// A first load hides the list while it fetches; later pages keep the current rows on
			// screen.
			if(skip==0)
			{
				commentListView.setVisibility(View.INVISIBLE);
			}
			commentProgressBar.setVisibility(View.VISIBLE);
			
			if(btnCommentLoadMore!=null)
			{
				btnCommentLoadMore.setEnabled(false);
			}
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Comment[] result) {
			commentProgressBar.setVisibility(View.INVISIBLE);
			
			if(btnCommentLoadMore!=null)
			{
				// The button is re-enabled first and may be disabled again just below.
				btnCommentLoadMore.setEnabled(true);
			}
			
			if (result!=null && result.length>0) {
				
				// Disable load more button if we got less than 20 items
				if (result.length<20 && btnCommentLoadMore!=null) {
					btnCommentLoadMore.setEnabled(false);
					btnCommentLoadMore.setVisibility(View.INVISIBLE);
				}
				
				// Setup adapter and display comment
				if(skip>0 && commentListAdapter!=null)
				{
					for (int j = 0; j < result.length; j++) {
						commentList.add(result[j]);
					}
					commentListAdapter.notifyDataSetChanged();
				}
				else
				{
					commentList = new ArrayList<Comment>();
					for (int j = 0; j < result.length; j++) {
						commentList.add(result[j]);
					}
					commentListAdapter = new CommentListAdapter(CommentListActivity.this, R.layout.comment_row, commentList);
	
					commentListView.setAdapter(commentListAdapter);
				}
				commentListView.setVisibility(View.VISIBLE);
				
			} else {
				
				// Disable load more button
				if(btnCommentLoadMore!=null)
				{
					btnCommentLoadMore.setEnabled(false);
					btnCommentLoadMore.setVisibility(View.INVISIBLE);
				}
				
				// An empty result with HTTP 200 means the feed simply has no items; any other
				// status, including -1, falls through to the error toast.
				if(response==HttpURLConnection.HTTP_OK)
				{
					if(skip==0)
					{
						// No comment
						Comment dummyComment = new Comment();
						// The empty id marks a placeholder: getView skips author and date for it,
						// and only its content shows. It is kept out of commentList.
						dummyComment.setId("");
						if(commentType.equals("reviews"))
						{
							dummyComment.setContent(getString(R.string.comment_reviews_empty));
						}
						else
						{
							dummyComment.setContent(getString(R.string.comment_empty));
						}
						
						ArrayList<Comment> dummyCommentList = new ArrayList<Comment>();
						dummyCommentList.add(dummyComment);
						CommentListAdapter dummyCommentListAdapter =
								new CommentListAdapter(CommentListActivity.this,
								R.layout.comment_row, dummyCommentList);
						commentListView.setAdapter(dummyCommentListAdapter);
						commentListView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// Display error
					Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
	private class CommentListAdapter extends ArrayAdapter<Comment> {

		private LayoutInflater mInflater;

		public CommentListAdapter(Context context, int resource,
				ArrayList<Comment> items) {
			super(context, resource, items);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Rows are recycled through convertView, so each optional field below is set explicitly to
		 * VISIBLE or GONE rather than left from a prior item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Comment item = getItem(position);
			
			// Load rows
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_row, null);
			}
			
			// Set row content
			if(item.getId().length()>0)
			{
				String formatedStr = "";
				if (item.getPubDate()!=null) {
					Calendar calendar1 = Calendar.getInstance();
					Calendar rightNow = Calendar.getInstance();
						
					calendar1.setTime(item.getPubDate());
					// Whole minutes elapsed, truncated. For example, 90 minutes gives the one-hour
					// text, 300 minutes gives 5 hours through the hours text, and 13 hours falls
					// through to the absolute date pattern.
					long diffInMinutes = (rightNow.getTimeInMillis() - calendar1.getTimeInMillis()) / (60 * 1000);
					long diffInHours;
					
					if (diffInMinutes < 2) {
						// Less than 2 minutes
						formatedStr = getString(R.string.formated_date_one_mintue_ago);
					} else if(diffInMinutes<60)
					{
						formatedStr = String.format(getString(R.string.formated_date_x_mintues_ago), diffInMinutes);
					} else if(diffInMinutes<120)
					{
						// Less than 2 hours
						formatedStr = getString(R.string.formated_date_one_hour_ago);
					} else {
						// Whole hours, truncated, so up to 12h59m still reads as 12 hours.
						diffInHours = (rightNow.getTimeInMillis() - calendar1.getTimeInMillis()) / (60 * 60 * 1000);
						if (diffInHours<=12)
						{
							// Up to 12 hours
							formatedStr = String.format(getString(R.string.formated_date_x_hours_ago), diffInHours);
						} else {
							// Format date with the resource pattern
							SimpleDateFormat dateFormater = new SimpleDateFormat(getString(R.string.comment_date_format));
							// Times are shown in the device's time zone.
							dateFormater.setTimeZone(TimeZone.getDefault());
							formatedStr = dateFormater.format(item.getPubDate());
						}
					}
				}
				
				TextView authorText = (TextView) convertView.findViewById(R.id.discoveryCommentAuthor);
				authorText.setText(item.getAuthor());
				
				TextView bylineText = (TextView) convertView.findViewById(R.id.discoveryCommentByline);
				bylineText.setText(" - " + formatedStr);
			}
			
			TextView bodyText = (TextView) convertView.findViewById(R.id.discoveryCommentBody);
			// HTML entities are unescaped first, then literal two-character backslash-n sequences
			// are removed.
			String commentBodyText = StringEscapeUtils.unescapeHtml4(item.getContent());
			
			commentBodyText = commentBodyText.replace("\\n", "");
			// Only real review rows get the bold label prefix; the combined string is parsed as
			// HTML.
			if(commentType.equals("reviews") && item.getId().length()>0)
			{
				bodyText.setText(
					Html.fromHtml("<b>" +
							getString(R.string.comment_body_label) +
						  ":</b> " + commentBodyText),
						TextView.BufferType.SPANNABLE);
			}
			else
			{
				bodyText.setText(commentBodyText);
			}
			
			// Comment Sentiment
			TextView discoveryCommentSentiment = (TextView) convertView.findViewById(R.id.discoveryCommentSentiment);
			if(item.getReviewSentiment()!=null && item.getReviewSentiment().length()>0)
			{
				discoveryCommentSentiment.setVisibility(View.VISIBLE);
				discoveryCommentSentiment.setText(item.getReviewSentiment());
				
				// Select color
				if(item.getReviewSentiment().equals("I own it"))
				{
					discoveryCommentSentiment.setTextColor(Color.parseColor("#009900"));
				}
				else if(item.getReviewSentiment().equals("I want it"))
				{
					discoveryCommentSentiment.setTextColor(Color.parseColor("#488cd6"));
				}
				else
				{
					discoveryCommentSentiment.setTextColor(Color.parseColor("#7a0300"));
				}
			}
			else
			{
				// Hide the sentiment field
				discoveryCommentSentiment.setVisibility(View.GONE);
			}
			
			// Rating star
			RelativeLayout discoveryCommentRatingBG = (RelativeLayout)convertView.findViewById(R.id.discoveryCommentRatingBG);
			LinearLayout discoveryCommentRating = (LinearLayout)convertView.findViewById(R.id.discoveryCommentRating);
			// A negative rating hides both star layers.
			if(item.getReviewUserRating()>=0.0f)
			{
				discoveryCommentRating.setVisibility(View.VISIBLE);
				discoveryCommentRatingBG.setVisibility(View.VISIBLE);
				
				// Set width background
				// Count stars
				int fPixels = (int) (getResources().getDisplayMetrics().density * item.getReviewUserRating()*16.0f + 0.5f);
				discoveryCommentRating.setLayoutParams(
						new RelativeLayout.LayoutParams(fPixels, (int)(getResources().getDisplayMetrics().density * 16f)));
				
				BitmapDrawable drawableRatingBG = (BitmapDrawable) discoveryCommentRatingBG.getBackground();
				// Both backgrounds repeat horizontally, so the star bitmap tiles across whatever
				// width each layout has.
				drawableRatingBG.setTileModeX(Shader.TileMode.REPEAT);
				BitmapDrawable drawableRating = (BitmapDrawable) discoveryCommentRating.getBackground();
				drawableRating.setTileModeX(Shader.TileMode.REPEAT);
			}
			else
			{
				// Hide the stars
				discoveryCommentRating.setVisibility(View.GONE);
				discoveryCommentRatingBG.setVisibility(View.GONE);
			}
			
			// Hide rating container if it is empty
			LinearLayout discoveryCommentRatingContainer = (LinearLayout)convertView.findViewById(R.id.discoveryCommentRatingContainer);
			// The container is hidden only when both sentiment and stars are gone.
			if(discoveryCommentSentiment.getVisibility()==View.GONE &&
			   discoveryCommentRating.getVisibility()==View.GONE)
			{
				discoveryCommentRatingContainer.setVisibility(View.GONE);
			}
			else
			{
				discoveryCommentRatingContainer.setVisibility(View.VISIBLE);
			}
			
			// PROs list
			TextView discoveryCommentPros = (TextView) convertView.findViewById(R.id.discoveryCommentPros);
			if(item.getReviewPros()!=null && item.getReviewPros().length()>0)
			{
				discoveryCommentPros.setVisibility(View.VISIBLE);
				
				// The pros text is placed after a bold label and the whole string is parsed as
				// HTML.
				String proHTML = "<b>" +
								 getString(R.string.comment_pros_label) +
								 ":</b> " + item.getReviewPros();
				discoveryCommentPros.setText(
					Html.fromHtml(
						proHTML), TextView.BufferType.SPANNABLE);
			}
			else
			{
				// No pros, hide the field
				discoveryCommentPros.setVisibility(View.GONE);
			}
			
			// CONs list
			TextView discoveryCommentCons = (TextView) convertView.findViewById(R.id.discoveryCommentCons);
			if(item.getReviewCons()!=null && item.getReviewCons().length()>0)
			{
				discoveryCommentCons.setVisibility(View.VISIBLE);
				// The cons text is handled like the pros: a bold label, then the whole string
				// parsed as HTML.
				String consHTML = "<b>" +
								  getString(R.string.comment_cons_label) +
								  ":</b> " + item.getReviewCons();
				discoveryCommentCons.setText(
					Html.fromHtml(consHTML),
					TextView.BufferType.SPANNABLE);
			}
			else
			{
				// No cons, hide the field
				discoveryCommentCons.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
}
