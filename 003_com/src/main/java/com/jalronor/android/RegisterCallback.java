/*
 * Receives the result of the push registration started by RegisterThread. Failures are only
 * logged. On success, if the helper still holds a context and agent, it broadcasts the context's
 * package name plus ".intent.action.REGISTER". That differs from message broadcasts, which use
 * AppConfig's package name.
 */
package com.jalronor.android;

import android.content.Intent;

import com.belnovio.android.util.Utility;
import com.umeng.message.IUmengRegisterCallback;

final class RegisterCallback
implements IUmengRegisterCallback {
    final RegisterThread registerThread;
    RegisterCallback(RegisterThread registerthread){
    	registerThread = registerthread;
    }

    @Override
    public void onFailure(String s, String s1) {
        Utility.LogD("PushMessageHelper", "register onFailure arg0=" + s + " arg1=" + s1);
    }

    @Override
    public void onSuccess(String s) {
        if(registerThread.helper.context == null || registerThread.helper.pushAgent == null)
            return;

        Utility.LogD("PushMessageHelper", "register onSuccess arg0=" + s);
        Intent intent = new Intent(registerThread.helper.context.getPackageName() + ".intent.action.REGISTER");
        registerThread.helper.context.sendBroadcast(intent);
    }
}
