/*
 * OK-button handler of the subtitle picker. It takes the entry at the launcher's
 * selectedSubtitleIndex, stores it on the play item, marks the item ready and runs the launch
 * callback.
 */
package com.jalronor.android;

import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.v2.R;

final class SubtitleConfirmListener
implements View.OnClickListener
{
    SubtitleConfirmListener(PlayerLauncher launcher, String as[], PlayItem playitem, PlayerLauncher.LaunchCallback launchcallback)
    {
    	this.launcher = launcher;
	    subtitles = as;
	    item = playitem;
	    callback = launchcallback;
    }

    public final void onClick(View view)
    {
        // The index starts at 0 from launchPlay, so an untouched picker yields the first entry.
        String s = subtitles[launcher.selectedSubtitleIndex];
        // The setting_subtitle_title label entry stands for no subtitle and is stored as an empty
        // string.
        if(s.equals(Utility.getCurrentContext().getResources().getString(R.string.setting_subtitle_title))){
            s="";
        }
        item.subTitle = s;
        item.isSubTitleReady = true;
        if(callback != null){
            callback.execute();
        }
    }

    final PlayerLauncher launcher;
    final String subtitles[];
    final PlayItem item;
    final PlayerLauncher.LaunchCallback callback;

}
