package com.jalronor.android.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.SettingsActions;
import com.jalronor.android.adapter.FunctionItemAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FunctionItemView;
import com.jalronor.android.view.SettingListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The settings screen: page "index" (0 common, 1 live) under "title". Each row's action or chosen
 * option goes to SettingsActions.handleSettingAction with the row's tag.
 */
public class SettingActivity extends MRBaseActivity {
	public SettingListView settingListView;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		index = getIntent().getIntExtra("index", 0);
		((TextView) findViewById(R.id.SettingTitleTextView)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.BackSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		settingListView = (SettingListView) findViewById(R.id.SettingListView);
		settingListView.setAdapter(new FunctionItemAdapter(new FunctionItemView.Callback() {
			@Override
			public void onValueChanged(int tag, Object value) {
				SettingsActions.handleSettingAction(tag, value, SettingActivity.this);
			}
		}));
		settingListView.setItems(createItems());
	}

	/** The live channel list was downloaded again: the rows show the new state. */
	public void onLiveDataRefreshed() {
		settingListView.setItems(createItems());
	}

	private ArrayList<FunctionItemData> createItems() {
		ArrayList<FunctionItemData> items = new ArrayList<FunctionItemData>();
		if (index == 1) {
			items.add(createItem(5013, R.string.setting_innerlive_title, R.array.setting_innerlive, AppConfig.getConfigInt("config_innerlive", 0)));
			items.add(createItem(5016, R.string.setting_playpriority_title, R.array.setting_playpriority, AppConfig.getConfigInt("config_live_playpriority", 0)));
			items.add(createItem(5010, R.string.setting_livelist_title, 0, 0));
			return items;
		}
		items.add(createItem(5012, R.string.setting_videodefinition_title, R.array.setting_videodefinition, AppConfig.getConfigInt("config_videodefinition", 0)));
		items.add(createItem(5018, R.string.setting_setting_webvideosourcechoicemethod_title, R.array.setting_webvideosourcechoicemethod, AppConfig.getConfigInt("config_webvideosourcechoicemethod", 0)));
		FunctionItemData keyTone = createItem(5005, R.string.setting_keytone_title, 0, AppConfig.getConfigBoolean("config_keytone", true) ? 0 : 1);
		keyTone.setItems(options(R.array.open_close, Boolean.TRUE, Boolean.FALSE));
		items.add(keyTone);
		FunctionItemData bootStartup = createItem(5017, R.string.setting_bootstartup_title, 0,
				"1".equals(PreferenceHelper.getValue(this, "shared_jalronor", "key_bootstartup")) ? 0 : 1);
		bootStartup.setItems(options(R.array.open_close, Integer.valueOf(1), Integer.valueOf(0)));
		items.add(bootStartup);
		String[] domains = getResources().getStringArray(R.array.serverdomain);
		FunctionItemData domain = createItem(5037, R.string.setting_serverdomian_title, 0, 0);
		domain.setItems(options(R.array.serverdomain, (Object[]) domains));
		for (int i = 0; i < domains.length; i++) {
			if (domains[i].equals(AppConfig.getApiDomain()))
				domain.index = i;
		}
		items.add(domain);
		items.add(createItem(5001, R.string.setting_clearhistory_title, 0, 0));
		FunctionItemData cache = createItem(5011, R.string.setting_clearcache_title, 0, 0);
		cache.desc = Formatter.formatFileSize(this, SettingsActions.computeFileSize(new File(AppConfig.getCachePath())));
		items.add(cache);
		FunctionItemData version = createItem(5002, R.string.setting_checkversion_title, 0, 0);
		version.desc = getString(R.string.setting_checkversion_desc);
		items.add(version);
		items.add(createItem(5014, R.string.setting_about_title, 0, 0));
		return items;
	}

	/** A row; with an array, its options are the array's names with their positions as values. */
	private FunctionItemData createItem(int tag, int titleId, int arrayId, int index) {
		FunctionItemData item = new FunctionItemData();
		item.tag = tag;
		item.title = getString(titleId);
		if (arrayId != 0) {
			String[] names = getResources().getStringArray(arrayId);
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++)
				values[i] = Integer.valueOf(i);
			item.setItems(options(arrayId, values));
		}
		item.index = index;
		return item;
	}

	private ArrayList<Pair<String, Object>> options(int arrayId, Object... values) {
		String[] names = getResources().getStringArray(arrayId);
		ArrayList<Pair<String, Object>> options = new ArrayList<Pair<String, Object>>();
		for (int i = 0; i < names.length && i < values.length; i++)
			options.add(new Pair<String, Object>(names[i], values[i]));
		return options;
	}
}
