/*
 * Handles push broadcasts whose actions are the app package name plus a fixed suffix. A register
 * action re-adds the push alias and an unregister action is only logged. A message action parses
 * the JSON extra, takes body.custom, and on the UI thread turns it into a Bundle for ActionRouter.
 */
package com.jalronor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.action.ActionRouter;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final String prefix = AppConfig.getPackageName();
		if((prefix + ".intent.action.REGISTER").equals(action)){
			Utility.LogD("my", action);
			PushHelper.getInstance().addAlias();
		}else if((prefix + ".intent.action.UNREGISTER").equals(action)){
			Utility.LogD("my", action);
		}else if((prefix + ".intent.action.MESSAGE").equals(action)){
			String msg = intent.getStringExtra("EXTRA_KEY_MSG");
			Utility.LogD("my", "receive push message: " + msg);
			// The catch covers only the parsing and the posting; the Runnable runs later on the UI
			// thread, outside this try.
			try{
				JSONObject root = JsonUtil.getJsonObject(msg);
				JSONObject body = JsonUtil.getJsonObject(root, "body");
				final JSONObject custom = JsonUtil.getJsonObject(body, "custom");
				Utility.postInUIThread(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = JsonUtil.toBundle(custom);
						if(bundle != null){
							// map the legacy "tag" value onto an "opt" value
							if(!bundle.containsKey("opt") && bundle.containsKey("tag")){
								int tag = Utility.parseInt(bundle.get("tag"));
								if(tag == 1){
									bundle.putInt("opt", 4);
								}else if(tag == 2){
									bundle.putInt("opt", 5);
								}else if(tag == 3){
									bundle.putInt("opt", 2);
								}else if(tag == 4){
									bundle.putInt("opt", 6);
								}
							}
							ActionRouter.routeBundle(Utility.getContext(), bundle);
						}
					}
				}, 0);
			}catch(Exception e){
				
			}
		}
	}
}
