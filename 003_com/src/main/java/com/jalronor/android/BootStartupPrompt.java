/*
 * Shows a dialog asking the user to allow start on boot, but only after requestBootPrompt has set
 * the static promptPending flag. showBootStartupDialog gives up early if the activity is gone, if
 * data-plugin flag 10005 (default true) is off, if AppConfig forbids or skips the prompt, or if a
 * boot choice is already stored. Otherwise it posts the dialog to the UI thread, where the flag is
 * cleared. Confirming writes "1" under key_bootstartup in the shared_jalronor preferences.
 */
package com.jalronor.android;

import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

/**
 * 开机自启引导弹窗。
 */
public final class BootStartupPrompt {
    /**
     * Cleared only at the moment the dialog is actually shown, so a request survives calls that
     * return early.
     */
    private static boolean promptPending;

    public static void requestBootPrompt() {
        promptPending = true;
    }

    public static void showBootStartupDialog(final MRBaseActivity activity) {
        if (activity == null || (activity.isActivityDestroyed() || activity.isFinishing()) || !promptPending) {
            return;
        }

        if (!DataPluginHelper.getDataBoolean(10005, null, true)) {
            return;
        }
        if (!AppConfig.canPromptBootStartup() || AppConfig.skipsBootStartupPrompt()) {
            return;
        }

        String bootSetting = PreferenceHelper.getValue(activity, "shared_jalronor", "key_bootstartup");
        // Only the confirm button writes this key (as "1"), so any value other than -1 means the
        // user already accepted.
        if (Utility.parseInt(bootSetting, -1) != -1) {
            return;
        }

        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // The activity can finish between the checks above and this posted run, so it is
                // checked again before building the dialog.
                if ((activity.isActivityDestroyed() || activity.isFinishing())) {
                    return;
                }
                promptPending = false;
                // Cancel has no listener and stores nothing, so a later requestBootPrompt can show
                // the dialog again.
                Utility.showDialog(new DialogBuilder(activity, R.layout.dialog_simple_layout)
                        .setTitle(activity.getString(R.string.dialog_bootstartup_title, activity.getString(R.string.app_name)))
                        .setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog may outlive its activity, so the state is checked
                                // again before writing the preference and showing the toast.
                                if ((activity.isActivityDestroyed() || activity.isFinishing())) {
                                    return;
                                }
                                PreferenceHelper.setValue(activity, "shared_jalronor", "key_bootstartup", String.valueOf(1));
                                activity.showMessage(activity.getString(R.string.toast_bootstartup_success));
                            }
                        })
                        .setButton(R.id.DialogButton2, R.string.cancel, null)
                        .createDialog((View.OnClickListener) null));
            }
        });
    }
}
