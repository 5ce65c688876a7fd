/*
 * Keeps text responses and images as files whose names come from the MD5 of their URL, under a
 * per-type folder. Non-image types live under BaseSetting's cache path. Images go to a folder on
 * external storage when it can be written and read back, and to the internal cache path otherwise;
 * that choice is remembered in a static field. Reads can require the file to be younger than an
 * expiry taken from config. cleanCache prunes old files on a configured interval or when the
 * internal cache grows too large, and clearCache wipes both locations.
 */
package com.belnovio.android.util;

import android.os.Environment;

import com.belnovio.android.common.BaseSetting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class CacheManager {

    /**
     * Each constant's name is also the name of its folder on disk, because getCacheDir and
     * getImageCacheDir append name().
     */
    public enum CacheType {
        WebVideoData, Image
    }
    
    /** The cache types under the name WebApi uses; each maps to the CacheType of the same name. */
    public enum CacheDataType {
        WebVideoData
    }
    
    public static void saveCacheDataForUrl(String url, String content, CacheDataType type) {
        // The mapping goes through CacheType.valueOf(name()), which throws
        // IllegalArgumentException for any CacheDataType constant that has no CacheType with the
        // same name.
        saveCache(url, content, CacheType.valueOf(type.name()));
    }
    
    public static String getCacheDataForUrl(String url, CacheDataType type, boolean validate) {
        return loadCache(url, CacheType.valueOf(type.name()), validate);
    }
    
    public static String getCacheDataForUrl(String url, CacheDataType type, boolean validate, int seconds) {
        return loadCacheWithin(url, CacheType.valueOf(type.name()), validate, seconds);
    }
    
    public static void deleteCacheForUrl(String url, CacheDataType type) {
        deleteCache(url, CacheType.valueOf(type.name()));
    }
    
    /**
     * Creates the folder whenever it is missing and ignores the result of mkdirs, so the path
     * returned may still not exist if creation failed.
     */
    public static String getCacheDir(CacheType cacheType) {
        String cacheDir = null;
        if(cacheType == CacheType.Image)
        {
            cacheDir = getImageCacheDir();
        }
        else
        {
            String folderName = cacheType.name();
            cacheDir = Utility.combinePath(BaseSetting.getCachePath(), folderName);
        }
        File dirFile = new File(cacheDir);
        if(!dirFile.exists())
            dirFile.mkdirs();
        return cacheDir;
    }
    
    /**
     * Remembered base folder for images, without the trailing Image segment. It is worked out
     * again only when it is null or the folder no longer exists.
     */
    private static String imageCachePath = null;
	private static String getImageCacheDir()
	{
		if(imageCachePath == null || !Utility.isFileExists(imageCachePath))
		{
			String cachePath = BaseSetting.getCachePath();
			String homePath = null;

			File sdCardDir = null;
			boolean sdCardExist = Environment.getExternalStorageDirectory().exists();
			// External storage is tried only when its root exists and is both readable and
			// writable; otherwise the internal cache path is used.
			if (sdCardExist && Environment.getExternalStorageDirectory().canRead() && Environment.getExternalStorageDirectory().canWrite())
			{
				try {
					sdCardDir = new File(Utility.combinePath(Environment
							.getExternalStorageDirectory().getCanonicalPath(), "Moli/.cache"));
					if(!sdCardDir.exists())
					{
						if(sdCardDir.mkdirs())
							homePath = sdCardDir.getAbsolutePath();
					}
					else
						homePath = sdCardDir.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(homePath != null)
			{
				// verify the external directory is actually readable before using it
				String checkFile = Utility.combinePath(homePath, "check.txt");
				
				if(!Utility.isFileExists(checkFile))
				{
					Utility.writeFile(checkFile, "1");
				}
				String fileContent = Utility.readFile(checkFile);
				if(fileContent != null)
				{
					// Once the external folder proves usable, the old Image folder under the
					// internal cache path is deleted in the background. This runs each time the
					// base folder is worked out again, and any images kept internally are lost.
					Utility.runInBackgroundAsync(new Runnable(){
						
						@Override
						public void run() {
							Utility.deleteFile(new File(Utility.combinePath(BaseSetting.getCachePath(), CacheType.Image.name())), true);
						}});
				}
				else
				{
					// The check file could not be read back, so the internal cache path is used
					// even though the external folder was created.
					homePath = cachePath;
				}
			}
			else
			{
				homePath = cachePath;
			}
			imageCachePath = homePath;
		}
		// For example, the result is <external>/Moli/.cache/Image when external storage works, or
		// <cachePath>/Image after a fallback.
		return Utility.combinePath(imageCachePath, CacheType.Image.name());
	}

    /**
     * Builds <type folder>/<first hash character>/<hash> and creates the subfolder on the way. It
     * returns null when the MD5 string is empty.
     */
    public static String getCacheFile(String url, CacheType cacheType) {
        String fileName = MD5Util.getMD5String(url);
        String cacheFile = null;
        if(!Utility.stringIsEmpty(fileName))
        {
            String prefix = fileName.substring(0,1);
            String dirname = getCacheDir(cacheType);
            dirname = Utility.combinePath(dirname, prefix);
            File dirFile = new File(dirname);
            if(!dirFile.exists())
                dirFile.mkdirs();
            cacheFile = Utility.combinePath(dirname, fileName);
        }
        return cacheFile;
    }
    
    public static void saveCache(String url, String content, CacheType cacheType) {
        
        // Empty bodies and bare "{}" or "[]" are never written, so an older cached copy for the
        // same URL stays in place.
        if(Utility.stringIsEmpty(content) || "{}".equals(content) || "[]".equals(content)) return;
        
        String cacheFile = getCacheFile(url, cacheType);
        if(!Utility.stringIsEmpty(cacheFile)){
            FileWriter saver = null;
            try {
                // The false argument truncates any existing file, so a save always replaces the
                // previous content.
                saver = new FileWriter(cacheFile, false);
                saver.write(content);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(saver != null) {
                    try { saver.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
    }
    
    public static String loadCache(String url, CacheType cacheType, boolean validate) {
        return loadCacheWithin(url, cacheType, validate, -1);
    }
    
    public static String loadCache(String url, CacheType cacheType, boolean validate, int seconds) {
        return loadCacheWithin(url, cacheType, validate, seconds);
    }
    
    /**
     * When validate is false the age of the file is ignored. A negative seconds value selects the
     * per-type expiry; for WebVideoData that defaults to 900, so a file written 600 s ago is
     * returned and one written 1000 s ago gives null.
     */
    public static String loadCacheWithin(String url, CacheType cacheType, boolean validate, int seconds) {
        String cacheFile = getCacheFile(url, cacheType);
        String content = null;
        if(Utility.stringIsEmpty(cacheFile)) return null;
        if(validate) {
            File file = new File(cacheFile);
            if(file.exists()){
                long modifyTime = file.lastModified();
                long now = System.currentTimeMillis();
                int duriation = seconds >= 0 ? seconds : getExpireSeconds(cacheType, false);
                // A modification time in the future fails the now >= modifyTime test and counts as
                // a miss. Integer division rounds the age down, so 900.9 s still passes a 900 s
                // limit.
                if( now >= modifyTime && (now - modifyTime)/1000 <= duriation)
                {
                    content = Utility.readFile(cacheFile);
                }
            }
        }
        else
        {
            content = Utility.readFile(cacheFile);
        }
        return content;
    }
    
    public static void deleteCache(String url, CacheType cacheType) {
        File file = new File(getCacheFile(url, cacheType));
        Utility.deleteFile(file);
    }
    
    /**
     * Prunes when the stored last-clean time (in seconds) plus the interval (default 432000, which
     * is 5 days) has passed, or when the cache exceeds 60 MiB. On an exception it returns false
     * without saving a new timestamp, so the next call tries again.
     */
    public static boolean cleanCache(){
        boolean retValue = true;
        long nowTime = System.currentTimeMillis();
        
        int cleanLastTime = BaseSetting.getConfigInt("cache_clean_lasttime", 0);
        int cleanInterval = BaseSetting.getConfigInt("cache_clean_interval", 5 * 24 * 60 * 60);
        // getCacheSize measures only the internal cache path, so images kept on external storage
        // never count toward the 62,914,560-byte limit.
        boolean overRange = getCacheSize() > (1024 * 1024 * 60);
        // Example: last clean at 1,000,000 s with the default interval runs again once now/1000
        // passes 1,432,000.
        if(cleanLastTime + cleanInterval < nowTime / 1000 || overRange) {
            
	        try
	        {
	            // Web data is pruned at a fixed 5 days here, not at its configured read expiry.
	            // Images drop to the 1-day default when the cache is over size.
	            deleteExpiredFiles(new File(CacheManager.getCacheDir(CacheType.WebVideoData)), 5 * 24 * 60 * 60);
	        	deleteExpiredFiles(new File(CacheManager.getCacheDir(CacheType.Image)), getExpireSeconds(CacheType.Image, overRange));
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	            return false;
	        }
	        BaseSetting.setConfig("cache_clean_lasttime", String.valueOf(System.currentTimeMillis() / 1000));
        }

        long endTime = System.currentTimeMillis();
        Utility.LogD("Debug", "cleanCache duration: " + String.valueOf(endTime - nowTime));
        return retValue;
    }

    /**
     * Walks the tree recursively and deletes only files; folders stay even when they end up empty.
     */
    private static void deleteExpiredFiles(File file, int seconds){
        if(file == null || !file.exists())
            return;
        if(file.isFile())
        {
            long modifyTime = file.lastModified();
            long now = System.currentTimeMillis();
            // Strictly greater than, while loadCacheWithin accepts an age equal to the limit.
            if((now - modifyTime)/1000 > seconds)
                Utility.deleteFile(file);
        }
        else if(file.isDirectory())
        {
            File[] fileArray = file.listFiles();
            if(fileArray != null)
            {
                for(File f : fileArray)
                {
                    deleteExpiredFiles(f, seconds);
                }
            }
        }
    }
    
    /**
     * Deletes the whole internal cache path and then the image folder, which may be on external
     * storage. getCacheDir recreates the image folder just before it is deleted.
     */
    public static void clearCache()
    {
        long nowTime = System.currentTimeMillis();
		Utility.deleteFile(new File(BaseSetting.getCachePath()), true);
		Utility.deleteFile(new File(CacheManager.getCacheDir(CacheType.Image)), true);
        long endTime = System.currentTimeMillis();
        Utility.LogD("Debug", "clearCache duration: " + String.valueOf(endTime - nowTime));
    }
    
    /**
     * The 1-day value is the fallback for any other type, and it also applies to images when
     * oversizeLimit is true. WebVideoData reads cache_webvideo_expire (default 15 minutes)
     * whatever the flag is.
     */
    private static int getExpireSeconds(CacheType cacheType, boolean oversizeLimit){
        int expireSeconds = 24 * 60 * 60;
        if(cacheType == CacheType.WebVideoData){
            expireSeconds = BaseSetting.getConfigInt("cache_webvideo_expire", 15 * 60);
        } else if(cacheType == CacheType.Image && !oversizeLimit){
            expireSeconds = BaseSetting.getConfigInt("cache_image_expire", 15 * 24 * 60 * 60);
        }
        return expireSeconds;
    }
    
    /**
     * Applies the normal, non-oversize expiry of the given type to any folder the caller names; an
     * empty path does nothing.
     */
    public static void deleteExpiredCache(String cacheDir, CacheType cacheType){
        if(!Utility.stringIsEmpty(cacheDir)){
            deleteExpiredFiles(new File(cacheDir), getExpireSeconds(cacheType, false));
        }
    }
    
    public static long getCacheSize() {
    	return Utility.getFileSize(new File(BaseSetting.getCachePath()));
    }
}
