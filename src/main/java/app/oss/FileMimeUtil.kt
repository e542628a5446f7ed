package app.oss

import android.text.TextUtils
import app.mime.MimeLookup
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.UUID

object FileMimeUtil {

    /**
     * Returns null for a null file, or after printing an IOException from opening or reading; the
     * stream is always closed in finally.
     */
    fun detectMime(file: File?): String? {
        if (file == null) {
            return null
        }

        var inputStream: InputStream? = null
        return try {
            inputStream = BufferedInputStream(FileInputStream(file))
            // The by-name lookup result, not the raw name, is what sniffMimeType receives as
            // fileName, so its wma check tests this string.
            val filename = MimeLookup.getMimeTypeByName(file.name)
            var mimeType = sniffMimeType(inputStream, filename)
            if (mimeType == null) {
                // Reached only when sniffing matched no signature.
                mimeType = MimeLookup.getMimeTypeByFile(file)
            }
            mimeType
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Example: dir "img" and UUID "ab12cd34-…" give "img/ab/12/cd34-…". The first two segments
     * come from four hex characters, so each level has at most 256 names; the remainder keeps its
     * dashes, and a dir ending in "/" yields a double slash.
     */
    fun generateRandomDir(dir: String): String {
        val sb = StringBuilder()
        // 生成一个随机的文件名
        val fileName = UUID.randomUUID().toString()

        sb.append(dir)
                .append("/")
                .append(fileName.substring(0, 2))
                .append("/")
                .append(fileName.substring(2, 4))
                .append("/")
                .append(fileName.substring(4))

        return sb.toString()
    }

    /**
     * A null packageName or fileName appears as the text "null" through the string template.
     */
    fun buildAndroidPath(dir: String, packageName: String?, fileName: String?): String {
        return "$dir/android/$packageName/$fileName"
    }

    // Guesses the MIME type from the leading bytes, leaving the stream where it was
    @Throws(IOException::class)
    fun sniffMimeType(inputStream: InputStream, fileName: String?): String? {
        // Without mark support the stream can't be rewound, so sniffing is skipped; detectMime
        // always passes a BufferedInputStream, which has it.
        val markSupported = inputStream.markSupported()
        if (!markSupported) {
            return null
        }
        // 13 bytes are read, within the 16-byte mark limit, so reset returns the stream to its
        // start for later readers.
        inputStream.mark(16)
        // read gives -1 past the end, so a short file fails every comparison below and null
        // results.
        val b1 = inputStream.read()
        val b2 = inputStream.read()
        val b3 = inputStream.read()
        val b4 = inputStream.read()
        val b5 = inputStream.read()
        val b6 = inputStream.read()
        val b7 = inputStream.read()
        val b8 = inputStream.read()
        val b9 = inputStream.read()
        val b10 = inputStream.read()
        val b11 = inputStream.read()
        val b12 = inputStream.read()
        val b13 = inputStream.read()
        inputStream.reset()

        // JPG
        if (b1 == 0xff && b2 == 0xd8 && b3 == 0xff) {
            // Three leading bytes aren't enough: the fourth must be one of the listed markers, and
            // the Exif form also needs the ASCII "Exif" and a zero byte at bytes 7–11.
            if (b4 == 0xe0 || b4 == 0xee || (b4 == 0xe1 && b7 == 'E'.code && b8 == 'x'.code && b9 == 'i'.code && b10 == 'f'.code && b11 == 0x00)) {
                return "image/jpeg"
            }
        }
        // JPEG 2000
        if (b1 == 0x00 && b2 == 0x00 && b3 == 0x00 && b4 == 0x0c && b5 == 0x6a && b6 == 0x50 && b7 == 0x20 && b8 == 0x20 && b9 == 0x0d && b10 == 0x0a) {
            return "image/jp2"
        }
        // PNG 89 50 4E 47
        if (b1 == 0x89 && b2 == 0x50 && b3 == 0x4e && b4 == 0x47) {
            return "image/png"
        }
        // GIF 47 49 46 38
        if (b1 == 0x47 && b2 == 0x49 && b3 == 0x46 && b4 == 0x38) {
            return "image/gif"
        }
        // BMP
        if (b1 == 0x42 && b2 == 0x4d) {
            return "image/bmp"
        }
        // RIFF
        if (b1 == 0x52 && b2 == 0x49 && b3 == 0x46 && b4 == 0x46) {
            // In a RIFF file the later bytes pick webp, wav or avi; any other RIFF file falls
            // through to the remaining checks.
            if (b10 == 0x45 && b11 == 0x42 && b12 == 0x50 && b13 == 0x56) {
                return "image/webp"
            }
            if (b9 == 0x57 && b10 == 0x41 && b11 == 0x56 && b12 == 0x45) {
                // 判断 wav 格式
                return "audio/wav"
            }
            if (b9 == 0x41 && b10 == 0x56 && b11 == 0x49) {
                return "video/avi"
            }
        }
        // amr
        if (b1 == 0x23 && b2 == 0x21 && b3 == 0x41 && b4 == 0x4d && b5 == 0x52) {
            return "audio/amr"
        }
        // midi
        if (b1 == 0x4D && b2 == 0x54 && b3 == 0x68 && b4 == 0x64) {
            return "audio/midi"
        }
        // mp3
        if (b1 == 0x49 && b2 == 0x44 && b3 == 0x33) {
            return "audio/mp3"
        }
        // m4a
        if (b4 == 0x18 && b5 == 0x66 && b6 == 0x74 && b7 == 0x79 && b8 == 0x70 && b9 == 0x4D && b10 == 0x34 && b11 == 0x41 && b12 == 0x20) {
            return "audio/mp4"
        }
        // mp4
        if (b1 == 0 && b2 == 0 && b3 == 0 && b5 == 0x66 && b6 == 0x74 && b7 == 0x79 && b8 == 0x70) {
            // b4 is not tested, so any box size matches here; the brand bytes from b9 on choose
            // between video/mp4 and image/heif.
            if (b9 == 0x6D && b10 == 0x70 && b11 == 0x34) {
                return "video/mp4"
            }
            if (b9 == 0x69 && b10 == 0x73 && b11 == 0x6F) {
                return "video/mp4"
            }
            if (b9 == 0x68 && b10 == 0x65 && b11 == 0x69 && b12 == 0x66) {
                return "image/heif"
            }
        }
        // mov
        if (b5 == 0x6D && b6 == 0x6F && b7 == 0x6F && b8 == 0x76) {
            return "video/mov"
        }
        // wmv, wma
        if (b1 == 0x30 && b2 == 0x26 && b3 == 0xb2 && b4 == 0x75 && b5 == 0x8e && b6 == 0x66 && b7 == 0xcf
                && fileName != null && fileName.isNotEmpty()) {
            // The header can't tell audio from video, so the lookup string decides: one containing
            // "wma" gives audio, anything else video. A null or empty string skips this block and
            // returns null.
            if (fileName.contains("wma")) {
                return "audio/wma"
            }
            return "video/wmv"
        }
        return null
    }

    fun resolveMimeType(file: File, except: String): String {
        var mimeType = detectMime(file)
        if (TextUtils.isEmpty(mimeType)) {
            val absolutePath = file.name
            val start = absolutePath.lastIndexOf(".")
            val typeOrSubType = if (start >= 0) absolutePath.substring(start + 1) else null
            if (!TextUtils.isEmpty(except)) {
                val type = except
                mimeType = "$type/${if (TextUtils.isEmpty(typeOrSubType)) "*" else typeOrSubType}"
            }
        }

        if (mimeType == null || TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*"
        }
        // Every returned type is lowercased, including one found by content.
        return mimeType.lowercase(Locale.getDefault())
    }
}
