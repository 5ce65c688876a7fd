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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            // the sender runs on the one background thread: a task queued after it runs once it is done
            CountDownLatch sent = new CountDownLatch(1);
            Utility.runInBackground(sent::countDown);
            sent.await(10, TimeUnit.SECONDS);
            List<LogItem> left = LogStorage.getLog(0);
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
