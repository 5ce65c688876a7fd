/*
 * Loads images for list rows in the background. Requests wait in pendingTasks on a worker
 * HandlerThread and are handed one at a time to a small thread pool. Each is decoded from its
 * local file (or a remote bitmap), downloaded to that file when decoding yields nothing, and
 * delivered to a listener on the main thread. getInstance returns the shared loader, and start
 * must run first, because enqueue and dispatch do nothing without the worker handler. A
 * self-reposting poll, processRunnable, moves tasks into the executor, while runningTasks, keyed
 * by url plus index, lets enqueue and isLoadingFor see work in flight. Index limits, global or per
 * tag, are checked at dispatch, at run time and at delivery, so rows scrolled out of range are
 * dropped.
 */
package com.belnovio.android.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belnovio.android.common.AppType;
import com.belnovio.android.model.LockLinkedList;
import com.jalronor.android.v2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader2 {
    private static final String logTag = ImageLoader2.class.getName();

    /**
     * Results arrive on the main thread, and in every call the tag is url concatenated with index
     * and the last argument is the url. onImageReady is for a bitmap decoded without downloading,
     * onImageDownloaded for one decoded right after a download.
     */
    public static interface ImageLoadListener {
        void onImageReady(final String tag, final Bitmap bitmap,
                final String label);

        void onImageDownloaded(final String tag, final Bitmap bitmap,
                final String url);
    }

    /**
     * The listener under the name the tile holders use: a decode from disk arrives as
     * onImageReady, a fresh download as onImageLoaded.
     */
    public static abstract class LoadCallback implements ImageLoadListener {
        public abstract void onImageLoaded(String key, Bitmap bitmap, String imageKey);

        @Override
        public final void onImageDownloaded(String tag, Bitmap bitmap, String url) {
            onImageLoaded(tag, bitmap, url);
        }
    }

    /**
     * The listener under the older loader's names. Failed loads are not delivered (see
     * deliverResult), so onImageLoadError is not called.
     */
    public static abstract class OnImageLoadListener implements ImageLoadListener {
        public abstract void onImageLoadFromLocal(String tag, Bitmap bitmap, String url);

        public abstract void onImageLoadFromWeb(String tag, Bitmap bitmap, String url);

        public abstract void onImageLoadError(String url);

        @Override
        public final void onImageReady(String tag, Bitmap bitmap, String url) {
            onImageLoadFromLocal(tag, bitmap, url);
        }

        @Override
        public final void onImageDownloaded(String tag, Bitmap bitmap, String url) {
            onImageLoadFromWeb(tag, bitmap, url);
        }
    }

    /**
     * Inclusive per-tag index range that isWithinLimits uses instead of the global range when the
     * tag is registered.
     */
    static final class LoadLimit {
        public int minLimit;
        public int maxLimit;
    }

    /**
     * One load request. downloaded is set just before the download so deliverResult can tell a
     * fresh download from a decode of a file that already existed.
     */
    static final class LoadTask {
        public String url;
        public String localPath;
        public String tag;
        public int index;
        public int sampleSize;
        public Bitmap.Config config;
        public ImageLoadListener listener;
        public boolean downloaded;

        public LoadTask(String url, String localPath, int index,
                ImageLoadListener listener) {
            super();
            this.url = url;
            this.localPath = localPath;
            this.index = index;
            this.listener = listener;
        }

        /**
         * Two tasks are equal when the url is non-empty and both url and index match;
         * pendingTasks.contains relies on this to drop duplicates. Tag, listener and decode
         * options are ignored, so a second request for the same url and index with a different
         * listener counts as a duplicate.
         */
        @Override
        public final boolean equals(Object o) {
            boolean isequal = false;
            if (o != null && o instanceof LoadTask) {
                LoadTask task = (LoadTask) o;
                isequal = !Utility.stringIsEmpty(this.url) && this.url.equals(task.url) && this.index == task.index;
            }
            return isequal;
        }
    }

    /**
     * Runs one task on a pool thread: decode first, and only when that yields no bitmap, download
     * to localPath and decode again.
     */
    final class LoadRunnable implements Runnable {
        public LoadTask task;

        public LoadRunnable(LoadTask task) {
            this.task = task;
        }

        @Override
        public final void run() {
            if (task == null)
                return;
            // Limits are checked again here because the visible range may have moved since
            // processRunnable dispatched the task.
            if (!isWithinLimits(task.tag, task.index)) {
                return;
            }
            Thread thread = Thread.currentThread();
            String threadName = thread.getName();
            try {
                // The prefix is added only once, so a reused pool thread does not collect repeated
                // prefixes.
                if (!threadName.startsWith("MRImageLoadRunnable")) {
                    thread.setName("MRImageLoadRunnable:" + threadName);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (!isWithinLimits(task.tag, task.index)) {
                return;
            }
            // decodeTask returns true once it has delivered something, bitmap or failure. A
            // download therefore happens only when the decode produced no bitmap and the index is
            // still in range.
            if (decodeTask(task) || !isWithinLimits(task.tag, task.index)) {
                return;
            }

            try {
                // Set before downloading so the second decode is delivered as onImageDownloaded
                // rather than onImageReady.
                task.downloaded = true;
                downloadToFile(task.url, task.localPath);
                decodeTask(task);
            } catch (IOException e) {
                // A failed download may leave a partial file at localPath; deleting it keeps a
                // later decode from reading it.
                if (task != null && !Utility.stringIsEmpty(task.localPath)) {
                    File file = new File(task.localPath);
                    if (file.exists())
                        Utility.deleteFile(file);
                }
                deliverResult(task, true, null);
            } catch (OutOfMemoryError e) {
                System.gc();
                deliverResult(task, true, null);
            } catch (Exception e) {
                deliverResult(task, true, null);
            }
        }

        /**
         * Called by the executor's rejection handler, so a task that found no pool thread still
         * has a result posted.
         */
        public final void deliverFailure() {
            if (task != null)
                deliverResult(task, true, null);
        }
    }

    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static ImageLoader2 instance;

    /**
     * Global inclusive index range; the defaults accept every int until setLoadLimit narrows it.
     */
    private int minLoadLimit = Integer.MIN_VALUE;
    private int maxLoadLimit = Integer.MAX_VALUE;
    /**
     * Cap on pendingTasks; once it is reached, enqueue drops the oldest request to make room for
     * the new one.
     */
    private int maxQueueSize = Integer.MAX_VALUE;
    /**
     * While true, processRunnable keeps polling but dispatches nothing, and queued tasks stay
     * where they are.
     */
    private boolean locked = false;
    private HandlerThread workerThread = null;
    private Handler mainHandler = null;
    private Handler workerHandler = null;
    private Map<String, LoadLimit> limits;
    /**
     * FIFO of requests waiting for dispatch. Enqueue's posted runnable appends at the tail and
     * processRunnable takes from the head.
     */
    private LockLinkedList<LoadTask> pendingTasks;

    /**
     * Tasks currently executing, keyed by url + index: url "a.jpg" with index 3 gives "a.jpg3".
     * Filled in beforeExecute and emptied in afterExecute.
     */
    private ConcurrentHashMap<String, LoadTask> runningTasks;

    private final int tagKey = R.string.app_name;

    private ThreadPoolExecutor executor;

    /**
     * Dispatch loop on the worker thread. Each pass moves at most one task from the head of
     * pendingTasks to the executor, then reposts itself.
     */
    private final Runnable processRunnable = new Runnable() {
        @Override
        public final void run() {
            try{
                if(workerHandler==null || pendingTasks == null) return;
                boolean reEnqueue = false;
                if (!locked && pendingTasks.size() > 0) {
                    LoadTask task = pendingTasks.getFirst();
                    // An out-of-range head is discarded rather than kept, so after a scroll the
                    // stale requests drain off the front one per pass.
                    if (task == null || !isWithinLimits(task.tag, task.index)) {
                        pendingTasks.removeFirst();
                    } else if (executor == null || executor.getActiveCount() >= 5) {
                        reEnqueue = true;
                    } else {
                        pendingTasks.removeFirst();
                        executor.execute(new LoadRunnable(task));
                    }
                }
                // Polls again in 20 ms while work is waiting and can be dispatched, and in 300 ms
                // when the pool is busy or the queue is empty. Only removeCallbacksAndMessages in
                // reset or destroy cancels a pending pass.
                if(workerHandler != null){
                    if(pendingTasks.size()>0){
                        workerHandler.postDelayed(processRunnable, reEnqueue?300:20);
                    }else{//avoid excessive polling
                        workerHandler.postDelayed(processRunnable, 300);
                    }
                }
            }catch(Exception e){
                
            }
        }
    };

    private ImageLoader2() {
        this.limits = new HashMap<String, LoadLimit>();
        pendingTasks = new LockLinkedList<LoadTask>();
        runningTasks = new ConcurrentHashMap<String, LoadTask>();

        // A rejected LoadRunnable, for instance when all six pool threads are busy, gets a failure
        // delivered instead of the exception AbortPolicy would throw.
        ThreadPoolExecutor.AbortPolicy rejectedHandler = new ThreadPoolExecutor.AbortPolicy() {
            @Override
            public void rejectedExecution(Runnable runnable,
                    ThreadPoolExecutor executor) {
                if (runnable != null && runnable instanceof LoadRunnable) {
                    ((LoadRunnable) runnable).deliverFailure();
                }
            }
        };

        // Core size 0 with a SynchronousQueue means no task waits inside the pool: each execute
        // hands off to an idle thread or starts a new one, up to 6. Idle threads exit after 60
        // seconds.
        executor = new ThreadPoolExecutor(0, 6, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true), rejectedHandler) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Registering here and removing in afterExecute keeps runningTasks to tasks
                // actually running. enqueue consults it to skip duplicates, and isLoadingFor to
                // report progress.
                if (runningTasks != null && r != null && r instanceof LoadRunnable) {
                    LoadTask task = ((LoadRunnable) r).task;
                    if (task != null) {
                        runningTasks.put(task.url + task.index, task);
                    }
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                if (runningTasks != null && r != null && r instanceof LoadRunnable) {
                    LoadTask task = ((LoadRunnable) r).task;
                    if (task != null && runningTasks.size() > 0) {
                        runningTasks.remove(task.url + task.index);
                    }
                }
            }
        };
    }

    /**
     * Double-checked creation under the class lock. After destroy, the next call builds a fresh
     * loader, which still needs start before it loads anything.
     */
    public final static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }

        return instance;
    }

    /**
     * Runs only while no thread or handlers exist, so repeated calls do nothing, and the fields
     * nulled by destroy let a new loader be started. Priority 3 is below Thread.NORM_PRIORITY (5).
     */
    public final void start() {
        if (workerThread == null && mainHandler == null && workerHandler == null) {
            workerThread = new HandlerThread("ImageLoader");
            workerThread.setPriority(3);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            locked = false;
            workerHandler.post(processRunnable);
        }
    }

    /**
     * Drops all queued work but keeps the thread, handlers and running tasks. Removing every
     * worker callback cancels the dispatch loop and any enqueue runnables still inside their 30 ms
     * delay, and removing main callbacks drops results not yet delivered. processRunnable is then
     * posted again so dispatch resumes unlocked.
     */
    public final void reset() {
        purgeExecutor();

        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (pendingTasks != null) {
            pendingTasks.clear();
        }

        locked = false;
        if (workerHandler != null) {
            workerHandler.post(processRunnable);
        }
    }

    /**
     * Stops the handlers and the worker thread, empties and nulls the queues, and shuts down the
     * executor, which lets submitted tasks finish. Their results are dropped because mainHandler
     * is then null. Finally it clears instance so getInstance builds a new loader.
     */
    public final static void destroy() {
        if (instance != null) {
            ImageLoader2 self = instance;

            self.purgeExecutor();

            if (self.workerHandler != null) {
                self.workerHandler.removeCallbacksAndMessages(null);
                self.workerHandler = null;
            }

            if (self.mainHandler != null) {
                self.mainHandler.removeCallbacksAndMessages(null);
                self.mainHandler = null;
            }

            if (self.workerThread != null) {
                self.workerThread.quit();
                self.workerThread = null;
            }

            if (self.pendingTasks != null) {
                self.pendingTasks.clear();
                self.pendingTasks = null;
            }

            if (self.runningTasks != null && self.runningTasks.size() > 0) {
                self.runningTasks.clear();
                self.runningTasks = null;
            }

            if (self.executor != null) {
                self.executor.shutdown();
                self.executor = null;
            }

            self.limits.clear();

            instance = null;
        }
    }

    /**
     * Asks the executor to remove cancelled tasks from its queue; any exception is printed, not
     * thrown.
     */
    private synchronized void purgeExecutor() {
        if(executor != null){
            try{
                executor.purge();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 while something is still loading and 1 when idle. Any pending request counts;
     * otherwise a running task counts only if a view under the given view carries the tag url +
     * index. With a null view and an empty queue the result is 1.
     */
    public final int isLoadingFor(View view) {
        int result = 1;
        if (pendingTasks != null && pendingTasks.size() > 0) {
            result = 0;
        } else if (view != null && runningTasks != null && runningTasks.size() > 0) {
            ArrayList<LoadTask> tasks = new ArrayList<LoadTask>(runningTasks.values());
            for (LoadTask task : tasks) {
                if (view != null && task != null
                        && view.findViewWithTag(task.url + task.index) != null) {
                    result = 0;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Ignored when min > max, so setLoadLimit(5, 2) keeps the previous range. setLoadLimit(3, 12)
     * admits indexes 3 through 12 inclusive for requests without registered tag limits.
     */
    public final void setLoadLimit(int minLoadLimit,
            int maxLoadLimit) {
        if (minLoadLimit <= maxLoadLimit) {
            this.minLoadLimit = minLoadLimit;
            this.maxLoadLimit = maxLoadLimit;
            Utility.LogD(logTag, "set Image load Limit " + this.minLoadLimit + " "
                    + this.maxLoadLimit);
        }
    }

    public final void lock() {
        Utility.LogD(logTag, "lock");
        this.locked = true;
    }

    public final void unlock() {
        Utility.LogD(logTag, "unlock");
        this.locked = false;
    }

    /**
     * Takes effect on the next enqueue; tasks already queued beyond the new size are not trimmed.
     */
    public final void setMaxQueueSize(int size) {
        this.maxQueueSize = size;
    }

    /** Pauses dispatch while a list scrolls; the same as lock. */
    public final void pause() {
        lock();
    }

    public final void resume() {
        unlock();
    }

    /** Starts the loader if needed; the lists call it after reset. */
    public final void refresh() {
        start();
    }

    /**
     * A list's type is the number of requests it keeps queued (its visible item count, or
     * Integer.MAX_VALUE for all), so it sets the queue size.
     */
    public final void setDisplayListType(int type) {
        setMaxQueueSize(type);
    }

    /**
     * first and last are the inclusive row indexes to load, passed straight to setLoadLimit.
     */
    public final void setVisibleRange(int first, int last) {
        setLoadLimit(first, last);
    }

    /**
     * True once a load has been delivered into the view for this url, because the delivery
     * callbacks store the url under the app_name tag key.
     */
    public final boolean isImageLoaded(ImageView view, String url) {
        return isViewTagged(view, url);
    }

    /**
     * Compares the view's keyed tag, stored under the app_name resource id, with tag. A null or
     * empty tag never matches, so the "" written by loadInto leaves a view unmatched until its
     * next delivery.
     */
    public static boolean isViewTagged(ImageView view, String tag) {
        boolean result = false;
        if (view != null) {
            Object obj = view.getTag(R.string.app_name);
            if (!Utility.stringIsEmpty(tag)) {
                if (tag.equals(obj)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Downloads the requested image from the specified URL, and displays it
     * asynchronously in the given ImageView. This method is equivalent to
     * {@link #displayWithOptions} with sampleSize 1, default placeholder image,
     * and no fadein animation.
     * 
     * @param imageView
     *            An ImageView where the image will be displayed, or null.
     * @param url
     *            The image URL to retrieve.
     * @param index
     *            The index used to identify this request.
     */
    public final void display(View container,
            ImageView imageView, String url, String localPath, int index) {
        // The placeholder used here is the system transparent colour.
        displayWithOptions(container, imageView, url, localPath, index,
                android.R.color.transparent, false, 1);
    }

    /**
     * Downloads the requested image from the specified URL, and displays it
     * asynchronously in the given ImageView.
     * 
     * @param imageView
     *            An ImageView where the image will be displayed, or null.
     * @param url
     *            The image URL to retrieve.
     * @param index
     *            The index used to identify this request.
     * @param defaultResId
     *            The drawable file to display while the image is being
     *            loaded/decoded.
     * @param fadein
     *            Whether we should do a transition animation from the
     *            placeholder image
     * @param sampleSize
     *            The sample size passed on to the decoder.
     */
    public final void displayWithOptions(View container,
            ImageView imageView, String url, String localPath, int index,
            int defaultResId, boolean fadein, int sampleSize) {
        loadInto(container, imageView, url, localPath, index, defaultResId,
                fadein, sampleSize, null);
    }

    /**
     * Downloads the requested image from the specified URL, and displays it
     * asynchronously in the given ImageView.
     * 
     * @param imageView
     *            An ImageView where the image will be displayed, or null.
     * @param url
     *            The image URL to retrieve.
     * @param index
     *            The index used to identify this request.
     * @param defaultResId
     *            The drawable file to display while the image is being
     *            loaded/decoded.
     * @param fadein
     *            Whether we should do a transition animation from the
     *            placeholder image
     * @param sampleSize
     *            The sample size passed on to the decoder.
     * @param prefConfig
     *            The config of decoded bitmap.@link Bitmap.Config
     */
    public final void loadInto(final View container, ImageView imageView,
            final String url, final String localPath, final int index,
            int defaultResId, final boolean fadein, int sampleSize,
            Bitmap.Config prefConfig) {
        // A view already showing this url is neither reset nor queued again.
        if (imageView != null
                && !isViewTagged(imageView, url)) {
            // Clearing the keyed tag first means a view reused for another url stops matching its
            // old url until the new load lands.
            imageView.setTag(R.string.app_name, "");
            imageView.setImageResource(defaultResId);

            if (!Utility.stringIsEmpty(url)) {
                // The tag is null, so the global limits apply. The callbacks find the target with
                // container.findViewWithTag(url + index), which matches the view's plain tag, so
                // callers must set that tag on the ImageView.
                enqueue(null, url, localPath, index, new ImageLoadListener() {
                    @Override
                    public void onImageReady(String tag, Bitmap bitmap, String label) {
                        try {
                            if (bitmap == null)
                                return;
                            if (container == null)
                                return;
                            View view = container
                                    .findViewWithTag(tag);
                            // If the row now holds a different request, the lookup fails and the
                            // bitmap is recycled instead of shown.
                            if (view != null && view instanceof ImageView) {
                                view.setTag(R.string.app_name, label);
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onImageDownloaded(String tag, Bitmap bitmap, String url) {
                        try {
                            if (bitmap == null)
                                return;
                            if (container == null)
                                return;
                            View found = container
                                    .findViewWithTag(tag);
                            if (found != null && found instanceof ImageView) {
                                ImageView view = (ImageView) found;
                                view.setTag(R.string.app_name, url);
                                // Only fresh downloads fade in; decodes of existing files are set
                                // directly in onImageReady.
                                if (fadein) {
                                    animatedSetBitmap(view, bitmap);
                                } else {
                                    view.setImageBitmap(bitmap);
                                }
                            } else {
                                bitmap.recycle();
                            }
                        } catch (Exception e) {

                        }
                    }

                }, sampleSize, prefConfig);
            }
        }
    }

    public final void loadImage(View container, ImageView imageView, String url, String localPath, int index) {
        display(container, imageView, url, localPath, index);
    }

    public final void displayImage(View container, ImageView imageView, String url, String localPath, int index,
            int defaultResId, boolean fadein, int sampleSize) {
        displayWithOptions(container, imageView, url, localPath, index, defaultResId, fadein, sampleSize);
    }

    public final void loadImage(View container, ImageView imageView, String url, String localPath, int index,
            int defaultResId, boolean fadein, int sampleSize, Bitmap.Config prefConfig) {
        loadInto(container, imageView, url, localPath, index, defaultResId, fadein, sampleSize, prefConfig);
    }

    /**
     * Form for callers without a view: the tag selects per-tag limits and the listener receives
     * results directly.
     */
    public final void loadImage(String tag, String url, String localPath, int index, ImageLoadListener listener,
            int sampleSize, Bitmap.Config prefConfig) {
        enqueue(tag, url, localPath, index, listener, sampleSize, prefConfig);
    }

    /**
     * Queues a load request after a short delay. The tag selects the load
     * limits set with {@link #setLimitsFor}; requests already queued or
     * running for the same url and index are skipped.
     */
    public final void enqueue(final String tag, final String url,
            final String localPath, final int index,
            final ImageLoadListener listener, final int sampleSize,
            final Bitmap.Config prefConfig) {
        // Before start or after destroy, the request is dropped without notice.
        if (workerHandler != null && pendingTasks != null) {
            // The task is built and queued on the worker thread 30 ms later, so enqueue and
            // processRunnable change pendingTasks from the same thread.
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingTasks != null) {
                        LoadTask task = new LoadTask(url, localPath, index, listener);
                        task.tag = tag;
                        task.sampleSize = sampleSize;
                        task.config = prefConfig;
                        // An equal task already queued, or one running under the key url + index,
                        // means this request and its listener are dropped.
                        if ((pendingTasks.contains(task))
                                || (runningTasks != null && runningTasks.size() > 0 && runningTasks.get(url + index) != null)) {
                            return;
                        }
                        try{
                            // With maxQueueSize 10 and 10 queued, the head is removed and the new
                            // request goes to the tail, so the most recent requests are kept.
                            if (pendingTasks.size() < maxQueueSize) {
                                pendingTasks.add(task);
                            } else {
                                pendingTasks.removeFirst();
                                pendingTasks.add(task);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }, 30);
        }
    }

    /**
     * Returns false only for a missing listener, or when decoding yields no bitmap without
     * throwing; only then does the caller download. A thrown error delivers a failure and returns
     * true. The bitmap is read from localPath when the app type is JalroNor or external storage is
     * mounted, and from url otherwise.
     */
    private boolean decodeTask(LoadTask task) {
        boolean hasValidResult = true;
        if (task == null || task.listener == null) {
            return false;
        }
        try {
            String url = task.url;
            String localPath = task.localPath;
            int sampleSize = task.sampleSize;
            Bitmap.Config prefConfig = task.config;

            Bitmap bitmap = null;

            if (Utility.getAppType() == AppType.JalroNor
                    || Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                bitmap = ImageDownloader.loadLocalBitmap(localPath,
                        sampleSize, prefConfig);
            } else {
                bitmap = ImageDownloader.loadRemoteBitmap(url, sampleSize, prefConfig);
            }

            if (bitmap != null) {
                deliverResult(task, false, bitmap);
            } else {
                hasValidResult = false;
            }
        } catch (IOException e) {
            deliverResult(task, true, null);
        } catch (OutOfMemoryError e) {
            System.gc();
            deliverResult(task, true, null);
        } catch (Exception e) {
            deliverResult(task, true, null);
        }

        return hasValidResult;
    }

    /**
     * Posts to the main thread only when mainHandler, task and listener all exist. A bitmap goes
     * to onImageDownloaded when task.downloaded is set and to onImageReady otherwise.
     */
    private void deliverResult(final LoadTask task, final boolean isError,
            final Bitmap bitmap) {
        if (mainHandler != null && task != null && task.listener != null) {
            Utility.LogD(logTag, "display imageview:index= " + task.index
                    + " isError  " + isError);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A row that has left the range by delivery time gets nothing.
                    if(isWithinLimits(task.tag, task.index)){
                        if (isError) {
                            // failed loads are not passed on to the listener
                        } else {
                            if (task.downloaded && bitmap != null) {
                                task.listener.onImageDownloaded(task.url + task.index, bitmap,
                                        task.url);
                            } else if (bitmap != null) {
                                task.listener.onImageReady(task.url + task.index, bitmap,
                                        task.url);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Delegates to ImageDownloader.download. An IOException reaches LoadRunnable, which deletes
     * the partial file.
     */
    public static void downloadToFile(String url, String localPath)
            throws IOException {
        ImageDownloader.download(url, localPath);
    }

    /*
     * animatedSetBitmap
     */
    private static void animatedSetBitmap(ImageView view, Bitmap bitmap) {
        if (view != null && bitmap != null) {
            final Animation inAnimation = AnimationUtils.loadAnimation(
                    view.getContext(), android.R.anim.fade_in);
            view.setImageBitmap(bitmap);
            view.startAnimation(inAnimation);
        }
    }

    /**
     * Limits registered for a non-empty tag replace the global ones, and both ends are inclusive.
     * With min 3 and max 12, indexes 2 and 13 are rejected while 3 and 12 pass.
     */
    private boolean isWithinLimits(String tag, int index) {
        int min = this.minLoadLimit;
        int max = this.maxLoadLimit;

        if (!Utility.stringIsEmpty(tag) && this.limits.containsKey(tag)) {
            LoadLimit limit = this.limits.get(tag);
            if (limit != null) {
                min = limit.minLimit;
                max = limit.maxLimit;
            }
        }

        return index < min || index > max ? false : true;
    }

    /**
     * Registers the tag or resets its range to 0..Integer.MAX_VALUE. Requests with this tag then
     * ignore setVisibleRange but still reject negative indexes.
     */
    public final void setLimitsFor(String tag) {
        LoadLimit limit = this.limits.get(tag);
        if (limit == null) {
            limit = new LoadLimit();
            this.limits.put(tag, limit);
        }

        limit.minLimit = 0;
        limit.maxLimit = Integer.MAX_VALUE;
    }
}
