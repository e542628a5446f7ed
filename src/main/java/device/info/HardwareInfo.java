/*
 * Collects device traits into a BufferWriter and reduces them to a single long hash, which
 * DeviceIdentifier uses. getInfoSize first writes a comma-separated device record (model, CPU
 * count, memory GB, storage GB, screen metrics) and then one record per sensor. The hash therefore
 * depends on both the values and this write order. Sizes are rounded up to whole gigabytes, so
 * byte-level differences between readings map to the same number.
 */
package device.info;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.List;

import app.codec.BufferWriter;

/**
 * 硬件信息
 */
public abstract class HardwareInfo {


    /**
     * 收集硬件信息并计算其Hash值
     */
    public static long getInfoSize(Context context) {
        BufferWriter bufferWriter = new BufferWriter(1024);
        // Device info must be written before sensor info; swapping these calls changes every
        // derived hash.
        appendDeviceInfo(context, bufferWriter);
        appendSensorInfo(context, bufferWriter);

        return bufferWriter.computeHash();
    }

    /**
     * 生产设备信息
     */
    public static void appendDeviceInfo(Context context, BufferWriter byteBuffer) {
        // Adding, removing or reordering any field here changes the resulting hash.
        byteBuffer
            .writeString(Build.MODEL)
            .writeByte((byte) ',')
            .writeInt(getCpuCount())
            .writeByte((byte) ',')
            .writeInt(getMemoryGb(context))
            .writeByte((byte) ',')
            .writeInt(getStorageGb())
            .writeByte((byte) ',')
            .writeString(getScreenInfo(context));
    }

    /**
     * 获取CPU核心数量
     */
    public static int getCpuCount() {
        try {
            // Counts entries named cpu followed only by digits, so cpu0 through cpu7 gives 8. An
            // unreadable or empty directory falls back to the runtime's available processor count.
            File[] files = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter);
            if (files == null || files.length == 0)
                return Runtime.getRuntime().availableProcessors();
            return files.length;
        } catch (Exception e) {
            Log.e("PhysicsInfo", e.getMessage(), e);
        }
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * CPU设备名称拦截器，以CPU开头后面紧跟数字的算作CPU核心
     */
    public static final FileFilter cpuDirFilter = file -> {
        String path = file.getName();
        if (path.startsWith("cpu")) {
            // The scan starts after the "cpu" prefix. A bare "cpu" has no characters to test, so
            // it also passes the filter.
            for (int idx = 3; idx < path.length(); ++idx) {
                if (path.charAt(idx) < '0' || path.charAt(idx) > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    };

    /**
     * 获取手机存储
     *
     * @return 单位GB
     */
    public static int getStorageGb() {
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        // Doubles a 1 GiB bound until it covers the total, giving the next power of two in GiB.
        // 100 GiB gives 128, exactly 64 GiB gives 64, and 0 bytes gives 1.
        long billions = 1024 * 1024 * 1024;
        long totalBytes = statfs.getTotalBytes(); // 存储总容量
        while (totalBytes > billions) {
            billions = billions << 1;
        }
        return (int) ((billions >> 30));
    }

    /**
     * 获取内存容量
     *
     * @return 单位GB
     */
    public static int getMemoryGb(Context context) {
        // Uses ActivityManager's total memory when the service exists and /proc/meminfo otherwise;
        // both results go through bytesToGb.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
            return bytesToGb(info.totalMem);
        } else {
            long totalMemory = readTotalMemory();
            return bytesToGb(totalMemory);
        }
    }

    public static long readTotalMemory() {
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            String line = bufferedReader.readLine();
            // Only the first line is read, and it must contain MemTotal. Otherwise indexOf returns
            // -1 and substring throws, which ends in 0. The kB figure is reduced to its digits and
            // multiplied by 1024.
            int beginIndex = line.indexOf("MemTotal:");
            String memory = line.substring(beginIndex);
            bufferedReader.close();
            memory = memory.replaceAll("\\D+", "");
            return Integer.parseInt(memory) * 1024L;
        } catch (Exception e) {
            Log.e("PhysicsInfo", e.getMessage(), e);
        }
        return 0;
    }

    // 按GB向上取整
    public static int bytesToGb(long bytes) {
        // Whole GiB, plus one if there is any remainder: 3 GiB plus 1 byte gives 4, and exactly 3
        // GiB gives 3.
        return (int) (bytes >> 30) + ((bytes & ((1 << 30) - 1)) == 0 ? 0 : 1);
    }

    /**
     * 获取屏幕信息
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            metrics = new DisplayMetrics();
            // getRealMetrics measures the full display including system decorations. The fallback
            // uses the resources' metrics instead.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        // Produces a string such as "1080x2400 420.0x420.0"; the dpi values are floats, so they
        // keep their decimal part.
        return metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.xdpi + "x" + metrics.ydpi;
    }

    /**
     * 生产传感器信息
     */
    public static void appendSensorInfo(Context context, BufferWriter byteBuffer) {
        try {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (manager == null) return;
            // Sensors are written in the order the list returns them, so that order affects the
            // hash. An exception stops writing partway but keeps whatever was already written.
            List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
            if (sensors == null) return;
            for (Sensor sensor : sensors) {
                byteBuffer
                    .writeString(sensor.getName())
                    .writeByte((byte) ',')
                    .writeString(sensor.getVendor())
                    .writeByte((byte) ',')
                    .writeInt(sensor.getType())
                    .writeByte((byte) ',')
                    .writeFloat(sensor.getResolution())
                    .writeByte((byte) ',');
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

}
