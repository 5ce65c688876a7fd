/*
 * Provides an exclusive lock on a file, shared across processes through java.nio file locking. The
 * constructor creates the file if needed and turns locking off when it cannot. lock() blocks until
 * the lock is granted and keeps the file, channel and lock in fields. unlock() releases and closes
 * them. When locking is off, both return true without doing anything.
 */
package com.alibaba.wireless.security.framework.support;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Exclusive lock on a file, used across processes.
 *
 */
public final class FileLocker {

    /**
     * These three are set only by a successful lock() and cleared by unlock().
     */
    private FileChannel channel = null;
    private FileLock lock = null;
    private RandomAccessFile randomAccessFile = null;
    private File file = null;
    // Define available status
    private boolean available = true;

    public FileLocker(String path) {
        try {
            file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            // Retries creation once when the first attempt threw and the file is still missing.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception ee) {
                    // The lock file cannot be created, so locking is unavailable.
                    if (!file.exists()) {
                        // From here on, lock() and unlock() skip all work and return true.
                        available = false;
                    }
                }
            }
        }
    }

    public final boolean lock() {
        boolean result = true;
        if (available) {
            RandomAccessFile raf = null;
            try {
                if (file != null) {
                    // Get lock file
                    raf = new RandomAccessFile(file, "rw");
                    // Lock
                    FileChannel ch = raf.getChannel();
                    // Thread is blocked if it cannot get locks
                    FileLock fl = ch.lock();
                    // These are stored only once the lock is granted, so a failed attempt leaves
                    // the fields untouched.
                    randomAccessFile = raf;
                    channel = ch;
                    lock = fl;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                // Closes the file handle this attempt opened, which also closes its channel.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }

    public final boolean unlock () {
        boolean result = true;
        if (available) {

            try {
                // The lock is released before the channel and file are closed. Each step has its
                // own catch, so one failure still lets the others run and only sets the result to
                // false.
                if (lock != null) {
                    lock.release();
                    lock = null;
                }
            } catch (IOException e) {
                result = false;
            }

            try {
                if (channel != null) {
                    channel.close();
                    channel = null;
                }
            } catch (IOException e) {
                result = false;
            }

            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                    randomAccessFile = null;
                }
            } catch (IOException e) {
                result = false;
            }

        }
        return result;
    }

}
