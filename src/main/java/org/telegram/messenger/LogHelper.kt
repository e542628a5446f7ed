/*
 * Trims the log directory and packs recent log files into a zip that is uploaded for the selected
 * account. uploadLog is the entry point: it flushes TLog, reads the account's log-collection
 * settings and, on the IO scope, calls zipUploadLogFiles. That method picks a time window, filters
 * log files by name and modification time, and zips them. The zip goes to the lazily created
 * uploader, and the stored settings are cleared only after a non-empty object key comes back.
 * cleanLogs runs on its own and deletes files in the log directory older than DAYS_TO_KEEP days.
 */
package org.telegram.messenger

import com.lanmerex.TmExtApp.api.upload.FileUploader
import com.lanmerex.tlog.TLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LogHelper {
    private const val LANMEREX_LOG = "lanmerex-log"
    private const val TG_LOG = "tg-log"
    private const val TAG = "LogUploadHelper"
    const val COLLECT_LOGS = "#collect-logs"
    const val LANMEREX_OFFICAL = 6525143347L
    private const val DAYS_TO_KEEP = 7
    /**
     * Coroutines launched by uploadLog run here on the IO dispatcher, so zipping and uploading
     * stay off the caller's thread.
     */
    val appScope = CoroutineScope(Dispatchers.IO)
    /**
     * Created on first access, which happens only inside an upload coroutine.
     */
    internal val httpUploader by lazy { FileUploader() }

    /**
     * The window ends at the current time and starts DAYS_TO_KEEP calendar days earlier, so with 7
     * a call at noon covers noon seven days ago up to now.
     */
    private fun getRecentSevenDaysRange(): Pair<Date, Date> {
        val calendar = Calendar.getInstance()
        val endDate = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS_TO_KEEP)
        val startDate = calendar.time
        return Pair(startDate, endDate)
    }

    /**
     * Removes plain files whose last modification is older than the cutoff, including earlier zips
     * written to the same directory; subdirectories are left alone.
     */
    fun cleanLogs() {
        val path = AndroidUtilities.getLogsDir()
        if (path.exists() && path.isDirectory) {
            val currentTimeMillis = Date().time
            // 7 * 24 * 60 * 60 is 604800, and multiplying by the Long 1000 gives 604800000 ms as a
            // Long, so the final product is computed in Long arithmetic.
            val millisecondsToKeep = DAYS_TO_KEEP * 24 * 60 * 60 * 1000.toLong()
            val limitTime = currentTimeMillis - millisecondsToKeep
            path.listFiles()?.forEach {
                if (it.isFile && it.lastModified() < limitTime) {
                    it.delete()
                }
            }
        }
    }

    /**
     * Returns the zip, or null when the directory is missing, a window bound is unset, no file
     * matches, or any exception is thrown; errors are only logged.
     */
    internal fun zipUploadLogFiles(
        isWithAllAuto: Boolean,
        collectLogSt: Long,
        collectLogEt: Long,
        withTgLog: Boolean,
    ): File? {
        try {
            val logDirectory: File? = AndroidUtilities.getLogsDir()
            if (null === logDirectory) {
                return null
            }
            val formatString = "yyyyMMdd"
            val simpleDateFormat = SimpleDateFormat(formatString, Locale.getDefault())
            val nowTime = System.currentTimeMillis()
            // When isWithAllAuto is true the passed bounds are ignored and the fixed recent window
            // is used instead.
            val timeRange = if (!isWithAllAuto) {
                // Stored bounds are in seconds and are scaled to milliseconds, so 1700000000
                // becomes 1700000000000 ms; a zero bound becomes null.
                val startDate = if (collectLogSt != 0L) collectLogSt.times(1000).let {
                    Date(
                        it
                    )
                } else {
                    null
                }
                val endDate = if (collectLogEt != 0L) collectLogEt.times(1000).let {
                    Date(
                        it
                    )
                } else {
                    null
                }
                Pair(startDate, endDate)
            } else {
                getRecentSevenDaysRange()
            }
            val logSt = timeRange.first
            val logEt = timeRange.second
            // A missing bound aborts before any file is touched.
            if (logSt == null || logEt == null) {
                return null
            }


            // The name joins the start and end days as yyyyMMdd with the current millisecond time,
            // so repeated runs over the same window still get distinct names.
            val zipName =
                "logs-${simpleDateFormat.format(logSt)}_${simpleDateFormat.format(logEt)}_$nowTime.zip"
            val zipFile = File(logDirectory, zipName)
            TLog.d(TAG, "zipUploadLogFiles: zipFile--$zipFile")
            // Removes a leftover file with the same name so the zip starts fresh.
            if (zipFile.exists()) {
                zipFile.delete()
            }
            val files = arrayListOf<File>()
            logDirectory.listFiles()?.let { fileList ->
                if (fileList.isNotEmpty()) {
                    fileList.forEach { file ->
                        if (file == null) return@forEach
                        val fileName = file.name
                        if (fileName.isNotEmpty()) {
                            val lastModifyTime = Date(file.lastModified())
                            // A file qualifies by name, with TG_LOG files counted only when
                            // withTgLog is set, and by a modification time strictly inside the
                            // window; a time equal to either bound is excluded.
                            if (fileName.contains(LANMEREX_LOG) ||
                                withTgLog && fileName.contains(TG_LOG)
                            ) {
                                if (lastModifyTime.after(logSt) && lastModifyTime.before(logEt)) {
                                    files.add(file)
                                }
                            }
                        }
                    }
                    TLog.d(TAG, "zipUploadLogFiles: files--${files.size}")
                    if (files.isNotEmpty()) {
                        // An empty selection produces no zip and falls through to return null.
                        ZipUtility.zip(zipFile, *files.toTypedArray())
                        return zipFile
                    }
                }
            }
        } catch (e: Exception) {
            TLog.d(TAG, "zipUploadLogFiles: ${e.localizedMessage}")
        }
        return null
    }


    /**
     * Does nothing when the account has no logSt2 settings.
     */
    fun uploadLog(isNeedForceUploadLog: Boolean) {
        TLog.flush()
        TLog.d(TAG, "uploadLogNotify")
        val logPush2 = com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).getLogSt2()
        logPush2?.let {
            val withTgLog = it.withTgLog
            val collectLogSt = it.collectLogSt
            val collectLogEt = it.collectLogEt
            TLog.d(TAG, "withTgLog:$withTgLog--collectLogSt--$collectLogSt--collectLogEt--$collectLogEt")
            // Forced uploads pass true as isWithAllAuto, so the stored collection times do not
            // shape the window, although they are still unwrapped with !! and must be non-null.
            if (isNeedForceUploadLog) {
                appScope.launch {
                    try {
                        val zipFile: File? =
                            zipUploadLogFiles(isNeedForceUploadLog, collectLogSt!!, collectLogEt!!, withTgLog!!)
                        zipFile?.let {
                            TLog.d(
                                TAG,
                                "uploadFile:userId--${AccountInstance.getInstance(UserConfig.selectedAccount).userConfig.clientUserId}--zipName--${zipFile.name}"
                            )
                            val objectKey = httpUploader.uploadFile(
                                AccountInstance.getInstance(UserConfig.selectedAccount).userConfig.clientUserId.toString(),
                                zipFile.name,
                                "log",
                                zipFile.absolutePath,
                                "log",
                                isNeedForceUploadLog
                            )
                            // Only a non-empty object key counts as success, and only then are the
                            // account's stored collection settings cleared through clearLogSt.
                            if (objectKey != null && objectKey.isNotEmpty()) {
                                TLog.d(TAG, "File uploaded successfully. Object Key: $objectKey")
                                com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).clearLogSt()
                            } else {
                                TLog.d(TAG, "File upload failed.")
                            }
                        }
                    } catch (e: Exception) {
                        // Failures are printed and not retried, and the settings stay in place
                        // because clearLogSt was not reached.
                        e.printStackTrace()
                    }
                }
            } else {
                // Without a forced upload, skip when either collection time is zero
                if (collectLogSt == 0L || collectLogEt == 0L) {
                    return@let
                }

                // Here isWithAllAuto is false, so the window comes from the stored seconds that
                // were checked above for zero.
                appScope.launch {
                    try {
                        val zipFile: File? =
                            zipUploadLogFiles(isNeedForceUploadLog, collectLogSt!!, collectLogEt!!, withTgLog!!)
                        zipFile?.let {
                            TLog.d(
                                TAG,
                                "uploadFile:userId--${AccountInstance.getInstance(UserConfig.selectedAccount).userConfig.clientUserId}--zipName--${zipFile.name}"
                            )
                            val objectKey = httpUploader.uploadFile(
                                AccountInstance.getInstance(UserConfig.selectedAccount).userConfig.clientUserId.toString(),
                                zipFile.name,
                                "log",
                                zipFile.absolutePath,
                                "log",
                                isNeedForceUploadLog
                            )
                            // Uses the same success rule as the forced path, clearing settings
                            // only on a non-empty key.
                            if (objectKey != null && objectKey.isNotEmpty()) {
                                TLog.d(TAG, "File uploaded successfully. Object Key: $objectKey")
                                com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).clearLogSt()
                            } else {
                                TLog.d(TAG, "File upload failed.")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
