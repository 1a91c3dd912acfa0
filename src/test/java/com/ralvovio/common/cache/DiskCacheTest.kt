package com.ralvovio.common.cache

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The JSON disk cache that keeps RemoteConfigManager's host entry. */
@RunWith(RobolectricTestRunner::class)
class DiskCacheTest {
    class Entry {
        var host: String? = null
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun roundTripThroughDisk() {
        val path = File(context.cacheDir, "disk").path
        assertEquals(true, DiskCache(path).put("_rch", Entry().apply { host = "https://h.example/" }))

        val read = DiskCache(path) // a new instance reads what the first one wrote
        assertEquals("https://h.example/", read.get("_rch", Entry::class.java).host)
        assertEquals("https://h.example/", read.getWithExpiry("_rch", Entry::class.java, DiskCache.ExpiryPolicy.Hour).host)
        assertNull(read.get("missing", Entry::class.java))
    }

    @Test
    fun cacheThatCannotOpenReadsNothing() {
        val notADir = File(context.cacheDir, "file").apply { writeText("x") }
        val cache = DiskCache(notADir.path)
        assertFalse(cache.put("_rch", Entry()))
        assertNull(cache.get("_rch", Entry::class.java))
    }
}
