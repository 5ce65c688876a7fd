package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FunctionItemData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void steppingTheServerDomainRowSwitchesTheApiDomain() {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("title", "Settings").putExtra("index", 0);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		ListView list = activity.settingListView.getListView();
		int position = 0;
		while (((FunctionItemData) list.getAdapter().getItem(position)).tag != 5037)
			position++;
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.requestFocus();
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertEquals(activity.getResources().getStringArray(com.jalronor.android.v2.R.array.serverdomain)[1], AppConfig.getApiDomain());
	}
}
