/*
 * Stores an incoming message as unread, then tells logged-in observers about it. The message is
 * built on the calling thread, while the database write and notifications run on a background
 * thread.
 */
package com.jalronor.android.action;

import android.content.Context;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.model.UserMessage;

import java.util.Map;

public final class SaveMessageAction implements Action {
	@Override
	public final Object execute(Context context, Map<String, Object> map) {
		try {
            if (map == null || map.isEmpty()) {
                return null;
            }
            // These entries are written into the caller's map, so the caller sees the added Date
            // and State keys afterwards.
            map.put("Date", System.currentTimeMillis());
            map.put("State", UserMessage.MessageState.UNREAD.name());
            final UserMessage message = new UserMessage(map);
            Utility.runInBackground(new Runnable() {
                public final void run() {
                    UserMessage.saveUserMessageToDB(message);
                    // Notifications are sent only after the save, so the last message read back
                    // from the database already includes this one.
                    if (WxAuthManager.isLoggedIn()) {
                        ObserverManager.getInstance().notify("notify_userinfo_changed", null, null);
                        ObserverManager.getInstance().notify("NOTIFY_NEW_USERMESSAGE_ARRIVE", null, UserMessage.obtainLastUserMessageFromDb());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
