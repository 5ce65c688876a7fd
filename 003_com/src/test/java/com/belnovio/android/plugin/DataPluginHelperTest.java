package com.belnovio.android.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-plugin bridge, with no data plugin and with the one the factory loads. */
@RunWith(RobolectricTestRunner.class)
public class DataPluginHelperTest {
	@Before
	public void setUp() {
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DataPlugin.answer = null;
		DataPlugin.calls.clear();
		PluginFactory.single().create("dataplugin").reload();
	}

	@Test
	public void withoutPluginEverythingPassesThroughOrDefaults() {
		PluginFactory.single().destroyAll();
		assertFalse(PluginFactory.single().hasPlugin("dataplugin"));
		JSONObject json = new JSONObject();
		assertEquals("http://a/b", DataPluginHelper.handleStringData(10000, "http://a/b"));
		assertSame(json, DataPluginHelper.handleJSONObjectData(10011, json, "tag"));
		assertTrue(DataPluginHelper.getDataBoolean(10005, null, true));
		assertEquals(7, DataPluginHelper.getDataInt(10019, null, 7));
		assertNull(DataPluginHelper.callMethodBoolean("apptracker", new Object[0]));
	}

	@Test
	public void pluginAnswersReplaceDataAndOtherTypesPassThrough() {
		PluginFactory.single().create("dataplugin").reload();
		assertTrue(PluginFactory.single().hasPlugin("dataplugin"));
		DataPlugin.answer = "<page/>";
		assertEquals("<page/>", DataPluginHelper.handleStringData(10014, "<body/>", "http://x/page"));
		assertArrayEquals(new Object[]{10014, "<body/>", "http://x/page"}, (Object[]) DataPlugin.calls.get(0)[1]);
		assertEquals("datahandler", DataPlugin.calls.get(0)[0]);
		// a String answer is no JSONObject: the JSON passes through unchanged
		JSONObject json = new JSONObject();
		assertSame(json, DataPluginHelper.handleJSONObjectData(10001, json, null));
		DataPlugin.answer = "false";
		assertFalse(DataPluginHelper.getDataBoolean(10020, null, true));
	}
}
