package com.lanmerex.TmExtApp.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * The MD5 of a file's whole content, as 32 lowercase hex digits (sent with an upload as its
 * all-md5 metadata).
 */
object MD5Utils {
    @JvmStatic
    fun getFileMD5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n <= 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
