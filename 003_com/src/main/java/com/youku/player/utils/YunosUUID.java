/*
 * Works out a device UUID string for the app. A non-empty OUT_UUID set by outside code always
 * wins. Otherwise initYunOsUuid fills INNER_UUID, either straight from a value read through c_2
 * and a_2, or from a background thread that starts the com.c.a.a SDK and then reads the UUID at
 * once or asks for it to be generated, with GenerateUUIDRunnable reading it once generation ends.
 * INNER_UUID is an empty string until a lookup stores a value, so getYUNOSUUID can return "" if
 * called early.
 */
package com.youku.player.utils;

import android.text.TextUtils;

import com.alibaba.wireless.security.a.b_2;
import com.alibaba.wireless.security.a.c_2;
import com.alibaba.wireless.security.a.e.a_2;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

/**
 * 应用层使用uuid
 */
public class YunosUUID {

    public static final String KEY_UUID = "yunos_uuid";

    private static final String TAG = "YunosUUID";

    // 阿里uuid
    private static String INNER_UUID = "";
    // 自己传进来的uuid
    public static String OUT_UUID = "";
    // Pid
    public static String PID = "";

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one means no outside UUID has
     * been given.
     */
    public static boolean initYunosUUIDCheck() {
        return !TextUtils.isEmpty(OUT_UUID);
    }

    public static void initYunOsUuid() {
        // With an outside UUID present, getYUNOSUUID never reads INNER_UUID, so the lookup is
        // skipped.
        if (initYunosUUIDCheck()) {
            LG.dd(TAG, true, "initYunosUUIDCheck is true OUT_UUID: " + OUT_UUID);
            return;
        }

        LG.dd(TAG, true, "initYunOsUuid");


        try {
            String aluuid = "";
            // Exceptions of type b_2 and any other Throwable are caught and printed below, so this
            // method never throws to its caller; INNER_UUID then keeps its old value.
            c_2 mSecurityGuardManager = c_2.a(AppContext.getContext());
            if (mSecurityGuardManager != null) {
                a_2 mSecurityStaticDataStoreComp = mSecurityGuardManager.b();
                if (mSecurityStaticDataStoreComp != null)
                    aluuid = mSecurityStaticDataStoreComp.b();
            }
            // Only a non-empty value is stored here. Otherwise the thread path starts and this
            // method returns before that thread has set anything.
            if (!TextUtils.isEmpty(aluuid)) {
                INNER_UUID = aluuid;
                LG.dd(TAG, true, "get uuid from SecurityInit ali uuid:" + aluuid);
            } else {
                generateUUIDThread();
            }
        } catch (b_2 e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void generateUUIDThread() {
        // A new thread keeps the caller from blocking. INNER_UUID is written later from this
        // thread or from the generation callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LG.dd(TAG, true, "generateUUIDThread ali uuid init");

                    // SDK初始化
                    com.c.a.a.b.a_2.a = false;
                    com.c.a.a.e.a_2.a("init called: version: 1.2.27");
                    com.c.a.a.b_2.a(AppContext.getContext());
                    // 判断UUID来源
                    com.c.a.a.e.a_2.b("isUUIDExist called");
                    // The case chosen decides whether a UUID can be read right away or must first
                    // be generated.
                    switch (com.c.a.a.b_2.a()) {
                        case UUID_FROM_NEIGHBOR:
                            // 从临近节点获取，之后继续执行下一分支
                            LG.dd(TAG, true, "generateUUIDThread ali uuid from neighbor");
                            doGetAndUpdateUUID();
                        // UUID_FROM_NEIGHBOR has no break, so it also runs this case, and
                        // doGetAndUpdateUUID is called twice for it.
                        case UUID_FROM_ANDROID_ID:
                            LG.dd(TAG, true, "generateUUIDThread ali uuid from system");
                            doGetAndUpdateUUID();
                            break;
                        case UUID_FROM_LOCAL_CLOUD:
                            LG.dd(TAG, true, "generateUUIDThread ali uuid from local.");
                            doGetAndUpdateUUID();
                            break;
                        case UUID_FROM_NONE:
                            //异步生成uuid操作。
                            LG.dd(TAG, true, "generateUUIDThread ali uuid from none.");
                            // No value is read at this point; INNER_UUID is filled only when
                            // GenerateUUIDRunnable.onCompleted fires.
                            generateUUID();
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 异步生成uuid操作。
     */
    public static void generateUUID() {
        try {
            String productName = "TVYoukuApp";
            LG.d(TAG, "generateUUID productName : " + productName);
            // 通过回调获得生成结果
            com.c.a.a.e.a_2.b("generateUUIDAsyn called");
            // PID is read at the moment of this call, so it stays "" unless it was set before
            // generateUUID runs.
            com.c.a.a.b_2.a(new GenerateUUIDRunnable(), productName, PID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取uuid并更新操作
     */
    private static void doGetAndUpdateUUID() {
        try {
            com.c.a.a.e.a_2.b("getCloudUUID called");
            String uuid = com.c.a.a.b_2.b();
            LG.dd(TAG, true, "doGetAndUpdateUUID get uuid " + uuid);
            c_2 mSecurityGuardManager = c_2.a(AppContext.getContext());
            // The a() call on the store object happens only for a non-empty uuid.
            if (!TextUtils.isEmpty(uuid)) {
                if (mSecurityGuardManager != null) {
                    a_2 mSecurityStaticDataStoreComp = mSecurityGuardManager
                            .b();
                    if (mSecurityStaticDataStoreComp != null) {
                        LG.dd(TAG, true, "doGetAndUpdateUUID save uuid to SecurityGuard");
                        mSecurityStaticDataStoreComp.a();
                    }
                }
            }
            // This assignment runs even when uuid is empty or null, so such a result replaces any
            // earlier INNER_UUID.
            INNER_UUID = uuid;
            LG.dd(TAG, true, "doGetAndUpdateUUID ali uuid:" + uuid);
        } catch (b_2 e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用层使用uuid
     *
     * @return OUT_UUID 不为空 则返回OUT_UUID 否则INNER_UUID
     */
    public static String getYUNOSUUID() {
        if (!TextUtils.isEmpty(OUT_UUID)) {
            LG.d(TAG, "getYUNOSUUID from outer : " + OUT_UUID);
            return OUT_UUID;
        } else {
            LG.d(TAG, "getYUNOSUUID from innter : " + INNER_UUID);
            return INNER_UUID;
        }
    }

    /**
     * 异步生成uuid的回调
     */
    private static class GenerateUUIDRunnable implements com.c.a.a.a_2 {
        @Override
        public void onCompleted(int error, float time) {
            // The error code is only logged: doGetAndUpdateUUID runs for every error value.
            LG.d(TAG, "GenerateUUIDRunnable uuid generate onCompleted: error=" + error + " time:" + time);
            doGetAndUpdateUUID();
        }
    }
}
