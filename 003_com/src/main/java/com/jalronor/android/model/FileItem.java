package com.jalronor.android.model;

import java.io.File;

/**
 * A local video file or folder as stored in the VideoFile and RecentVideoFile tables.
 */
public class FileItem {
	public int Id;
	public String FilePath;
	public long FileSize;
	public int Duration;
	public int PlayPosition;
	public String Sample;
	public String MediaInfo;
	public String subtitle;
	public int Decode;
	public int FileCount;
	public boolean IsDirectory;

	public FileItem() {
	}

	public String getFolderPath() {
		if (FilePath == null)
			return null;
		return new File(FilePath).getParent();
	}

	/**
	 * Describes the file at the given path; null when there is no such file.
	 */
	public static FileItem getFileItem(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.exists())
			return null;
		FileItem item = new FileItem();
		item.FilePath = file.getAbsolutePath();
		item.IsDirectory = file.isDirectory();
		item.FileSize = item.IsDirectory ? 0 : file.length();
		if (item.IsDirectory) {
			String[] names = file.list();
			item.FileCount = names == null ? 0 : names.length;
		}
		return item;
	}
}
