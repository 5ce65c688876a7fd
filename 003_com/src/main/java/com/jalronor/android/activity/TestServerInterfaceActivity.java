package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.util.ArrayList;

/**
 * The server interface test: lists the app's API endpoints; a click (or "check all") requests one,
 * and its row shows the request time, the parse time and the start of the response.
 */
public class TestServerInterfaceActivity extends MRBaseActivity {
	/** Filled in by WebApi when passed as a request's context. */
	public static class RequestResult {
		public String requestTime;
		public String parseTime;
		public String response;
	}

	/** Filled in by ApiClient when passed as a request's context. */
	public static class RequestInfo {
		public String requestDuration;
		public String parseDuration;
		public String responseText;
	}

	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> urls = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testserverinterface_activity);
		addInterface(R.string.testinterface_interfacename_tvhome, AppConfig.getIndexDataUrl(""));
		addInterface(R.string.testinterface_interfacename_tvnav, AppConfig.getNavUrl(1));
		addInterface(R.string.testinterface_interfacename_tvfilter, AppConfig.getTvFilterListUrl(1));
		addInterface(R.string.testinterface_interfacename_topicitemlisturl, AppConfig.getTopicUrl(1));
		addInterface(R.string.testinterface_interfacename_webvideointrourl, AppConfig.getWebVideoInfoUrl(1));
		addInterface(R.string.testinterface_interfacename_webvideorelated, AppConfig.getRelatedVideosUrl(1));
		addInterface(R.string.testinterface_interfacename_liveurl, AppConfig.getLiveChannelUrl(""));
		addInterface(R.string.testinterface_interfacename_setting, AppConfig.getSettingUrl(0));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(names));
		ListView list = (ListView) findViewById(R.id.testinterfaceList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				check(position);
			}
		});
		findViewById(R.id.checkout_interface).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < urls.size(); i++)
					check(i);
			}
		});
	}

	private void addInterface(int nameId, String url) {
		names.add(getString(nameId));
		urls.add(url);
	}

	private void check(final int position) {
		ApiClient.requestString(urls.get(position), new AsyncRequest() {
			@Override
			public void RequestComplete(Object requestData, Object result) {
				RequestInfo info = (RequestInfo) requestData;
				String response = Utility.checkNullString(info.responseText);
				show(position, getString(R.string.testinterface_requestsuccess) + "  " + getString(R.string.testinterface_request_time) + info.requestDuration
						+ "ms  " + getString(R.string.testinterface_jsonhandle_time) + info.parseDuration + "ms\n"
						+ response.substring(0, Math.min(200, response.length())));
			}

			@Override
			public void RequestError(Object requestData, int errorCode, String error) {
				show(position, getString(R.string.testinterface_weberror) + errorCode);
			}
		}, new RequestInfo());
	}

	private void show(final int position, final String result) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (isActivityDestroyed())
					return;
				adapter.remove(adapter.getItem(position));
				adapter.insert(names.get(position) + "\n" + result, position);
			}
		});
	}
}
