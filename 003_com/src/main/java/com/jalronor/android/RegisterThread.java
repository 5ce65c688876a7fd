/*
 * Background thread that asks the helper's PushAgent to register, passing a RegisterCallback for
 * the result. It does nothing if init has not set both the context and the agent.
 */
package com.jalronor.android;

final class RegisterThread
extends Thread
{
    final PushHelper helper;
    RegisterThread(PushHelper pushhelper)
    { 
    	helper = pushhelper;
    }

    public final void run()
    {
        if(helper.context == null || helper.pushAgent == null)
            return;

        try {
            helper.pushAgent.register(new RegisterCallback(this));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
