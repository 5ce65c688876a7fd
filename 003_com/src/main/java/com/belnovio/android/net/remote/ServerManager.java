package com.belnovio.android.net.remote;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The LAN server that phone remotes connect to over TCP on PORT. Each line a client sends is one
 * JSON message; the first must be {"type":"Hello","model":"..."}, the others go to the listener's
 * handleMessage, and a reply is sent back as one line.
 */
public final class ServerManager {
    public static final ServerManager Instance = new ServerManager();
    public static final int PORT = 9988;

    private ServerSocket serverSocket;
    private final List<Socket> clients = new ArrayList<Socket>();

    private ServerManager() {
    }

    public synchronized void start(final ServerListener listener) {
        if (serverSocket != null) {
            return;
        }
        try {
            final ServerSocket server = new ServerSocket(PORT);
            serverSocket = server;
            startThread("RemoteServer", new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = server.accept();
                            synchronized (ServerManager.this) {
                                clients.add(socket);
                            }
                            startThread("RemoteClient", new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket, listener);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
        } catch (IOException e) {
            serverSocket = null;
        }
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        close(serverSocket);
        serverSocket = null;
        for (Socket socket : clients) {
            close(socket);
        }
        clients.clear();
    }

    private void serve(Socket socket, ServerListener listener) {
        RemoteClient client = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = reader.readLine()) != null) {
                RemoteContent content = new RemoteContent(new JSONObject(line));
                if (client == null) {
                    if (content.getContentType() != RemoteContent.RemoteContentType.Hello) {
                        break;
                    }
                    client = new RemoteClient(socket.getInetAddress().getHostAddress(), String.valueOf(content.get("model")));
                    listener.onClientConnected(client);
                    continue;
                }
                RemoteMessage reply = listener.handleMessage(new RemoteMessage(content));
                if (reply != null) {
                    writer.write(reply + "\n");
                    writer.flush();
                }
            }
        } catch (Exception e) {
            // the client is gone or sent something that is not JSON
        } finally {
            synchronized (this) {
                clients.remove(socket);
            }
            close(socket);
            if (client != null) {
                listener.onClientDisconnected(client);
            }
        }
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
