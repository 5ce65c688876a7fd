/*
 * Records the tapped row of the subtitle picker into the launcher's selectedSubtitleIndex, which
 * SubtitleConfirmListener reads when OK is pressed.
 */
package com.jalronor.android;

import android.content.DialogInterface;

final class SubtitleSelectListener
implements DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
    	launcher.selectedSubtitleIndex = which;
    }

    SubtitleSelectListener(PlayerLauncher playerlauncher)
    {
        launcher = playerlauncher;
    }

    private final PlayerLauncher launcher;
}
