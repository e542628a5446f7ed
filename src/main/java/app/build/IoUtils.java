/*
 * Stream helpers. readAll drains a stream into a byte array through copy, which reads into a
 * buffer in a loop and can close both streams afterward.
 */
package app.build;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long copy(InputStream inputStream, OutputStream outputStream, boolean closeStreams, int bufferSize) throws IOException {
        // bufferSize must be positive. The buffer is allocated at this size, and each read asks
        // for up to that many bytes.
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        try {
            while (true) {
                int read = inputStream.read(buffer, 0, bufferSize);
                // -1 marks the end of the stream. total counts the bytes written: reads of 1024,
                // 1024 and 452 return 2500.
                if (read == -1) {
                    return total;
                }
                total += read;
                outputStream.write(buffer, 0, read);
            }
        } finally {
            // Closing happens in finally, so with closeStreams set both streams are closed even
            // when a read or write throws. Close errors are swallowed.
            if (closeStreams) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

    public static byte[] readAll(InputStream inputStream) throws IOException {
        // The one-argument form always closes the stream once it has been read.
        return readAll(inputStream, true);
    }

    public static byte[] readAll(InputStream inputStream, boolean closeStreams) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(inputStream, byteArrayOutputStream, closeStreams, 1024);
        return byteArrayOutputStream.toByteArray();
    }
}
