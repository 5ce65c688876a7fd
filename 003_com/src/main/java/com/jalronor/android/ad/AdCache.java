/*
 * Keeps one image ad per AdScene. It fetches the ad's description from the API host and downloads
 * its image through prepare. It then stores the JSON, with the image's local path added under
 * "local", in a per-scene file. requestAd and requestAdSync both end in saveAd. loadAdIntoCache
 * later reads that file back into the in-memory SparseArray and stamps the load time.
 * reportAdDuration sends the elapsed time to the ad's log URL and evicts the entry, and only after
 * that eviction will a request for the scene go to the network again.
 */
package com.jalronor.android.ad;

import android.util.SparseArray;

import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;

import java.io.File;

import org.json.JSONObject;

public final class AdCache {
    /*
     * 常量、变量
     */
    private static SparseArray<AdImageResource> cache = new SparseArray<AdImageResource>();

    /*
     * 公有方法
     */
    public static void requestAd(final AdScene scene) {
        // An ad still held in memory suppresses a new fetch until reportAdDuration removes it.
        if (AdCache.getCachedAd(scene) != null)
            return;
        // The lowercased scene name becomes the p parameter and AppConfig's argument string is
        // appended; the whole URL then passes through DataPluginHelper before it is used.
        String url = DataPluginHelper.handleStringData(
                10000,
                String.format("http://%s/getad.aspx?p=%s&%s", AppConfig.getApiHost(),
                        scene.name().toLowerCase(), AppConfig.getArguments()));
        Utility.LogD("MoliAdLog", "request " + url);
        ApiClient.requestString(url, new AsyncRequest() {
            // A failed request is dropped, so both the memory cache and the stored file stay as
            // they were.
            @Override
            public void RequestError(Object source, int errorCode,
                    String errorMsg) {
            }

            @Override
            public void RequestComplete(Object source, Object result) {
                if (result == null || !(result instanceof String)) {}
                else {
                    JSONObject jsonObject = JsonUtil
                            .getJsonObject((String) result);
                    // The parsed JSON passes through DataPluginHelper together with the lowercased
                    // scene name; saveAd ignores a null result.
                    jsonObject = DataPluginHelper.handleJSONObjectData(
                            10011, jsonObject,
                            scene.name().toLowerCase());
                    saveAd(jsonObject, scene);
                }
            }
        }, 0);
    }
    
    public static void requestAdSync(final AdScene scene) {
        if (AdCache.getCachedAd(scene) != null)
            return;
        String url = DataPluginHelper.handleStringData(
                10000,
                String.format("http://%s/getad.aspx?p=%s&%s", AppConfig.getApiHost(),
                        scene.name().toLowerCase(), AppConfig.getArguments()));
        Utility.LogD("MoliAdLog", "request " + url);
        // Blocks the calling thread until the response string is returned, unlike requestAd's
        // callback.
        String response = HttpRequest.httpRequestString(url);
        JSONObject jsonObject = JsonUtil.getJsonObject(response);
        jsonObject = DataPluginHelper.handleJSONObjectData(
                10011, jsonObject,
                scene.name().toLowerCase());
        saveAd(jsonObject, scene);
    }

    /**
     * Compares the fresh description with the stored one. An empty image URL or log means there is
     * no ad, so the scene's file and its local image are deleted. A resource equal to the stored
     * one is left alone. Otherwise the image is prepared and the JSON is written.
     */
    public static void saveAd(JSONObject jsonObject, final AdScene scene) {
        if (jsonObject == null)
            return;
        final AdImageResource resource = new AdImageResource(jsonObject);
        final AdImageResource localResource = AdCache.readAdFromFile(scene);
        boolean hasResource = !Utility.stringIsEmpty(resource.imageUrl)
                && !Utility.stringIsEmpty(resource.log);
        if (!hasResource) {
            if (localResource != null) {
                Utility.deleteFile(new File(getAdFilePath(scene)));
                if (!Utility.stringIsEmpty(localResource.localPath)) {
                    Utility.deleteFile(new File(localResource.localPath));
                }
            }
            return;
        }
        // A null localResource never matches, so the first ad for a scene always goes on to
        // prepare.
        if (resource.equals(localResource))
            return;
        // 准备资源文件
        resource.prepare();
        // Nothing is stored unless prepare left an image at localPath, so the scene file never
        // points at a missing image.
        if (!Utility.isFileExists(resource.localPath)) {
            return;
        }
        try {
            // The local image path is written under "local" next to the server fields, overwriting
            // any earlier file for the scene.
            jsonObject.put("local", resource.localPath);
            Utility.saveFile(getAdFilePath(scene), jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored ad only when the file parses to a JSONObject with a non-empty image URL
     * and log and an existing image. Any other file content is deleted so it is not read again.
     */
    public static AdImageResource readAdFromFile(final AdScene scene) {
        final File adFile = new File(getAdFilePath(scene));
        if (adFile.exists()) {
            Object jsonObject = Utility.parseJSONObject(Utility
                    .readFile(adFile.getAbsolutePath()));
            if (jsonObject != null && jsonObject instanceof JSONObject) {
                final AdImageResource resource = new AdImageResource(
                        (JSONObject) jsonObject);
                if (!Utility.stringIsEmpty(resource.imageUrl)
                        && !Utility.stringIsEmpty(resource.log)
                        && Utility.isFileExists(resource.localPath)) {
                    return resource;
                }
            }
            Utility.deleteFile(adFile);
        }
        return null;
    }

    /**
     * The file name is the scene's numeric value, placed inside AppConfig's ad folder.
     */
    private static String getAdFilePath(final AdScene scene) {
        return Utility.combinePath(AppConfig.getAdFolder(),
                String.valueOf(scene.getValue()));
    }

    public static AdImageResource loadAdIntoCache(final AdScene scene) {
        AdImageResource resource = readAdFromFile(scene); 
        // The timestamp set here is the start point that reportAdDuration measures from.
        if (resource != null && Utility.isFileExists(resource.localPath)) {
            resource.timestamp = System.currentTimeMillis();
            AdCache.cache.put(scene.getValue(), resource);
            return resource;
        }
        return null;
    }

    public static void reportAdDuration(final AdScene scene) {
        AdImageResource resource = cache.get(scene.getValue());
        if (resource == null)
            return;
        // Milliseconds since loadAdIntoCache; e.g. loaded at 1000 and reported at 6500 gives
        // duration=5500, appended to the log URL.
        long duration = System.currentTimeMillis() - resource.timestamp;
        LogUtil.sendAdLog(Utility.appendUrlQuery(resource.log,
                String.format("duration=%d", duration)));
        // Removing the entry prevents a second report for the same load and lets the next request
        // for this scene fetch again.
        AdCache.cache.remove(scene.getValue());
    }

    public static AdImageResource getCachedAd(final AdScene scene) {
        return AdCache.cache.get(scene.getValue());
    }
}
