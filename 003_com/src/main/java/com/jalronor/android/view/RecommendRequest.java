/*
 * Handles the completion of the related-videos request started by WebVideoInfoView.bindVideo, and
 * passes a List result to RecommendResultTask on the UI thread.
 */
package com.jalronor.android.view;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;

import java.util.List;

final class RecommendRequest implements AsyncRequest {
    final int videoId;
    final WebVideoInfoView infoView;

    RecommendRequest(WebVideoInfoView infoview, int i) {
        infoView = infoview;
        videoId = i;
    }

    @Override
    public final void RequestComplete(Object obj, Object obj1) {
        // A completion is used only if its key equals videoId and its payload is a List.
        if ((Integer)obj == videoId && obj1 != null && (obj1 instanceof List))
            Utility.runInUIThread(new RecommendResultTask(this, obj1));
    }

    @Override
    public final void RequestError(Object obj, int i, String s) {
        int j = ((Integer)obj).intValue();
        if (j != videoId) ;
    }
}
