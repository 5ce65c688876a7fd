/*
 * Computes MD5 digests as lowercase hex strings, one for a file on disk and one for a bundled
 * asset, so ContainerStarter can tell whether an installed binary matches its asset. Both methods
 * read in 600 KB chunks and return null when the source is missing or reading fails.
 */
package com.aliyun.pcdnsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Util {

    /**
     * 计算一个文件的MD5值
     * 如果文件不存在，或者不是一个文件，返回null
     */
    public static String computeFileMd5(File file) {
        // Directories and missing paths yield null, which the caller treats as a mismatch.
        if(!file.isFile()){
            return null;
        }
        String value = null;
        byte[] buffer = new byte[1024*600];
        MessageDigest digest;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer)) > 0){
                digest.update(buffer, 0, len);
            }

            in.close();

            // Signum 1 keeps the value positive, and toString(16) drops leading zeros, so a digest
            // starting with byte 0x0f becomes a 31-character string. Both methods convert the same
            // way, so their results stay comparable.
            BigInteger bi = new BigInteger(1, digest.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 计算一个asset文件的MD5值
     * 如果文件不存在，返回null
     */
    public static String computeAssetMd5(Context context, String name){
        AssetManager asm = context.getAssets();
        InputStream stream = null;
        String value = null;
        byte[] buffer = new byte[1024*600];
        try {
            // An asset that cannot be opened is logged and yields null.
            stream = asm.open(name);
        } catch (Throwable ignore) {
            Log.e("PCDN_TAG", "asset file not find:" + name);

        }
        if (null != stream) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                int len;
                while ((len = stream.read(buffer)) > 0){
                    digest.update(buffer, 0, len);
                }

                stream.close();

                BigInteger bi = new BigInteger(1, digest.digest());
                value = bi.toString(16);
            } catch (Exception e) {
                try {
                    stream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }}
        return value;
    }
}
