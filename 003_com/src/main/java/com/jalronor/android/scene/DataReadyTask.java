/*
 * Runs on a background thread after fresh data reaches the native scene, logging the DataReady
 * result code as an analytics event and evicting the cached entry for certain result codes.
 */
package com.jalronor.android.scene;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.DataResultCode;
import com.belnovio.android.util.AnalyticsHelper;

final class DataReadyTask implements Runnable {

    final BaseScene scene;
    final int result;
    final String cacheKey;
    final int dataType;

    DataReadyTask(BaseScene scene, int result, String cacheKey, int dataType) {
        this.scene = scene;
        this.result = result;
        this.cacheKey = cacheKey;
        this.dataType = dataType;
    }

    @Override
    public void run() {
        AnalyticsHelper.onEvent(scene.activity, "DataReadyResult", DataResultCode.toString(result));
        // Codes -103 to -106 with a non-empty key delete the cached WebVideoData entry, except
        // -106 for data type 2 in a WebVideoListScene or for a key containing "nav=shai_xuan",
        // which keep it.
        if ((result == -106 || result == -103 || result == -105 || result == -104) && !Utility.stringIsEmpty(cacheKey)) {
            if (result == -106 && dataType == 2 && scene instanceof WebVideoListScene) {

            } else if (result == -106 && cacheKey.contains("nav=shai_xuan")) {

            } else {
                CacheManager.deleteCache(cacheKey, CacheManager.CacheType.WebVideoData);
            }
        }
    }

}
