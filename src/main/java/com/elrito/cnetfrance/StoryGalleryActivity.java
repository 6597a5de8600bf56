package com.elrito.cnetfrance;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StoryGalleryActivity extends Activity {

	/**
	 * Remembered separately from the views so taps toggle correctly and visibility can be restored
	 * after a configuration change.
	 */
	boolean cpationShown = false;
	int deviceSmallestWdithDp = 0;
	private ImageDownloader imageDownloader;
	String[] imageURLs;
	String[] imageCaptions;
	TextView galleryHeader;
	TextView galleryCaption;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// go fullscreen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must precede setContentView, or the framework throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// set content view
		setContentView(R.layout.story_gallery);
		
		// create an image downloader to fetch all images and cache them
		imageDownloader = new ImageDownloader(StoryGalleryActivity.this);
		
		// handle activity parameters
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// smallest screen side in dp
			DisplayMetrics dMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			// Pixels divided by density give dp, truncated; 720 px at density 2.0 gives 360 dp.
			int widthInDp = (int)(dMetrics.widthPixels  / dMetrics.density);
			int heightInDp = (int)(dMetrics.heightPixels / dMetrics.density);
			// Taking the smaller side makes the value the same in portrait and landscape, so the
			// 480 dp test in getView does not flip on rotation.
			int smallestWidth = widthInDp <= heightInDp ? widthInDp : heightInDp;
			// Stays 0 when no extras arrive, which keeps images at their layout size.
			deviceSmallestWdithDp = smallestWidth;
			
			// read parameters
			imageURLs = extras.getStringArray("imageURLs");
			imageCaptions = extras.getStringArray("imageCaptions");
			
			// if there are images
			if (imageURLs != null && imageURLs.length > 0) {
				// get gallery
				Gallery g = (Gallery) findViewById(R.id.storyGallery);
				
				// connect adaptor
				g.setAdapter(new StoryGalleryActivity.ImageAdapter(this));
				
				// tap handling listener
				// tapping image toggles description
				g.setOnItemClickListener(new OnItemClickListener() {
					// on item tap action
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						
						// if description shown
						if (cpationShown == true) {
							// make description invisible
							galleryHeader.setVisibility(View.INVISIBLE);
							galleryCaption.setVisibility(View.INVISIBLE);
							
							// update description shown
							cpationShown = false;
							
						} else {
							// make description visible
							galleryHeader.setVisibility(View.VISIBLE);
							galleryCaption.setVisibility(View.VISIBLE);
							
							// update description shown
							cpationShown = true;
						}
					}
				});
				
				// set selection listener
				// update description when a new image is focused
				g.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						// header shows image number, caption shows image caption
						galleryHeader.setText(((position + 1) + "/" + imageURLs.length));
						// imageCaptions must hold an entry for every image URL, in the same order,
						// since both arrays are indexed by the same gallery position.
						galleryCaption.setText("\n" + imageCaptions[position] + "\n");
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				// get caption text view
				galleryHeader = (TextView)findViewById(R.id.galleryHeader); 
				galleryCaption = (TextView)findViewById(R.id.galleryCaption); 				
			}
		}
	}
	
	// configuration change
	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);
		
		// if description was visible, show it again
		if (cpationShown == true) {
			galleryHeader.setVisibility(View.VISIBLE);
			galleryCaption.setVisibility(View.VISIBLE);			
		}		
	}
	
	// activity destruction
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	// gallery adapter
	public class ImageAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		public ImageAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
			TypedArray a = obtainStyledAttributes(R.styleable.StoryGallery);
			a.recycle();
		}

		public int getCount() {
			// Only reached when imageURLs is non-null and non-empty, because the adapter is
			// attached only in that case.
			return imageURLs.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// gallery item
		public View getView(int position, View convertView, ViewGroup parent) {
			// create view
			if (convertView == null) 
				convertView = mInflater.inflate(R.layout.story_gallery_row, null);

			// get image view
			ImageView i = (ImageView) convertView.findViewById(R.id.storyGalleryItemImage);
			
			// set placeholder image before loading actual image from web
			i.setImageResource(R.drawable.placeholder_320_320);
			
			// on large devices stretch the image to full width
			if (deviceSmallestWdithDp >= 480)
				i.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			// image layout properties
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// replace placeholder with actual image if available
			if ( imageURLs[position] != null && imageURLs[position].length() > 0 )
				imageDownloader.download(imageURLs[position], i);
			
			// A recycled convertView still holds its previous image until the placeholder set
			// above replaces it, so rows never briefly show another item's picture.
			return convertView;
		}
	}
}
