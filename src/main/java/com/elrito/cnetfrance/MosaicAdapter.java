/*
 * Binds each MosaicRowData to a list row of up to six story tiles. The first row uses the
 * alternate layout and all others the standard one, and a ViewHolder caches each inflated row's
 * slot views so that recycled rows skip findViewById. Each filled slot gets a click that opens the
 * story in MainActivity, an upper-cased date, a shortened title, and an image loaded through the
 * shared ImageDownloader or a placeholder.
 */
package com.elrito.cnetfrance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MosaicAdapter extends ArrayAdapter<MosaicRowData> {

	private LayoutInflater mInflater;

	String response;
	Context context;
	int resource;
	private final ImageDownloader imageDownloader;
	
	public MosaicAdapter(Context context, int resource, ArrayList<MosaicRowData> rows) {
		super(context, resource, rows);
		this.resource = resource;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imageDownloader = new ImageDownloader(context);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types let the list reuse row-0 views only for row 0 and standard views only for
		// other rows, so a recycled holder matches its layout.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		MosaicRowData row = getItem(position);
		int rowType = getItemViewType(position);
		int storyCount = row.getStoryCount();
		
		ViewHolder holder;
		if (convertView == null) {
			if (rowType == 0) {
				convertView = mInflater.inflate(R.layout.mosaic_row_alt, null);
			} else {
				convertView = mInflater.inflate(R.layout.mosaic_row, null); 
			}
			
            holder = new ViewHolder();
            // Every slot of the layout is looked up, so the view can be recycled for a row
            // with more stories. storyCount must not exceed 6, the size of the holder arrays
            // and ID tables.
            if (storyCount > 0) {
	            for (int i=0; i<contianerResIDs.length; i++) {
	            	holder.mosaicContainers[i] = (RelativeLayout)convertView.findViewById(contianerResIDs[i]);
		            holder.dateViews[i] = (TextView)convertView.findViewById(dateResIDs[i]);
		            holder.titleViews[i] = (TextView)convertView.findViewById(titleResIDs[i]);
		            holder.thumbImages[i] = (ImageView)convertView.findViewById(imageResIDs[i]);
	            }
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		//update row data
        if (storyCount > 0) {
			for (int i=0; i<storyCount; i++) {
				// Null stories are skipped, and their slot is left as it was.
				if (row.getStory(i) == null)
					continue;
				final Story story = row.getStory(i);
				RelativeLayout mosaicContainer = holder.mosaicContainers[i];
	            // The listener is replaced on each bind, so a recycled tile opens the story it now
	            // shows. context must be a MainActivity, or the click throws ClassCastException.
	            mosaicContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity)context).showStory(story.getId());
					}
	            	
	            });
				TextView dateView = holder.dateViews[i];
				dateView.setText(row.getStory(i).getPubDateFormated(context).toUpperCase());
				TextView titleView = holder.titleViews[i];
				String sTitle = row.getStory(i).getTitle();
				ImageView thumbImage = holder.thumbImages[i];
				thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// Each container's tag in the layout picks its kind, so every container needs one;
				// "big" tiles get longer titles and prefer the main image.
				if (mosaicContainer.getTag().equals("big")) {
					// big story
					if (sTitle.length() > 70) {
						sTitle = sTitle.substring(0, 66).trim()+"...";
					}
					titleView.setText(sTitle);
					
					// The main image comes first, then the thumbnail, then the large placeholder.
					if (row.getStory(i).getMainImage() != null && row.getStory(i).getMainImage().length() > 0) {
						String url = row.getStory(i).getMainImage();
						imageDownloader.download(url, thumbImage);
					} else if (row.getStory(i).getThumbnail().length() > 0) {
						String url = row.getStory(i).getThumbnail();
						imageDownloader.download(url, thumbImage);
					} else {
						//set placeholder image
						thumbImage.setImageResource(R.drawable.placeholder_300_165);
					}
				} else {
					// small story
					if (sTitle.length() > 60) {
						sTitle = sTitle.substring(0, 56).trim()+"...";
					}
					titleView.setText(sTitle);
					
					if (row.getStory(i).getThumbnail().length() > 0) {
						String url = row.getStory(i).getThumbnail();
						imageDownloader.download(url, thumbImage);
					} else {
						//set placeholder image
						thumbImage.setImageResource(R.drawable.placeholder_140_102);
					}
				}
			}
        }
		
    	return convertView;
    }
	
    /**
     * Six slots per row; slot i is filled from index i of each resource ID table below.
     */
    static class ViewHolder {
        RelativeLayout mosaicContainers[] = new RelativeLayout[6];
        TextView dateViews[] = new TextView[6];
        TextView titleViews[] = new TextView[6];
        ImageView thumbImages[] = new ImageView[6];
    }

    /**
     * The same index across all four tables names the same tile.
     */
    private int contianerResIDs[] = {
    		R.id.mosaicContianer1,
    		R.id.mosaicContianer2,
    		R.id.mosaicContianer3,
    		R.id.mosaicContianer4,
    		R.id.mosaicContianer5,
    		R.id.mosaicContianer6,
    };
    
    private int dateResIDs[] = {
    		R.id.mosaicDate1,
    		R.id.mosaicDate2,
    		R.id.mosaicDate3,
    		R.id.mosaicDate4,
    		R.id.mosaicDate5,
    		R.id.mosaicDate6,
    };
    
    private int titleResIDs[] = {
    		R.id.mosaicTitle1,
    		R.id.mosaicTitle2,
    		R.id.mosaicTitle3,
    		R.id.mosaicTitle4,
    		R.id.mosaicTitle5,
    		R.id.mosaicTitle6,
    };
    
    private int imageResIDs[] = {
    		R.id.mosaicImage1,
    		R.id.mosaicImage2,
    		R.id.mosaicImage3,
    		R.id.mosaicImage4,
    		R.id.mosaicImage5,
    		R.id.mosaicImage6,
	};

}
