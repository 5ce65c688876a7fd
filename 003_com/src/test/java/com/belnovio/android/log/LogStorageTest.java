package com.belnovio.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belnovio.android.LoopbackServer;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Database;
import com.belnovio.android.util.Utility;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the base library alone: the app (its threads also send and store logs) is not started
@Config(application = Application.class)
public class LogStorageTest {

    @After
    public void tearDown() {
        BaseContentProvider.Default = null;
    }

    @Test
    public void queuesLogsInTableAndResendsThemWithHeaders() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        assertNull(LogStorage.getLog(10));
        final DBApi db = new DBApi(RuntimeEnvironment.getApplication(), "log.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }
        };
        BaseContentProvider.Default = new BaseContentProvider() {
            @Override
            public Database getDB() {
                return db;
            }
        };
        LoopbackServer server = new LoopbackServer();
        try {
            LogStorage.save(new LogItem(server.url("/down?q='x'"), Collections.singletonMap("M-Track", "a-b"), 1));
            LogStorage.save(new LogItem(server.url("/ok/stat"), Collections.singletonMap("M-Track", "c"), 0));
            List<LogItem> first = LogStorage.getLog(1);
            assertEquals(1, first.size());
            assertEquals(server.url("/down?q='x'"), first.get(0).getUrl());
            assertEquals("a-b", first.get(0).getHeaders().get("M-Track"));
            assertEquals(1, first.get(0).getType());

            LogUtil.sendLog(10);
            server.awaitRequests(2);
            // the sender deletes the sent log on its own thread; a read while it closes the store finds none
            List<LogItem> left = LogStorage.getLog(0);
            for (int i = 0; i < 500 && (left == null || left.size() > 1); i++) {
                Thread.sleep(20);
                left = LogStorage.getLog(0);
            }
            assertEquals(2, server.trackHeaders.size());
            assertEquals(1, left.size());
            assertEquals(server.url("/down?q='x'"), left.get(0).getUrl());
            LogStorage.deleteLog(left.get(0).getId());
            assertNull(LogStorage.getLog(0));
        } finally {
            server.stop();
        }
    }
}
