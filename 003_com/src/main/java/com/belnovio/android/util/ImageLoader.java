/*
 * Downloads images to local files through a lazily built singleton, merging repeated requests for
 * the same URL and key into one download. loadImage posts its work onto a dedicated HandlerThread
 * after 20 ms. There the request either adds its listener to a matching pending or running task,
 * or is appended to the pending list. queueRunner keeps re-posting itself on that thread and moves
 * the head of the list to a thread pool while fewer than five downloads are active. Each
 * LoadRunnable first accepts a file already present at the target path, then downloads, and
 * reports success or error to every listener of the task from the pool thread.
 */
package com.belnovio.android.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.belnovio.android.model.LockLinkedList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getName();
    /**
     * Bounds checked by isKeyInRange. They are set only here and loadImage always uses key 0, so
     * every task passes.
     */
    private int minKey = Integer.MIN_VALUE;
    private int maxKey = Integer.MAX_VALUE;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built loader.
     */
    private static volatile ImageLoader instance;
    /**
     * While true, processQueue leaves the pending list alone and only re-posts itself; start and
     * reset clear it.
     */
    private boolean paused = false;
    private HandlerThread loaderThread = null;
    private Handler loaderHandler = null;

    final class LoadRunnable implements Runnable {
        public ImageLoadTask task;

        public LoadRunnable(ImageLoadTask task) {
            this.task = task;
        }

        @Override
        public final void run() {
            // The range check is repeated before each step, so a task whose key is out of range
            // stops without downloading or notifying.
            if (null != this.task && isKeyInRange(this.task.key)) {
                Thread thread = Thread.currentThread();
                try {
                    String oldName = thread.getName();
                    // The prefix is added only once, so reused pool threads don't gather repeated
                    // prefixes in their names.
                    if (!oldName.startsWith("Cocos2dImageLoaderRunnable")) {
                        thread.setName("Cocos2dImageLoaderRunnable:" + oldName);
                    }
                } catch (Exception e) {

                }
                // An existing file at filePath counts as success, and those listeners are notified
                // without downloading.
                if (isKeyInRange(this.task.key) && !notifyLoadSuccess(ImageLoader.this, this.task)) {
                    if (isKeyInRange(this.task.key)) {
                        try {
                            ImageDownloader.downloadFile(this.task.url, this.task.filePath);
                            // Success after a download is judged only by whether the file now
                            // exists at filePath.
                            if (!notifyLoadSuccess(ImageLoader.this, this.task)) {
                                notifyLoadError(ImageLoader.this, this.task, "save image error!");
                            }
                        } catch (OutOfMemoryError e) {
                            // An OutOfMemoryError is turned into an ordinary load error after
                            // asking for garbage collection, so the pool thread keeps running.
                            System.gc();
                            notifyLoadError(ImageLoader.this, this.task, e.getMessage());
                        } catch (Exception e) {
                            notifyLoadError(ImageLoader.this, this.task, e.getMessage());
                        }
                    }
                }
            }
        }

        /**
         * Called by the rejection handler on the thread that called execute, which is the loader
         * thread, so these error callbacks run there.
         */
        public final void onRejected() {
            if (null != this.task) {
                notifyLoadError(ImageLoader.this, this.task, "job Rejected!");
            }
        }
    }

    /**
     * Holds the first requester's listener separately, plus a list for later requesters who join.
     * finished is set under the task's monitor; loadImage checks it under the same lock before
     * joining a running task, so nobody joins after the notify loop has started.
     */
    final static class ImageLoadTask {
        public String url;
        public String filePath;
        public int key;
        public ImageLoadListener listener;
        public ArrayList<ImageLoadListener> listeners;
        private boolean finished;

        public ImageLoadTask(String url, String filePath, int key, ImageLoadListener listener) {
            this.url = url;
            this.filePath = filePath;
            this.key = key;
            this.listener = listener;
        }
        
        public synchronized final void addListener(ImageLoadListener listener) {
            if(null != listener) {
                if(null == listeners) {
                    listeners = new ArrayList<ImageLoader.ImageLoadListener>();
                }
                listeners.add(listener);
            }
        }
        
        private synchronized void finish() {
            finished = true;
        }

        public final boolean hasListeners() {
            return null != listener || (null != listeners && listeners.size() > 0);
        }

        /**
         * Compares only url and key; filePath and listeners play no part, and an empty url never
         * matches.
         */
        @Override
        public final boolean equals(Object o) {
            boolean isEqual = false;
            if (null != o && o instanceof ImageLoadTask) {
                ImageLoadTask task = (ImageLoadTask) o;
                if (!Utility.stringIsEmpty(this.url) && this.url.equals(task.url)) {
                    if (this.key == task.key) {
                        isEqual = true;
                    }
                }
            }
            return isEqual;
        }

    }

    ConcurrentHashMap<String, ImageLoadTask> activeTasks = new ConcurrentHashMap<String, ImageLoadTask>();
    LockLinkedList<ImageLoadTask> pendingTasks = new LockLinkedList<ImageLoadTask>();
    /**
     * No core threads, at most 6, idle threads end after 60 s. The fair SynchronousQueue holds
     * nothing, so a job with no free thread is rejected at once, and the overridden handler
     * reports onError instead of throwing.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 6, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(true), new ThreadPoolExecutor.AbortPolicy() {
        @Override
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            if (null != r && r instanceof LoadRunnable) {
                ((LoadRunnable) r).onRejected();
            }
        }
    }) {

        @Override
        protected final void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            if (null != activeTasks && null != r && r instanceof LoadRunnable) {
                LoadRunnable loadRunnable = (LoadRunnable) r;
                if (null != loadRunnable.task) {
                    activeTasks.put(loadRunnable.task.url + loadRunnable.task.key, loadRunnable.task);
                }
            }
        }

        @Override
        protected final void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            if (null != activeTasks && null != r && r instanceof LoadRunnable) {
                LoadRunnable loadRunnable = (LoadRunnable) r;
                if (null != loadRunnable.task && activeTasks.size() > 0) {
                    activeTasks.remove(loadRunnable.task.url + loadRunnable.task.key);
                }
            }
        }

    };

    private ImageLoader() {

    }

    /**
     * Created and started lazily. release() clears the instance, after which the next call creates
     * a new one.
     */
    public final static ImageLoader getInstance() {
        if (null == ImageLoader.instance) {
            synchronized (ImageLoader.class) {
                if (null == ImageLoader.instance) {
                    ImageLoader loader = new ImageLoader();
                    // The scenes only call loadImage and reset, so the loader starts itself.
                    loader.start();
                    ImageLoader.instance = loader;
                }
            }
        }
        return ImageLoader.instance;
    }

    /**
     * Does nothing if already started. Otherwise it starts a low-priority looper thread and posts
     * queueRunner, which then keeps itself going.
     */
    public final void start() {
        if (null == this.loaderThread && null == this.loaderHandler) {
            this.loaderThread = new HandlerThread("Cocos2dImageLoader");
            this.loaderThread.setPriority(3);
            this.loaderThread.start();
            this.loaderHandler = new Handler(this.loaderThread.getLooper());
            this.paused = false;
            loaderHandler.post(queueRunner);
        }
    }

    /**
     * Removes every pending callback, including undelivered loadImage posts and the queueRunner
     * loop, before clearing pending tasks and restarting polling. Downloads already running
     * continue and still notify.
     */
    public final void reset() {
        purgeExecutor();
        if (null != loaderHandler) {
            loaderHandler.removeCallbacksAndMessages(null);
        }
        // The clear is posted before queueRunner, so the list is empty by the time the next poll
        // runs.
        if (null != pendingTasks && pendingTasks.size() > 0 && null != loaderHandler) {
            loaderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != pendingTasks) {
                        pendingTasks.clear();
                    }
                }
            });
        }
        this.paused = false;
        if (null != loaderHandler) {
            loaderHandler.post(queueRunner);
        }
    }

    /**
     * Shuts the loader down and drops the singleton, so the next getInstance builds and starts a
     * fresh one. executor.shutdown lets running downloads finish.
     */
    public final static void release() {
        if (null != ImageLoader.instance) {
            final ImageLoader instance = ImageLoader.instance;
            instance.purgeExecutor();
            if (null != instance.loaderHandler) {
                instance.loaderHandler.removeCallbacksAndMessages(null);
            }
            if (null != instance.loaderThread) {
                instance.loaderThread.quit();
            }
            if (null != instance.pendingTasks && instance.pendingTasks.size() > 0 && null != instance.loaderHandler) {
                instance.loaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != instance.pendingTasks) {
                            instance.pendingTasks.clear();
                        }
                    }
                });
            }
            // Once these are null, loadImage and processQueue do nothing for this instance.
            instance.loaderHandler = null;
            instance.loaderThread = null;
            instance.pendingTasks = null;
            if (null != instance.activeTasks && instance.activeTasks.size() > 0) {
                instance.activeTasks.clear();
                instance.activeTasks = null;
            }
            if (null != instance.executor) {
                instance.executor.shutdown();
                instance.executor = null;
            }
            ImageLoader.instance = null;
        }
    }

    /**
     * Synchronized so that reset and release don't purge concurrently. Exceptions are only
     * printed.
     */
    private synchronized void purgeExecutor() {
        try {
            if (null != this.executor) {
                this.executor.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadImage(final String url, final String filePath, final ImageLoadListener listener) {
        // Every request uses key 0, so requests are matched by URL alone.
        final int key = 0;
        // Calls made before start or after release are silently dropped, and their listener is
        // never called.
        if (null != loaderHandler && null != pendingTasks) {
            loaderHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (null == pendingTasks) {
                        return;
                    }
                    try {
                        boolean handled = false;
                        // do/while(false) only gives the steps a block that break can leave early.
                        do{
                            // join an already queued request for the same image
                            if (null != pendingTasks && pendingTasks.size() > 0) {
                                Iterator<ImageLoadTask> iterator = pendingTasks.iterator();
                                while (iterator.hasNext()) {
                                    ImageLoadTask pendingTask = iterator.next();
                                    boolean isEqual = false;
                                    if (!Utility.stringIsEmpty(pendingTask.url)
                                            && pendingTask.url.equals(url) && pendingTask.key == key) {
                                        isEqual = true;
                                    }
                                    if(isEqual)
                                    {
                                        if(null != listener)
                                        {
                                            pendingTask.addListener(listener);
                                        }
                                        handled = true;
                                        break;
                                    }
                                }
                            }
                            if(handled) break;
                            // join a request that is currently downloading
                            if(null != activeTasks && activeTasks.size() > 0)
                            {
                                // Looked up with the same url+key string that beforeExecute
                                // stores.
                                ImageLoadTask activeTask = activeTasks.get(url + key);
                                if(null != activeTask)
                                {
                                    // If the task has already finished, handled stays false and a
                                    // fresh task is queued. For a file that is already saved, that
                                    // new task completes right away from disk.
                                    synchronized (activeTask) {
                                        if (!activeTask.finished) {
                                            if(null != listener)
                                            {
                                                activeTask.addListener(listener);
                                            }
                                            handled = true;
                                        }
                                    }
                                    if(handled) break;
                                }
                            }
                            if(!handled)
                            {
                                // New tasks go to the tail, so downloads start in request order.
                                pendingTasks.add(new ImageLoadTask(url, filePath, key, listener));
                            }
                        }while(false);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 20);
        }
    }

    /**
     * Starts at most one task per pass. With 5 or more downloads active, the head stays queued and
     * the next pass runs in 300 ms; otherwise the next pass runs in 10 ms while work remains, or
     * in 300 ms when the list is empty. A head task whose key is out of range is discarded without
     * any callback.
     */
    final static void processQueue(ImageLoader instance) {
        try {
            if (null != instance.loaderHandler && null != instance.pendingTasks) {
                boolean isError = false;
                if (!instance.paused && instance.pendingTasks.size() > 0) {
                    ImageLoadTask task = instance.pendingTasks.getFirst();
                    if (null != task && instance.isKeyInRange(task.key)) {
                        if (null != instance.executor && instance.executor.getActiveCount() < 5) {
                            // The task leaves the list before execute, so a rejected job is
                            // reported through onRejected rather than retried.
                            instance.pendingTasks.removeFirst();
                            instance.executor.execute(instance.new LoadRunnable(task));
                        }
                        else
                        {
                            isError = true;
                        }
                    }
                    else {
                        instance.pendingTasks.removeFirst();
                    }
                }

                if (null != instance.loaderHandler) {
                    if (instance.pendingTasks.size() > 0) {
                        instance.loaderHandler.postDelayed(instance.queueRunner, isError ? 300 : 10);
                    } else {
                        instance.loaderHandler.postDelayed(instance.queueRunner, 300);
                    }
                }
            }
        } catch(Exception e) {

        }
    }

    final Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            processQueue(ImageLoader.this);
        }
    };

    private boolean isKeyInRange(int key) {
        return key >= this.minKey && key <= this.maxKey;
    }

    /**
     * The task is marked finished even when it has no listeners, so a later request for the same
     * URL queues a fresh attempt.
     */
    private static void notifyLoadError(ImageLoader instance, ImageLoadTask task, String msg) {
        if (null != task) {
            task.finish();
        }
        if(null != task && task.hasListeners()) {
            Utility.LogD(TAG, "load image error: url = " + task.url + "  errorMsg =  " + msg);
            if (instance.isKeyInRange(task.key)){
                if(null != task.listener)
                {
                    task.listener.onError();
                }
                if(null != task.listeners && task.listeners.size() > 0)
                {
                    for(ImageLoadListener listener : task.listeners)
                    {
                        if(null != listener)
                            listener.onError();
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the file exists, listeners or not, and that result alone stops
     * LoadRunnable from downloading.
     */
    private static boolean notifyLoadSuccess(ImageLoader instance, ImageLoadTask task) {
        boolean ret = false;
        if (null != task && Utility.isFileExists(task.filePath)) {
            ret = true;
            task.finish();
            if (instance.isKeyInRange(task.key) && task.hasListeners()) {
                Utility.LogD(TAG, "load image success: url = " + task.url);
                if(null != task.listener)
                {
                    task.listener.onSuccess(task.filePath);                    
                }
                if(null != task.listeners && task.listeners.size() > 0)
                {
                    for(ImageLoadListener listener : task.listeners)
                    {
                        if(null != listener)
                            listener.onSuccess(task.filePath);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Callbacks arrive on a pool thread or on the loader thread, never on the main thread, so a
     * listener must hand UI work off itself.
     */
    public interface ImageLoadListener {
        void onSuccess(String filePath);
        void onError();
    }
}
