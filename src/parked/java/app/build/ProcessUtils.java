/*
 * Finds the current process name and whether the process is isolated, caching each answer in a
 * static field. From API 28, both come from platform methods. Before that, the name is read from
 * the process's cmdline file under /proc and the isolated flag comes through ReflectionUtils.
 */
package app.build;

import android.app.Application;
import android.os.Process;
import android.os.StrictMode;

import com.google.android.gms.internal.common.zzy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import api.client.Preconditions;

import util.Messages;
import util.ReflectionUtils;

public abstract class ProcessUtils {
    public static String processName;
    /**
     * Zero means the pid has not been read yet. It is filled from Process.myPid when first needed.
     */
    public static int cachedPid = 0;
    public static Boolean cachedIsolated = null;

    public static String getProcessName() {
        // A null name is not treated as cached, so if reading failed, the next call tries again.
        if (processName == null) {
            if (SdkVersion.isAtLeastP()) {
                processName = Application.getProcessName();
            } else {
                if (cachedPid == 0) {
                    cachedPid = Process.myPid();
                }
                int pid = cachedPid;
                String name = null;
                // A non-positive pid skips the file and leaves the name null.
                if (pid > 0) {
                    BufferedReader bufferedReader = null;
                    try {
                        // Capacity is the pid's digit count plus 14 for the fixed text. For
                        // example, pid 1234 gives 18 for "/proc/1234/cmdline".
                        StringBuilder sb = new StringBuilder(String.valueOf(pid).length() + 14);
                        sb.append("/proc/");
                        sb.append(pid);
                        sb.append("/cmdline");
                        // Disk reads are allowed only while the file is opened. The previous
                        // thread policy is restored in finally, even if opening throws.
                        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
                        try {
                            bufferedReader = new BufferedReader(new FileReader(sb.toString()));
                        } finally {
                            StrictMode.setThreadPolicy(allowThreadDiskReads);
                        }
                        String line = bufferedReader.readLine();
                        Preconditions.checkNotNull(line);
                        name = line.trim();
                    } catch (IOException ignored) {
                    } finally {
                        // Closes the reader whether or not reading succeeded. A null reader, left
                        // by a failed open, is ignored.
                        IoUtils.closeQuietly(bufferedReader);
                    }
                }
                processName = name;
            }
        }
        return processName;
    }

    public static boolean isIsolated() {
        if (cachedIsolated == null) {
            if (SdkVersion.isAtLeastP()) {
                cachedIsolated = Boolean.valueOf(Process.isIsolated());
            } else {
                // A reflective failure caches false, so the lookup is not retried on later calls.
                try {
                    if (false) {
                        // the reflective call may throw ReflectiveOperationException without declaring it
                        throw (ReflectiveOperationException) null;
                    }
                    Object result = ReflectionUtils.invokeStatic(Process.class, "isIsolated");
                    if (result == null) {
                        throw new zzy(Messages.format("expected a non-null reference", new Object[0]));
                    }
                    cachedIsolated = (Boolean) result;
                } catch (ReflectiveOperationException ignored) {
                    cachedIsolated = false;
                }
            }
        }
        return cachedIsolated.booleanValue();
    }
}
