/*
 * Runnable that the launcher posts to the UI thread when checkNetwork fails but checkRealNetwork
 * passes. It shows a one-button dialog with the network title and message, built on the current
 * context.
 */
package com.jalronor.android;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

final class NetworkDialogTask
implements Runnable
{

    public final void run()
    {
        // Without a current context the task does nothing, so posting it late cannot fail.
        if( Utility.getCurrentContext() != null )
            Utility.showDialog((new DialogBuilder(Utility.getCurrentContext(), R.layout.dialog_simple_layout)).setTitle(R.string.dialog_network_title).setContent(R.string.toast_allow3g).setButton(R.id.DialogButton1, R.string.ok, null).createDialog(null));
    }

    NetworkDialogTask(PlayerLauncher playerlauncher)
    {
    	launcher = playerlauncher;
    }

    final PlayerLauncher launcher;
}
