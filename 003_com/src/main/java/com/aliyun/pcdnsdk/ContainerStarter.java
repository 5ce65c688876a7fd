/*
 * Starts the native PCDN container for one device id on a background thread. run() fills in
 * defaults for the app label, version, cache directory, mode and tag, then compares the MD5 of the
 * installed pcdn_container binary with the bundled asset. If they match and no copy is in
 * progress, it marks the binaries executable and calls Container.pcdn_start directly. Otherwise it
 * appends the id to the shared static task list, and only the first such caller copies the three
 * binaries from assets and then starts every queued id. The static started flag and tasks string
 * are only changed while holding the class lock.
 */
package com.aliyun.pcdnsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;

public final class ContainerStarter implements Runnable {
    private Context context;
    private String key;
    private String resource;
    private String tag;
    private String mode;
    private String cacheDir;
    private String deviceId;
    private String appName;
    private String appVersion;
    /**
     * True from the moment a caller takes on the asset copy until startContainers drains the
     * queue; callers that see it true only enqueue their id.
     */
    private static boolean started = false;
    /**
     * Space-separated device ids waiting for the copy to finish, e.g. " dev1 dev2";
     * startContainers trims and splits it.
     */
    private static String tasks = "";


    public ContainerStarter(Context context, String resource, String key, String mode,String tag,String deviceId) {
        this.context = context;
        this.resource = resource;
        this.key = key;
        // Always null here, so run() always derives the cache directory itself.
        this.cacheDir = null;
        this.mode = mode;
        this.tag = tag;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // Label and version stay null if the package lookup fails, and are still passed on to
        // pcdn_start and the handshake packet.
        try {
            appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignore) {
        }
        if (cacheDir == null || "".equals(cacheDir)) {
            // External cache is preferred, with the app's internal cache used when external
            // storage is unavailable, giving e.g. <cache>/aliyunpcdn.
            File rootDir = context.getExternalCacheDir();
            if (rootDir == null) {
                rootDir = context.getCacheDir();
            }
            File file = new File(rootDir.getAbsolutePath() + File.separator + "aliyunpcdn" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            cacheDir = file.getAbsolutePath();
        }
        if (mode == null || "".equals(mode)) {
            mode = "1";
        }
        if (tag == null) {
            tag = "";
        }
        // Extra option-style arguments for the native side: the configured domain, the binary path
        // and the package name, each prefixed by a space.
        tag += " --pcdn-domain=" + ServerConfig.getDomain();
        File libDir = context.getDir("libs", Context.MODE_PRIVATE);
        File pcdnContainer = new File(libDir.getAbsolutePath() + File.separator + "pcdn_container");
        tag += " --ct_path=" + pcdnContainer.getAbsolutePath() + " --apppackage=" + context.getPackageName();
        Log.i("PCDN_TAG", "start: " + deviceId + " " + cacheDir + " " + appName + " " + appVersion + " " + tag);
        String log = "开始比较MD5" + new Date().getTime();
        boolean needInitContainer;
        // needInitContainer ends up true only when the binary exists and both digests are computed
        // and equal; a missing file or a failed digest gives false.
        if (pcdnContainer.exists()) {
            String fileMd5 = Md5Util.computeFileMd5(pcdnContainer);
            String assetMd5 = Md5Util.computeAssetMd5(context, "pcdn_container");
            if (fileMd5 == null || assetMd5 == null) {
                needInitContainer = false;
            } else {
                needInitContainer = fileMd5.equals(assetMd5);
            }
        } else {
            needInitContainer = false;
        }
        boolean queued;
        boolean first = false;
        synchronized (ContainerStarter.class) {
            // Decided under the lock so only one thread takes on the copy. With needInitContainer
            // false and started false, the caller is queued and becomes first. With started
            // already true, it is queued behind the copy in progress even if its own MD5 check
            // passed.
            queued = !needInitContainer || started;
            if (queued) {
                String log_Tasks = "任务队列:" + (tasks += " " + deviceId);
                first = !started;
                started = true;
            }
        }
        if (queued) {
            String log_Compare_End = "比较MD5结束" + new Date().getTime();
            String log_Container_Fail = "容器不存在或MD5值不一致，开始初始化" + deviceId;
            // Non-first callers return at once; their ids are started later by the first caller's
            // startContainers.
            if (first) {
                startContainers(libDir.getAbsolutePath());
            }
        } else {
            Log.i("PCDN_TAG", "SetExecutable");
            try {
                pcdnContainer = new File(libDir.getAbsolutePath() + File.separator + "pcdn_container");
                // Each of the three binaries that exists gets its executable bit set again if it
                // is missing; failures are only logged.
                if (pcdnContainer.exists() && !pcdnContainer.canExecute()) {
                    boolean setRet = pcdnContainer.setExecutable(true);
                    Log.i("PCDN_TAG", "setExecutable: " + pcdnContainer.getAbsolutePath() + " " + setRet);
                }
                File vodContainer = new File(libDir.getAbsolutePath() + File.separator + "pcdn_vod_acc");
                if (vodContainer.exists() && !vodContainer.canExecute()) {
                    boolean setRet = vodContainer.setExecutable(true);
                    Log.i("PCDN_TAG", "setExecutable: " + vodContainer.getAbsolutePath() + " " + setRet);
                }
                File liveContainer = new File(libDir.getAbsolutePath() + File.separator + "pcdn_live_acc");
                if (liveContainer.exists() && !liveContainer.canExecute()) {
                    boolean setRet = liveContainer.setExecutable(true);
                    Log.i("PCDN_TAG", "setExecutable: " + liveContainer.getAbsolutePath() + " " + setRet);
                }
            } catch (Exception ignore) {
                Log.i("PCDN_TAG", "SetExecutable Fail");
            }

            int result = -1;
            try {
                // Errors from the native call, including linkage errors, are swallowed and leave
                // result at -1.
                result = Container.pcdn_start(deviceId, resource, mode, key, cacheDir, appName, appVersion, Build.VERSION.RELEASE, tag);
            } catch (Throwable ignore) {
            }
            String msg = "启动" + deviceId + "结果:" + result;
        }
    }


    /**
     * Copies the binaries first, then swaps out the queue under the lock, so ids appended up to
     * that point are started in this pass and later callers see started cleared.
     */
    private void startContainers(String libDir) {
        copyAssetTo("pcdn_container", libDir + File.separator + "pcdn_container");
        copyAssetTo("pcdn_vod_acc", libDir + File.separator + "pcdn_vod_acc");
        copyAssetTo("pcdn_live_acc", libDir + File.separator + "pcdn_live_acc");
        String queued;
        synchronized (ContainerStarter.class) {
            started = false;
            queued = tasks;
            tasks = "";
        }
        int result = -1;
        // start every task queued while the binaries were being copied
        for (String id : queued.trim().split(" ")) {
            try {
                String msg = "start " + id ;
                result = Container.pcdn_start(id, resource, mode, key, cacheDir, appName, appVersion, Build.VERSION.RELEASE, tag);
            } catch (Throwable ignore) {
            }
            String try_result_msg = id + " start result " + result;
        }
    }

    /**
     * Streams one asset to desFile in 600 KB chunks; if the asset cannot be opened, nothing is
     * written or deleted.
     */
    private void copyAssetTo(String assetName, String desFile) {
        AssetManager asm = context.getAssets();
        InputStream stream = null;
        OutputStream fos = null;
        try {
            stream = asm.open(assetName);
        } catch (Throwable ignore) {
            Log.e("PCDN_TAG", "asset file not find:" + assetName);

        }
        if (null != stream) {
            File desPath = new File(desFile);
            if (desPath.exists()) {
                desPath.delete();
            }
            try {
                fos = new FileOutputStream(desPath);
                byte[] buffer = new byte[1024*600];
                int len;
                while ((len = stream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } catch (Exception ignore) {
                // A partial copy is closed and deleted, so a later MD5 check finds no file.
                String msg = "asset file copy fail:" + assetName;
                if (null != fos) {
                    try {
                        fos.close();
                        if (desPath.exists()) {
                            desPath.delete();
                        }
                    } catch (Exception ignore2) {
                    }
                }

            } finally {
                if (null != stream) {
                    try {
                        stream.close();
                    } catch (Exception ignore) {

                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            // Success is judged by the file existing; when it does not, a handshake packet is sent
            // on a new thread.
            if (desPath.exists()) {
                boolean result = desPath.setExecutable(true);
                String msg = "文件复制成功:" + assetName;
            } else {
                String msg = "execute file not found:" + assetName;
                new Thread(new HandshakeSender(buildHandshakePacket())).start();
            }
        }
    }

    /**
     * 构建握手包
     */
    private byte[] buildHandshakePacket() {
        // Two records are written back to back. Each has two marker bytes, a 4-byte big-endian
        // name length, the name ("peer", then "pcdn-start"), the int 1, a 4-byte content length
        // and tab-separated UTF-8 content.
        byte[] dataContent = null;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.write(0x4b);
            dataOut.write(0x4c);
            dataOut.writeInt(4);
            dataOut.write("peer".getBytes("UTF-8"));
            dataOut.writeInt(1);
            // Seven tab-separated fields: five zeros, the OS release and the app version.
            byte[] kernalContent = MessageFormat.format("{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}",
                    0, 0, 0, 0, 0, Build.VERSION.RELEASE, appVersion).getBytes("UTF-8");
            dataOut.writeInt(kernalContent.length);
            dataOut.write(kernalContent);

            dataOut.write(0x4b);
            dataOut.write(0x4c);
            dataOut.writeInt(10);
            dataOut.write("pcdn-start".getBytes("UTF-8"));
            dataOut.writeInt(1);
            // Eleven tab-separated fields, ending with the CPU ABI, brand and model.
            byte[] startContent = MessageFormat.format("{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}\t{7}\t{8}\t{9}\t{10}",
                    20, "pcdn-container-jar", "0.0.0.0", resource, System.getProperty("os.name"),
                    Build.VERSION.RELEASE, appName, appVersion,
                    Build.CPU_ABI, Build.BRAND, Build.MODEL).getBytes("UTF-8");
            dataOut.writeInt(startContent.length);
            dataOut.write(startContent);

            // Set only if every write succeeds; otherwise the method returns null.
            dataContent = byteOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                byteOut.flush();
                byteOut.close();
                dataOut.flush();
                dataOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return dataContent;
    }


}
