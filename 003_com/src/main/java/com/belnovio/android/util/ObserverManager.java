package com.belnovio.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide notification hub: observers register under a key (e.g. notify_app_prepared) and
 * get every notification sent under it, in the order they registered.
 */
public final class ObserverManager {
    private static final String TAG = "ObserverManager";
    private static ObserverManager instance;

    private final Map<String, List<MRObserver>> observers = new HashMap<String, List<MRObserver>>();

    private ObserverManager() {
    }

    public static synchronized ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    /** An observer is added once per key. */
    public synchronized void addObserver(String key, MRObserver observer) {
        if (key == null || observer == null) {
            return;
        }
        List<MRObserver> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<MRObserver>();
            observers.put(key, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every key. */
    public synchronized void removeObserver(MRObserver observer) {
        for (List<MRObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    /**
     * Calls the key's observers at once on the caller's thread. The list is copied first, so an
     * observer may add or remove observers while it is notified.
     */
    public void notify(String key, Object sender, Object data) {
        List<MRObserver> list;
        synchronized (this) {
            List<MRObserver> registered = observers.get(key);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            list = new ArrayList<MRObserver>(registered);
        }
        for (MRObserver observer : list) {
            observer.notify(key, sender, data);
        }
    }

    /** Sends the notification later on the main thread. */
    public void notifyAsync(final String key, final Object sender, final Object data) {
        Utility.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ObserverManager.this.notify(key, sender, data);
            }
        });
    }

    /** Writes each key and its observers to the debug log. */
    public synchronized void log() {
        for (Map.Entry<String, List<MRObserver>> entry : observers.entrySet()) {
            Utility.LogD(TAG, entry.getKey() + ": " + entry.getValue());
        }
    }
}
