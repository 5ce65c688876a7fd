package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliGridItemView;
import com.jalronor.android.DimenUtil;

public class EpisodeItemView extends MoliGridItemView {
	private RelativeLayout bgLayout = null;
	private ImageView thumbImage = null;
	private ImageView angleImage = null;
	private RelativeLayout titleLayout = null;
	private TextView titleText = null;
	private TextView descText = null;
	private ProgressBar progressBar = null;
	private WebVideoItem item = null;
	
	public EpisodeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EpisodeItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			thumbImage = (ImageView) findViewById(R.id.EpisodeThumbImageView);
			angleImage = (ImageView) findViewById(R.id.EpisodeAngleImageView);
			titleText = (TextView) findViewById(R.id.EpisodeTitleTextView);
			descText = (TextView) findViewById(R.id.EpisodeDescTextView);
			progressBar = (ProgressBar) findViewById(R.id.EpisodeProgressbar);
			titleLayout = (RelativeLayout) findViewById(R.id.EpisodeTitleLayout);
			bgLayout = (RelativeLayout) findViewById(R.id.EpisodeBgLayout);
		}
	}
	
	public final ImageView getThumbImage() {
		return thumbImage;
	}
	
	public final WebVideoItem getItem() {
		return item;
	}
	
	public final void setItem(WebVideoItem item) {
		// Null and the same item are ignored, so fields changed on the same object are not shown
		// again.
		if (item != null && this.item != item) {
			this.item = item;
			
			if (titleText != null) {
				Typeface numberFace = DimenUtil.getNumberTypeface();
				String text = item.number + "";
				// Pads 1 to 9 to two digits: 7 becomes "07"; 0, negatives and 12 stay as they are.
				if (item.number > 0 && item.number < 10) {
					text = "0" + text;
				}
				titleText.setText(Utility.checkNullString(text));
				titleText.setTypeface(numberFace);
			}
			
			if (descText != null) {
				if (Utility.stringIsEmpty(this.item.desc)) {
					// INVISIBLE keeps the description's space in the layout.
					descText.setVisibility(View.INVISIBLE);
		        } else {
		        	descText.setText(this.item.desc);
		        	descText.setVisibility(View.VISIBLE);
		        }
			}
		}
	}

	public final void setHistoryState(WebPlayHistory playHistory,
			boolean showLastPlay, boolean showLastUpdate, boolean showChargeFlag) {
		if (angleImage != null) {
            // Only one corner icon shows: last play wins over last update, which wins over the
            // charge flag.
            if(showLastPlay) {
            	angleImage.setImageResource(R.drawable.icon_lastplay);
            	angleImage.setVisibility(View.VISIBLE);
    		} else if (showLastUpdate) {
    			angleImage.setImageResource(R.drawable.icon_lastupdate);
    			angleImage.setVisibility(View.VISIBLE);
    		} else if (showChargeFlag) {
    			angleImage.setImageResource(R.drawable.icon_cibnvip);
    			angleImage.setVisibility(View.VISIBLE);
    		} else {
    			angleImage.setVisibility(View.GONE);
    		}
		}
		
		if (progressBar != null) {
	    	if (playHistory != null) {
	    		if(playHistory.position < 0) {
					// A negative position shows a full bar; this writes the value into the passed
					// history object.
					playHistory.position = playHistory.duration;
				}
	    		progressBar.setVisibility(View.VISIBLE);
	    		progressBar.setMax(playHistory.duration);
	            progressBar.setProgress(playHistory.position);
	        } else {
	        	progressBar.setVisibility(View.GONE);
	        }
		}
    }
	
	/**
	 * setItem must have been called first, since item.desc is read here.
	 */
	public final void setCompact(boolean compact) {
		// Without a description the title layout keeps its current margin and gravity.
		if (descText != null && Utility.stringIsEmpty(item.desc)) {
			return;
		}
		
		if (compact) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
			// Compact puts the title 3 dp from the top and centers the background; otherwise 48 dp
			// with top gravity.
			params.setMargins(params.leftMargin, 
					getResources().getDimensionPixelSize(R.dimen.dp_3), 
					params.rightMargin, params.bottomMargin);
			titleLayout.setLayoutParams(params);
			bgLayout.setGravity(Gravity.CENTER);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
			params.setMargins(params.leftMargin, 
					getResources().getDimensionPixelSize(R.dimen.dp_48), 
					params.rightMargin, params.bottomMargin);
			titleLayout.setLayoutParams(params);
			bgLayout.setGravity(Gravity.TOP);
		}
	}
}
