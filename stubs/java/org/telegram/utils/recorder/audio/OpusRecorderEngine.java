/*
 * Stand-in for the native voice recorder library behind AudioRecorderNative (the Opus encoder with
 * its Ogg writer, the crop and the waveform reader), which can't be loaded on the JVM. It keeps
 * the same contract with plain Java file work: frames of 16-bit mono PCM are stored as they come
 * in a WAV (RIFF) file instead of being Opus-encoded; create copies the [start, end) span of a
 * prefix recording first (an end below 0 keeps the prefix to its end); flush writes what is buffered and answers the committed size; finish
 * writes the header's sizes and closes; crop copies a span into a new file; the waveform is the
 * messenger's 100 five-bit peaks packed into 63 bytes. Under Robolectric the test sources bind
 * AudioRecorderNative's native methods to these (ShadowAudioRecorderNative).
 */
package org.telegram.utils.recorder.audio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class OpusRecorderEngine {

    private static final int HEADER_BYTES = 44;
    private static final int WAVEFORM_SAMPLES = 100;
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, Writer> WRITERS = new ConcurrentHashMap<>();

    private OpusRecorderEngine() {
    }

    private static final class Writer {
        final RandomAccessFile file;
        final int sampleRate;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        long dataBytes;

        Writer(RandomAccessFile file, int sampleRate) {
            this.file = file;
            this.sampleRate = sampleRate;
        }
    }

    /** Opens the output and copies the prefix span; 0 when the file can't be written. */
    public static long create(String outputPath, int sampleRate, String prefixPath, long prefixStartMs, long prefixEndMs) {
        try {
            RandomAccessFile file = new RandomAccessFile(outputPath, "rw");
            file.setLength(0);
            Writer writer = new Writer(file, sampleRate);
            writeHeader(writer);
            if (prefixPath != null) {
                byte[] pcm = readSpan(prefixPath, prefixStartMs, prefixEndMs);
                if (pcm == null) {
                    file.close();
                    return 0;
                }
                writer.pending.write(pcm);
            }
            long handle = NEXT_HANDLE.getAndIncrement();
            WRITERS.put(handle, writer);
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Answers the bytes taken, 0 for an unknown handle or an empty frame. */
    public static int writeFrame(long handle, ByteBuffer pcm, int sizeBytes) {
        Writer writer = WRITERS.get(handle);
        if (writer == null || sizeBytes <= 0) {
            return 0;
        }
        byte[] bytes = new byte[sizeBytes];
        ByteBuffer view = pcm.duplicate();
        view.position(0);
        view.get(bytes, 0, Math.min(sizeBytes, view.remaining()));
        synchronized (writer) {
            writer.pending.write(bytes, 0, bytes.length);
        }
        return sizeBytes;
    }

    /** Writes the buffered frames; answers the file's committed size, -1 on failure. */
    public static long flush(long handle) {
        Writer writer = WRITERS.get(handle);
        if (writer == null) {
            return -1;
        }
        try {
            synchronized (writer) {
                byte[] bytes = writer.pending.toByteArray();
                writer.pending.reset();
                writer.file.seek(HEADER_BYTES + writer.dataBytes);
                writer.file.write(bytes);
                writer.dataBytes += bytes.length;
                writeHeader(writer);
                return writer.file.length();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean finish(long handle) {
        boolean flushed = flush(handle) >= 0;
        return close(handle) && flushed;
    }

    public static void destroy(long handle) {
        close(handle);
    }

    public static boolean crop(String inputPath, String outputPath, long startMs, long endMs) {
        byte[] pcm = readSpan(inputPath, startMs, endMs);
        int sampleRate = readSampleRate(inputPath);
        if (pcm == null || sampleRate <= 0) {
            return false;
        }
        long handle = create(outputPath, sampleRate, null, 0, 0);
        if (handle == 0) {
            return false;
        }
        WRITERS.get(handle).pending.write(pcm, 0, pcm.length);
        return finish(handle);
    }

    /** 100 peaks scaled to 0..31, five bits each, packed low bit first; null for no audio. */
    public static byte[] waveform(String path) {
        byte[] pcm = readSpan(path, 0, Long.MAX_VALUE);
        if (pcm == null || pcm.length < 2) {
            return null;
        }
        int samples = pcm.length / 2;
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int[] peaks = new int[WAVEFORM_SAMPLES];
        int max = 1;
        for (int i = 0; i < samples; i++) {
            int bucket = (int) ((long) i * WAVEFORM_SAMPLES / samples);
            int value = Math.abs(buffer.getShort(i * 2));
            if (value > peaks[bucket]) {
                peaks[bucket] = value;
            }
            max = Math.max(max, value);
        }
        byte[] packed = new byte[(WAVEFORM_SAMPLES * 5 + 7) / 8];
        for (int i = 0; i < WAVEFORM_SAMPLES; i++) {
            int value = peaks[i] * 31 / max;
            for (int bit = 0; bit < 5; bit++) {
                if ((value & (1 << bit)) != 0) {
                    int pos = i * 5 + bit;
                    packed[pos / 8] |= (byte) (1 << (pos % 8));
                }
            }
        }
        return packed;
    }

    private static boolean close(long handle) {
        Writer writer = WRITERS.remove(handle);
        if (writer == null) {
            return false;
        }
        try {
            writer.file.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeHeader(Writer writer) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        h.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + writer.dataBytes)).put(new byte[]{'W', 'A', 'V', 'E'});
        h.put(new byte[]{'f', 'm', 't', ' '}).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(writer.sampleRate).putInt(writer.sampleRate * 2).putShort((short) 2).putShort((short) 16);
        h.put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) writer.dataBytes);
        writer.file.seek(0);
        writer.file.write(h.array());
    }

    private static int readSampleRate(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (file.length() < HEADER_BYTES) {
                return -1;
            }
            byte[] header = new byte[HEADER_BYTES];
            file.readFully(header);
            return ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The PCM between the two times (clamped to the recording; an end below 0 reads to the end), or
     * null for a file that isn't one.
     */
    private static byte[] readSpan(String path, long startMs, long endMs) {
        if (endMs < 0) {
            endMs = Long.MAX_VALUE;
        }
        int sampleRate = readSampleRate(path);
        if (sampleRate <= 0 || endMs < startMs) {
            return null;
        }
        File file = new File(path);
        long dataBytes = file.length() - HEADER_BYTES;
        long from = Math.min(dataBytes, msToBytes(startMs, sampleRate));
        long to = Math.min(dataBytes, endMs == Long.MAX_VALUE ? dataBytes : msToBytes(endMs, sampleRate));
        byte[] pcm = new byte[(int) (to - from)];
        try (FileInputStream in = new FileInputStream(file)) {
            long skip = HEADER_BYTES + from;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    return null;
                }
                skip -= skipped;
            }
            int read = 0;
            while (read < pcm.length) {
                int n = in.read(pcm, read, pcm.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return pcm;
        } catch (IOException e) {
            return null;
        }
    }

    private static long msToBytes(long ms, int sampleRate) {
        return ms * sampleRate / 1000L * 2L;
    }
}
