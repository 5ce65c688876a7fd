package com.belnovio.android.net.remote;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class ServerManagerTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Test
    public void lanClientSaysHelloSendsKeyAndGetsReply() throws Exception {
        final RemoteMessage reply = new RemoteMessage(new RemoteContent(new JSONObject("{\"type\":\"KeyEvent\",\"ok\":true}")));
        ServerManager.Instance.start(new ServerListener() {
            @Override
            public void onClientConnected(RemoteClient client) {
                events.add("connected " + client.host + " " + client.model);
            }

            @Override
            public void onClientDisconnected(RemoteClient client) {
                events.add("disconnected " + client.model);
            }

            @Override
            public RemoteMessage handleMessage(RemoteMessage msg) {
                RemoteContent content = msg.getContent();
                events.add(content.getContentType() + " " + content.get("code") + " " + content.get("action"));
                return reply;
            }
        });
        try {
            Socket socket = new Socket("127.0.0.1", ServerManager.PORT);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer.write("{\"type\":\"Hello\",\"model\":\"Phone 1\"}\n{\"type\":\"KeyEvent\",\"code\":23,\"action\":1}\n");
            writer.flush();
            assertEquals(true, new JSONObject(reader.readLine()).getBoolean("ok"));
            socket.close();
            assertEquals("connected 127.0.0.1 Phone 1", events.poll(5, TimeUnit.SECONDS));
            assertEquals("KeyEvent 23 1", events.poll(5, TimeUnit.SECONDS));
            assertEquals("disconnected Phone 1", events.poll(5, TimeUnit.SECONDS));
        } finally {
            ServerManager.Instance.stop();
        }
    }
}
