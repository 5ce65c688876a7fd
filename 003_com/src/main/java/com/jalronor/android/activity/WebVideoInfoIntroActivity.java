/*
 * Shows a video's text details taken from the launching intent's extras: title, label, publish
 * time, area, type and intro, on a scrolling page. Separator lines between the detail fields are
 * shown or hidden according to which of those fields have text. The scroll position drives two
 * hint images, load-more and up. The first hint update runs in onWindowFocusChanged, when the
 * views have their sizes, and every later update comes from the scroll listener.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRScrollView;

public class WebVideoInfoIntroActivity extends MRBaseActivity {

	private ImageView backButton;
	private TextView titleTextView;
	private TextView labelTextView;
	private TextView pubTimeTextView, areaTextView, typeTagsTextView, infoTextView;
	private View whiteLine1, whiteLine2;
	private MRScrollView scrollView;
	private ImageView upView, loadMoreView;
	public static Bitmap introBitmap = null;

	public WebVideoInfoIntroActivity() {

	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.webvideoinfointroactivity_layout);
    	
    	Intent intent = getIntent();
    	
    	backButton = (ImageView)findViewById(R.id.BackButton);
    	// Off TV the back button is made visible; on TV its visibility stays as set in the layout,
    	// while its click handler is attached in both cases.
    	if(!Utility.isTV()){
    		backButton.setVisibility(View.VISIBLE);
    	}
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
    	
    	titleTextView = (TextView)findViewById(R.id.TitleInfoTextView);
    	titleTextView.setText(intent.getStringExtra("title"));

    	labelTextView = (TextView)findViewById(R.id.LabelTextView);
    	labelTextView.setText(intent.getStringExtra("label"));

    	pubTimeTextView = (TextView)findViewById(R.id.PubTimeTextView);
    	pubTimeTextView.setText(intent.getStringExtra("pubtime"));
    	
    	pubTimeTextView = (TextView)findViewById(R.id.PubTimeTextView);
    	pubTimeTextView.setText(intent.getStringExtra("pubtime"));
    	areaTextView = (TextView)findViewById(R.id.AreaTextView);
    	areaTextView.setText(intent.getStringExtra("area"));

    	typeTagsTextView = (TextView)findViewById(R.id.TypeTagsTextView);
    	typeTagsTextView.setText(intent.getStringExtra("type"));
    	
    	scrollView = (MRScrollView)findViewById(R.id.WebVideoInfoIntroScrollView);
    	// scrollListener is a field initializer, so it is already set when the constructor
    	// finishes and is non-null here.
    	scrollView.setOnScrollChangedListener(scrollListener);
    	scrollView.requestFocus();
    	
    	infoTextView = (TextView)findViewById(R.id.InfoTextView);
    	infoTextView.setText(intent.getStringExtra("intro"));
    	
    	loadMoreView = (ImageView)findViewById(R.id.LoadMore);
    	upView = (ImageView)findViewById(R.id.UPView);
    	
    	
    	whiteLine1 = findViewById(R.id.WhiteLine1);
    	whiteLine2 = findViewById(R.id.WhiteLine2);
    	// whiteLine1 shows only when both publish time and area have text.
    	if((pubTimeTextView.getText() == null || "".equals(pubTimeTextView.getText())) ||
    			(areaTextView.getText() == null || "".equals(areaTextView.getText()))){
    		whiteLine1.setVisibility(View.GONE);
    	} else {
    		whiteLine1.setVisibility(View.VISIBLE);
    	}
    	// whiteLine2 first depends on type tags and area both having text.
    	if((typeTagsTextView.getText() == null || "".equals(typeTagsTextView.getText())) ||
    			(areaTextView.getText() == null || "".equals(areaTextView.getText()))){
    		whiteLine2.setVisibility(View.GONE);
    	} else {
    		whiteLine2.setVisibility(View.VISIBLE);
    	}
    	// This second check can turn whiteLine2 back on: when publish time and area both have text
    	// it is shown whatever the type tags hold.
    	if((pubTimeTextView.getText() == null || "".equals(pubTimeTextView.getText())) ||
    			(areaTextView.getText() == null || "".equals(areaTextView.getText()))){
    	} else {
    		whiteLine2.setVisibility(View.VISIBLE);
    	}

		
    }

	MRScrollView.OnScrollChangedListener scrollListener = new MRScrollView.OnScrollChangedListener() {
		
		// The scrollY argument is not used; every branch reads the scroll view's current offset
		// directly.
		@Override
		public void onScrollChanged(int scrollY) {
			// At the bottom the intro text's bottom equals the view height plus the scroll offset,
			// e.g. 900 - (600 + 300) = 0, and only the up image shows; at the top only load-more
			// shows, and both show anywhere between.
			if((infoTextView.getBottom()-(scrollView.getHeight()+scrollView.getScrollY()) == 0)){
				loadMoreView.setVisibility(View.INVISIBLE);
				upView.setVisibility(View.VISIBLE);
			}
			else if(scrollView.getScrollY() == 0){
				loadMoreView.setVisibility(View.VISIBLE);
				upView.setVisibility(View.INVISIBLE);
			}
			else {
				loadMoreView.setVisibility(View.VISIBLE);
				upView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are read here, once the window has focus. Text taller than the scroll view shows
		// the hints for the current scroll position; otherwise both hints are hidden.
		int width = scrollView.getHeight();
		// The hints are updated only when the intro text is taller than the scroll view; otherwise
		// nothing can scroll and both hints stay hidden.
		if((infoTextView.getHeight() > width)){
			scrollListener.onScrollChanged(scrollView.getScrollY());
		}
		else {
			loadMoreView.setVisibility(View.INVISIBLE);
			upView.setVisibility(View.INVISIBLE);
		}
	}
}
