/*
 * Checks that DiskCache reads entries which a DiskLruCache wrote directly, in the layout write()
 * builds: an 8-byte save time followed by the JSON. One test covers plain reads, hour expiry and a
 * missing key. Another checks that no descriptor stays open on an entry's data file after reads.
 * The last checks that a cache path pointing at a file reads null. Each test uses its own
 * directory under Robolectric's cacheDir.
 */
package com.ralvovio.common.cache

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.jakewharton.disklrucache.DiskLruCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.nio.file.Files

/** The JSON disk cache that keeps RemoteConfigManager's host entry. */
@RunWith(RobolectricTestRunner::class)
class DiskCacheTest {
    class Entry {
        var host: String? = null
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    /** An entry as the cache keeps it: the time it was saved, then its JSON. */
    private fun write(dir: File, key: String, savedAt: Long, json: String) {
        // App version 1, one value per key, at most 1 MiB.
        val cache = DiskLruCache.open(dir, 1, 1, 1024 * 1024)
        val editor = cache.edit(key)
        DataOutputStream(editor.newOutputStream(0)).use { it.writeLong(savedAt); it.write(json.toByteArray()) }
        editor.commit()
        cache.close()
    }

    @Test
    fun readsEntriesBackUntilTheyExpire() {
        val dir = File(context.cacheDir, "disk")
        write(dir, "_rch", System.currentTimeMillis(), "{\"host\":\"https://h.example/\"}")
        // Saved two hours ago: 7,200,000 ms is past the hour policy's 3,600,000.
        write(dir, "old", System.currentTimeMillis() - 2 * 3_600_000L, "{\"host\":\"https://old.example/\"}")
        val read = DiskCache(dir.path, 1)
        assertEquals("https://h.example/", read.get("_rch", Entry::class.java).host)
        assertEquals("https://h.example/", read.getWithExpiry("_rch", Entry::class.java, DiskCache.ExpiryPolicy.Hour).host)
        // A plain get ignores age, so the stale entry still reads back.
        assertEquals("https://old.example/", read.get("old", Entry::class.java).host)
        assertNull(read.getWithExpiry("old", Entry::class.java, DiskCache.ExpiryPolicy.Hour))
        assertNull(read.get("missing", Entry::class.java))
    }

    @Test
    fun readsLeaveNoEntryFileOpen() {
        val dir = File(context.cacheDir, "open")
        write(dir, "_rch", System.currentTimeMillis(), "{\"host\":\"https://h.example/\"}")
        val read = DiskCache(dir.path, 1)
        repeat(3) { read.get("_rch", Entry::class.java) }
        read.getWithExpiry("_rch", Entry::class.java, DiskCache.ExpiryPolicy.Hour)
        // Lists the process's open descriptors by resolving the links in /proc/self/fd; links that
        // can't be read are skipped.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        // _rch.0 is DiskLruCache's file for value 0 of key _rch.
        assertEquals(0, open.count { it.startsWith(File(dir, "_rch.0").path) })
    }

    @Test
    fun cacheThatCannotOpenReadsNothing() {
        // A plain file stands where the cache directory should be, so the cache can't open.
        val notADir = File(context.cacheDir, "file").apply { writeText("x") }
        assertNull(DiskCache(notADir.path).get("_rch", Entry::class.java))
    }
}
