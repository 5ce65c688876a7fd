/*
 * Runs on the UI thread to fill the owning view's related grid with the first few recommended
 * items, followed by one extra entry that opens the recommend tab.
 */
package com.jalronor.android.view;

import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;

import java.util.ArrayList;
import java.util.List;

final class RecommendResultTask implements Runnable {
    final RecommendRequest request;
    final Object result;

    RecommendResultTask(RecommendRequest recommendrequest, Object obj) {
        request = recommendrequest;
        result = obj;
    }

    @Override
    public final void run() {
        List list = (List)result;
        if (list != null) {
            MListItemData mlistitemdata = new MListItemData(null);
            // The drawable id, turned into a string, marks this entry; WebVideoInfoView's click
            // handler compares imgUrl with the same string.
            mlistitemdata.imgUrl = String.valueOf(R.drawable.videoinfo_morevideo);
            mlistitemdata.title = request.infoView.getContext().getString(R.string.videoinfo_recommend);
            ArrayList arraylist = new ArrayList();
            // For example, 8 results give i = 5 and 3 results give i = 3, so the grid holds at
            // most 6 entries.
            int i = Math.min(5, list.size());
            for (int j = 0; j < i; j++)
                arraylist.add(list.get(j));

            arraylist.add(mlistitemdata);
            if (request.infoView.relatedList != null)
                request.infoView.relatedList.setData(arraylist);
        }
    }
}
