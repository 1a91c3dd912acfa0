/*
 * Checks the crash handler that start-up installs as the process-wide default uncaught-exception
 * handler. With external storage mounted, one crash writes one new crash- file that holds the
 * message and a versionName= line, then passes the same throwable on to the handler stored in
 * mDefaultHandler. With storage removed, no file is written. Both tests clear mDefaultHandler, so
 * the shared singleton does not forward later crashes to a test's recorder.
 */
package com.ralvovio.demo.utils

import android.os.Environment
import com.ralvovio.demo.PathProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val logDir = File(PathProvider.getInstance().logDir)

    /**
     * Only files whose name starts with crash- are counted, so other files in the log directory
     * don't change the before and after counts; a missing directory gives an empty list.
     */
    private fun logs() = logDir.listFiles()?.filter { it.name.startsWith("crash-") }.orEmpty()

    @Test
    fun uncaughtExceptionLeavesLogAndReachesPreviousHandler() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val handed = mutableListOf<Throwable?>()
        // The cast fails unless app start-up has already made CrashReporter the default handler,
        // and the next line checks it is the same object the singleton holds.
        val reporter = Thread.getDefaultUncaughtExceptionHandler() as CrashReporter
        assertSame(CrashReporter.peekInstance(), reporter)
        reporter.mDefaultHandler = Thread.UncaughtExceptionHandler { _, e -> handed.add(e) }
        val before = logs().size
        val crash = IllegalStateException("crash for the log")
        reporter.uncaughtException(Thread.currentThread(), crash)
        // The newest file by modification time is taken as the one this crash just wrote.
        val log = logs().maxByOrNull { it.lastModified() }!!
        assertEquals(before + 1, logs().size)
        assertTrue(log.readText().contains("crash for the log"))
        assertTrue(log.readText().contains("versionName="))
        assertEquals(listOf<Throwable?>(crash), handed)
        reporter.mDefaultHandler = null
    }

    @Test
    fun noLogWithoutExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        val before = logs().size
        // Clearing the forward target first keeps this crash from reaching a recorder left over
        // from another test.
        CrashReporter.getInstance()!!.mDefaultHandler = null
        CrashReporter.getInstance()!!.uncaughtException(Thread.currentThread(), RuntimeException("lost"))
        assertEquals(before, logs().size)
    }
}
