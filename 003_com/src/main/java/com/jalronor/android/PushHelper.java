/*
 * Wraps the Umeng push SDK as a process-wide singleton. init stores the context, configures the
 * PushAgent with a custom-message handler and starts RegisterThread. The other entry points return
 * early until both the context and the agent are set. Custom messages are tracked as clicks and
 * rebroadcast under an app-specific MESSAGE action. addAlias binds the user's alias and remembers
 * success until refreshAlias resets it.
 */
package com.jalronor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public final class PushHelper {
    private final String tag = "PushMessageHelper";
    private static PushHelper instance = new PushHelper();
    public static PushHelper getInstance() {
        return instance;
    }

    PushAgent pushAgent = null;
    Context context = null;

    /**
     * The SDK invokes this handler; the work is posted to the main handler, where the context and
     * agent checks run.
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {

		@Override
		public void dealWithCustomMessage(final Context arg0, final UMessage arg1) {
	        Utility.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
			        if(context == null || pushAgent == null)
			            return;
			        try{
			            UTrack.getInstance(context).trackMsgClick(arg1);
			            // The action is the configured package name plus ".intent.action.MESSAGE",
			            // and the raw message goes in EXTRA_KEY_MSG as a string.
			            Intent intent = new Intent(AppConfig.getPackageName() + ".intent.action.MESSAGE");
			            intent.putExtra("EXTRA_KEY_MSG", arg1.getRaw().toString());
			            context.sendBroadcast(intent);
			        }catch(Throwable th){
			            th.printStackTrace();
			        }
				}
	        });
		}
    };
    public final void init(Context c) {
        // Below API 11 the context and agent stay null, so every other method returns early.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }

        Utility.LogD(tag, "init");
        context = c;

        // Any setup failure is printed and swallowed; if PushAgent.getInstance throws, pushAgent
        // stays null.
        try{
	        pushAgent = PushAgent.getInstance(context);
	        pushAgent.setDebugMode(false);

	        pushAgent.setMessageHandler(messageHandler);

	        if(context != null && pushAgent != null){
                Utility.LogD(tag, "register");
	        	// Registration runs on its own thread, and the result arrives in RegisterCallback.
	        	new RegisterThread(this).start();
	        }
        }catch(Throwable th){
            th.printStackTrace();
        }
    }

    public final void notifyAppStart() {
        if(context == null || pushAgent == null)
            return;

        Utility.LogD(tag, "onAppStart");
        try {
            pushAgent.onAppStart();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final String getRegistrationId() {
    	String registrationId = null;
        if(context == null || pushAgent == null)
            return registrationId;

        try {
            registrationId = pushAgent.getRegistrationId();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return registrationId;
    }

	/**
	 * True after the SDK reports a successful alias add. It blocks repeat adds until refreshAlias
	 * clears it.
	 */
	private boolean aliasAdded = false;
	public final void refreshAlias() {
		aliasAdded = false;
		addAlias();
	}
	
    public final void addAlias() {
        if(context == null || pushAgent == null)
            return;

        Utility.LogD(tag, "addAlias");
        // The checks repeat inside the task because state can change before it runs. Without a
        // registration id nothing is added and aliasAdded stays false, so a later call can retry.
        Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
		        if(context == null || pushAgent == null)
		            return;

		        try{
			        if(Utility.stringIsEmpty(getRegistrationId()))
			        	return;
			        
			        if(aliasAdded)
			        	return;
			        
			        String alias = UserSession.getAlias();
			        if(!Utility.stringIsEmpty(alias)) {
	                Utility.LogD(tag, "addAlias alias=" + alias);
		        		// The alias type is "moli". The SDK's success flag becomes aliasAdded, so
		        		// a failed add is retried on the next call.
		        		pushAgent.addAlias(alias, "moli", new UTrack.ICallBack() {
							@Override
							public void onMessage(boolean arg0, String arg1) {
				                Utility.LogD(tag, "addAlias arg0=" + arg0 + " arg1=" + arg1);
				                aliasAdded = arg0;
							};
						});
			        };
		        }catch(Throwable th){
		            th.printStackTrace();
		        }
			}
		});
    }
}
