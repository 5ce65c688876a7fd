package com.jalronor.android.activity;

import android.os.Bundle;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.layout.LayoutLoader;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

/**
 * Shows a LayoutLoader page built from the "body" extra and finishes when the extra is empty. If the page
 * yields no view, a toast appears and the activity finishes.
 */
public class DialogActivity extends MRBaseActivity {
    String url;
	LayoutLoader page = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		
		final String stringExtra = getIntent().getStringExtra("body");
		if(!Utility.stringIsEmpty(stringExtra)){
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					if(isActivityDestroyed()){
						return;
					}
					try{
						if (!Utility.stringIsEmpty(stringExtra)) {
							page = new LayoutLoader(DialogActivity.this, stringExtra);
							
							// Only "body" is required, so url goes to the cache as given, with no
							// emptiness check.
							if(page.isCacheEnabled()){
				    				CacheManager.saveCache(url, stringExtra, CacheManager.CacheType.WebVideoData);
							}
							if(page.getRootView() != null){
								setContentView(page.getRootView());
							}else{
								DimenUtil.toast(DialogActivity.this, getResources().getString(R.string.failure_load_data));
								finish();
							}
						}else{
							DimenUtil.toast(DialogActivity.this, getResources().getString(R.string.failure_load_data));
							finish();
						}
					}catch(Exception e){
						// If construction throws, the trace is printed, a toast appears and the
						// activity finishes.
						e.printStackTrace();
						DimenUtil.toast(DialogActivity.this, getResources().getString(R.string.failure_load_data));
						finish();
					}
				}
			});
		}else{
			finish();
		}
	}
	
    @Override
    protected void onDestroy() {
    	if(page != null){
    		page.release();
    		page = null;
    	}
    	super.onDestroy();
    }
}
