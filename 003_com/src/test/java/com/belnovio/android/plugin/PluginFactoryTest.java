package com.belnovio.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugins looked up by name, and a sync that downloads only a newer version (from a loopback server). */
@RunWith(RobolectricTestRunner.class)
public class PluginFactoryTest {
	private HttpServer server;
	private final AtomicInteger downloads = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			downloads.incrementAndGet();
			byte[] body = "pkg".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void looksUpPluginsByName() {
		PluginFactory factory = PluginFactory.single();
		assertSame(factory.getParserPlugin(), factory.create("video_parser"));
		assertSame(factory.getP2PPlugin(), factory.create("P2P_Player"));
		assertSame(factory.getUIPluginManager(), factory.create("uiplugin"));
		assertSame(factory.getDataPluginManager(), factory.create("dataplugin"));
		assertNull(factory.create("no_such_plugin"));
		assertTrue(factory.hasPlugin("dataplugin"));
		assertNull(factory.getP2PPlugin().getP2PPlayer());
		assertNull(factory.getBaseUIPlugin(UIPluginManager.UIPluginType.Player));
	}

	@Test
	public void syncDownloadsOnlyANewerVersion() {
		IPlugin lua = PluginFactory.single().getLuaPkgManager();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/LuaVideoParser_3.pkg";
		assertTrue(lua.sync(3, url));
		assertEquals(3, lua.getCurrentVersion());
		assertTrue(lua.sync(3, url));
		assertTrue(lua.sync(2, url));
		assertEquals(1, downloads.get());
		assertTrue(lua.sync(4, url));
		assertEquals(2, downloads.get());
		assertEquals(4, lua.getCurrentVersion());
	}
}
