/*
 * Persists JSON values on disk through a lazily opened DiskLruCache and reads them back as
 * objects. Each stored value begins with an 8-byte millisecond timestamp, followed by text. A read
 * checks that timestamp against an ExpiryPolicy and deletes the entry if it has expired. Otherwise
 * it joins the remaining text and hands it to JsonParser for the requested class. Every operation
 * goes through openCache, which reopens the cache whenever it is missing or closed.
 */
package com.ralvovio.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ralvovio.demo.CipherUtils;
import com.ralvovio.demo.CommonUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import com.ralvovio.demo.JsonParser;
import com.ralvovio.demo.Logger;
import com.ralvovio.demo.PathProvider;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DiskCache {

    public enum ExpiryPolicy {
        Never(-1),
        TenMinute(10 * 60 * 1000),
        Hour(60 * 60 * 1000),
        Day(24 * 60 * 60 * 1000),
        /**
         * Derived from Day, so Week is 7 x 86,400,000 = 604,800,000 ms and Month is 2,592,000,000
         * ms, which is why duration is a long.
         */
        Week(7 * Day.getDuration()),
        Month(30 * Day.getDuration());

        long duration;

        ExpiryPolicy(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * return true if {@code timestamp} is expired
         *
         * @param timestamp long
         */
        public boolean isExpired(long timestamp) {
            if (this == Never) {
                return false;
            }

            // A value is expired once its stored time plus the lifetime lies in the past: stored
            // at 1,000,000 with TenMinute (600,000), it expires once the clock passes 1,600,000.
            return timestamp + getDuration() - System.currentTimeMillis() < 0;
        }

    }

    /**
     * When true, keys pass through CipherUtils.encrypt before reaching DiskLruCache, so lookups
     * only find entries stored under the same encoding.
     */
    private boolean encrypted = false;

    private String cachePath;
    /**
     * Passed as the app version to DiskLruCache.open; opening a directory written with another
     * version makes DiskLruCache discard its existing entries.
     */
    private int version = 0;
    private DiskLruCache lruCache;

    public DiskCache() {
        this(PathProvider.getInstance().getCachePath());
    }

    /**
     * @param cachePath 缓存文件目录
     */
    public DiskCache(String cachePath) {
        this(cachePath, CommonUtils.getDefaultVersion());
    }

    public DiskCache(Context context) {
        this(PathProvider.getInstance(context).getCachePath());
    }

    /**
     * @param cachePath String
     * @param version   int
     */
    public DiskCache(String cachePath, int version) {
        this.cachePath = cachePath;
        this.version = version;
    }

    private String encodeKey(String key) {
        return encrypted ? CipherUtils.encrypt(key) : key;
    }

    /**
     * 清空DiskCache
     */
    public synchronized void clear() {
        DiskLruCache cache = getOpenedCache();
        if (cache == null) {
            return;
        }
        try {
            // delete also closes the cache, so the next operation reopens an empty one through
            // openCache.
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定key的资源
     *
     * @param key String
     */
    public synchronized boolean remove(String key) {
        DiskLruCache cache = getOpenedCache();
        if (cache == null) {
            return false;
        }
        try {
            return cache.remove(encodeKey(key));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private DiskLruCache getOpenedCache() {
        if (openCache()) {
            return lruCache;
        } else {
            return null;
        }
    }

    /**
     * Returns the value stream positioned just after the timestamp; the caller must close it,
     * which also releases the snapshot. Null covers a closed cache, a missing key, an expired
     * entry or an I/O failure.
     */
    private synchronized InputStream getStream(String key, DiskCache.ExpiryPolicy expiryPolicy) {
        DiskLruCache cache = getOpenedCache();
        if (cache == null) {
            return null;
        }
        try {
            final DiskLruCache.Snapshot snapshot = cache.get(encodeKey(key));
            if (snapshot == null) {
                return null;
            }

            DataInputStream inputStream = new DataInputStream(snapshot.getInputStream(0));
            long timestamp = inputStream.readLong();
            if (expiryPolicy.isExpired(timestamp)) {
                inputStream.close();
                remove(key);
                return null;
            }

            return inputStream;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * readLine drops line terminators, so text spanning several lines comes back joined without
     * separators.
     */
    private synchronized String readString(String key, DiskCache.ExpiryPolicy expiryPolicy) {
        InputStream stream = getStream(key, expiryPolicy);
        if (stream == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String s;

        try {
            while ((s = reader.readLine()) != null) {
                builder.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Missing directories are created first; if mkdirs fails, open is still attempted and its
     * IOException becomes a false return.
     */
    private synchronized boolean openCache() {
        if (lruCache == null || lruCache.isClosed()) {

            try {
                File cacheDir = new File(cachePath);
                if (!cacheDir.exists()) {
                    if (cacheDir.mkdirs()) {
                        Logger.log("cachePath not exist, create success!!! \n" + cachePath);
                    }
                }
                // One value per entry (index 0 in getStream) and a limit of 30 x 1024 x 1024 =
                // 31,457,280 bytes, beyond which DiskLruCache evicts least recently used entries.
                lruCache = DiskLruCache.open(cacheDir, version, 1, 30 * 1024 * 1024);
                Logger.log("DiskCacheProxy open success!!!  version is " + version);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 从缓存中读取之前保存过的该对象
     * 缓存不存在返回null
     *
     * @param key    String
     * @param tClass Class
     */
    public synchronized <T> T get(String key, Class<T> tClass) {
        return getWithExpiry(key, tClass, DiskCache.ExpiryPolicy.Never);
    }

    /**
     * 从缓存中读取之前保存过的该对象
     * 缓存不存在,或者已经过期
     * 返回null
     *
     * @param key          String
     * @param tClass       Class
     * @param expiryPolicy ExpiryPolicy
     */
    public synchronized <T> T getWithExpiry(String key, Class<T> tClass, DiskCache.ExpiryPolicy expiryPolicy) {
        String json = readString(encodeKey(key), expiryPolicy);
        // Both null and an empty string count as a miss and return null without calling the
        // parser.
        if (!TextUtils.isEmpty(json)) {
            Logger.log(json);
            return JsonParser.parse(json, tClass);
        } else {
            return null;
        }
    }
}
