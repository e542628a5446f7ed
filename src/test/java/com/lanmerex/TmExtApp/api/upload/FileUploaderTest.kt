package com.lanmerex.TmExtApp.api.upload

import backend.server.BackendServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * FileUploader against the backend stand-in: the authorization names the object key, the file
 * reaches the object store under it, and the log is reported; a file that can't be read gives "".
 */
@RunWith(RobolectricTestRunner::class)
class FileUploaderTest {

    private lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
    }

    @Test
    fun logZipReachesTheBackendUnderItsKey() = runBlocking {
        val zip = File(RuntimeEnvironment.getApplication().cacheDir, "log_1.zip")
        val bytes = byteArrayOf(80, 75, 3, 4, 9)
        zip.writeBytes(bytes)

        val key = FileUploader().uploadFile("42", zip.name, "log", zip.absolutePath, "log", true)

        assertEquals("log/android/42/log_1.zip", key)
        assertArrayEquals(bytes, File(server.uploadDir(), key!!).readBytes())
    }

    @Test
    fun missingFileGivesEmptyResult() = runBlocking {
        assertEquals("", FileUploader().uploadFile("", "", "audio", "/no/such/file.ogg", "audio/ogg"))
    }
}
