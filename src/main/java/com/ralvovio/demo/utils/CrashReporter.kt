/*
 * Installs itself as the process-wide default uncaught exception handler and, on a crash, writes a
 * log file holding the app version, Build fields and stack trace. getInstance creates a shared
 * instance lazily. init must run before any crash, because mContext is lateinit and is read while
 * handling one. uncaughtException goes through handleException, which starts a toast thread, fills
 * deviceInfo and saves the log, and then passes the crash on to mDefaultHandler.
 */
package com.ralvovio.demo.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.widget.Toast
import com.ralvovio.demo.PathProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CrashReporter : Thread.UncaughtExceptionHandler {

    /**
     * Set by init; reading it before init, as crash handling does, throws because the property is
     * lateinit.
     */
    lateinit var mContext: Context
    /**
     * The handler installed before init, kept so crashes can be passed on to it; null if there was
     * none.
     */
    var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog; keys repeat across calls, so later
     * values overwrite earlier ones.
     */
    private val deviceInfo: HashMap<String, String> = HashMap()


    companion object {

        private var instance: CrashReporter? = null

        // Creates the instance on first use; after setInstance(null), the next call creates a new
        // one.
        fun getInstance(): CrashReporter? {
            if (peekInstance() == null) {
                synchronized(CrashReporter::class.java) {
                    if (peekInstance() == null) {
                        synchronized(CrashReporter::class.java) {
                            setInstance(CrashReporter())
                        }
                    }
                }
            }
            return peekInstance()
        }

        fun setInstance(crashReporter: CrashReporter?) {
            instance = crashReporter
        }

        fun peekInstance(): CrashReporter? {
            return instance
        }
    }

    fun init(context: Context) {
        mContext = context
        // Skipping the save when this is already the default keeps a second init from storing
        // itself as mDefaultHandler, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    private fun collectDeviceInfo() {
        val packageManager = mContext.packageManager
        try {
            val info: PackageInfo? =
                packageManager?.getPackageInfo(mContext.packageName, PackageManager.GET_ACTIVITIES)
            if (info != null) {
                // A null or empty versionName is stored as the text "null".
                val versionName = if (TextUtils.isEmpty(info.versionName)) "null" else info.versionName
                val versionCode = info.versionCode.toString() + ""
                deviceInfo["versionName"] = versionName
                deviceInfo["versionCode"] = versionCode
            }
            // Each public Build field, such as MODEL, is recorded by name with its toString value;
            // a field that fails to read is logged and skipped.
            val fields = Build::class.java.fields
            fields?.forEach { it ->
                it.isAccessible = true
                try {
                    deviceInfo[it.name] = it.get(null).toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * When handleException returns false, the same thread and throwable go to mDefaultHandler;
     * with no earlier handler, nothing more happens here.
     */
    override fun uncaughtException(thread: Thread?, e: Throwable?) {
        if (!handleException(e)) {
            mDefaultHandler?.uncaughtException(thread, e)
        } else {
            try {
                Thread.sleep(1000)
            } catch (e1: InterruptedException) {
                e1.printStackTrace()
            }
            val intent =
                mContext.packageManager?.getLaunchIntentForPackage(mContext.packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mContext.startActivity(intent)
            Process.killProcess(Process.myPid())
        }
    }

    // Shows a toast and writes the crash log; always returns false, so the default handler runs
    private fun handleException(e: Throwable?): Boolean {
        if (e == null) return false
        // Toast.makeText needs a thread with a Looper, so a separate thread prepares and runs one
        // to show the message.
        object : Thread() {
            override fun run() {
                Looper.prepare()
                Toast.makeText(mContext, "Some error happened, restart app now!", Toast.LENGTH_SHORT).show()
                Looper.loop()
            }
        }.start()
        // Device info is gathered just before the log is written, so the map holds values current
        // at this crash.
        collectDeviceInfo()
        saveCrashLog(e)
        return false
    }

    private fun saveCrashLog(e: Throwable) {
        // The log text is key=value lines from deviceInfo, then the stack trace, then the cause's
        // trace printed again when there is a cause.
        val sb = StringBuilder()
        deviceInfo.forEach {
            sb.append(it.key).append("=").append(it.value).append("\n")
        }
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        e.printStackTrace(printWriter)
        val cause = e.cause
        cause?.printStackTrace(printWriter)
        printWriter.close()
        sb.append(writer.toString())
        // The formatted time is followed by epoch milliseconds, so two crashes in the same second
        // still get different names.
        val fileName =
            "crash-${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}-${System.currentTimeMillis()}.log"

        // When external storage is not mounted, the text is built but nothing is written.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val logPath = PathProvider.getInstance().logDir
            val dir = File(logPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var fos: FileOutputStream? = null
            try {
                // logPath and fileName are joined directly, with no separator added between them.
                fos = FileOutputStream(logPath + fileName)
                fos.write(sb.toString().toByteArray())
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                try {
                    // Closing in finally releases the stream even when the write throws.
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
    }

}
