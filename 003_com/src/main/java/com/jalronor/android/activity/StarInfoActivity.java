package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.DimenUtil;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.adapter.WebVideoAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.StarInfo;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;

import java.util.ArrayList;

/**
 * A star's page (extra "starId"): picture, country, description and the grid of the star's
 * videos; a video opens its detail screen.
 */
public class StarInfoActivity extends MRBaseActivity implements AsyncRequest {
	private GridView videoGrid;
	private WebVideoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starinfo_activity);
		videoGrid = (GridView) findViewById(R.id.starinfovideogridview);
		adapter = new WebVideoAdapter(0, 0);
		videoGrid.setAdapter(adapter);
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WebVideo video = (WebVideo) adapter.getItem(position);
				TransferDispatcher.dispatch(StarInfoActivity.this, new TransferData(TileDataType.WebVideoInfo.ordinal(), video.id));
			}
		});
		showLoading();
		ApiClient.requestStarInfo(AppConfig.getStarInfoUrl(getIntent().getIntExtra("starId", 0)), this, null);
	}

	@Override
	public void RequestComplete(Object requestData, final Object result) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				if (isActivityDestroyed() || !(result instanceof StarInfo))
					return;
				StarInfo star = (StarInfo) result;
				((TextView) findViewById(R.id.starinfocountry)).setText(star.name + "  " + Utility.checkNullString(star.country));
				((TextView) findViewById(R.id.starinfordes)).setText(star.desc);
				loadImage((ImageView) findViewById(R.id.starinfothumbnail), star.thumbnail);
				loadImage((ImageView) findViewById(R.id.starinfoBg), star.bg);
				if (star.videos != null)
					adapter.setItems(new ArrayList<Object>(star.videos));
			}
		});
	}

	@Override
	public void RequestError(Object requestData, final int errorCode, String error) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				DimenUtil.showError(errorCode);
			}
		});
	}

	private void loadImage(ImageView view, String url) {
		if (!Utility.stringIsEmpty(url))
			ImageLoader2.getInstance().displayImage(view, view, url, WebVideo.getIconPath(url), 0, 0, true, 1);
	}
}
