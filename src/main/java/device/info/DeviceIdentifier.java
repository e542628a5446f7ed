/*
 * Builds a 16-byte device identifier and returns it as URL-safe Base64 with no padding or line
 * breaks. The first eight bytes come from the Android ID: it is parsed as hex when it has 16
 * characters and hashed to 64 bits otherwise. The second eight bytes are HardwareInfo.getInfoSize
 * XORed with a hash of a MediaDrm device property. The helpers catch their own failures and return
 * fixed fallback values instead.
 */
package device.info;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.lanmerex.tlog.TLog;

import java.nio.ByteBuffer;
import java.util.UUID;

import app.codec.HexUtils;
import app.codec.Hash64Utils;

/**
 * 设备唯一性标识算法
 */
public abstract class DeviceIdentifier {

    /**
     * 获取设备唯一性标识
     */
    public static String getDeviceId(Context context) {

        // Sixteen bytes hold exactly two longs. 128 bits at 6 bits per Base64 character, rounded
        // up, gives a 22-character result.
        ByteBuffer buffer = ByteBuffer.allocate(16);

        long androidId = getLongAndroidId(context);
        TLog.d("androidIdTest", "getLongAndroidId--" + "longAndroidId:" + androidId);
        buffer.putLong(androidId);

        // XOR folds two 64-bit values into one slot. When the DRM lookup falls back to 0, the slot
        // holds just the hardware hash.
        long hash = HardwareInfo.getInfoSize(context) ^ getDrmDeviceId();
        TLog.d("androidIdTest", "getNetworkInterfaceNames--hash:" + hash);
        buffer.putLong(hash);

        String encodeToString = Base64.encodeToString(buffer.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        TLog.d("androidIdTest", "getNetworkInterfaceNames--encodeToString:" + encodeToString);

        return encodeToString;
    }


    public static long getDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            // The UUID selects the DRM scheme to open. Any failure to open it or read the property
            // goes to the catch block, and the finally block releases the MediaDrm on both paths.
            UUID uuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
            mediaDrm = new MediaDrm(uuid);
            byte[] deviceUniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId");
            long hashBytes64 = Hash64Utils.hashBytes64(deviceUniqueId, deviceUniqueId.length);
            return hashBytes64;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
        // This line runs only after an exception. Below Android O it returns the hashed
        // Build.SERIAL; on O and later it returns 0.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Hash64Utils.hashString64(getSerial()) : 0;
    }

    public static String getSerial() {
        String serial = Build.SERIAL;
        // Both an empty serial and the literal "unknown" become "", so they hash identically.
        if (TextUtils.isEmpty(serial) || serial.equals("unknown")) {
            return "";
        }
        return serial;
    }


    public static String getAndroidId(Context context) {
        if (context != null) {
            try {
                String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                TLog.d("androidIdTest", "getAndroidID--" + androidID);
                // Null, empty and a fixed list of rejected values all fail. Exceptions are logged
                // and also end in "".
                if (isAndroidIdValid(androidID)) {
                    TLog.d("androidIdTest", "isAndroidIdValid--" + androidID);
                    return androidID;
                }
            } catch (Exception e) {
                TLog.d("androidIdTest", "e--" + e.getLocalizedMessage());
            }
        }
        TLog.d("androidIdTest", "androidId is empty");
        return "";
    }

    public static long getLongAndroidId(Context context) {
        String androidId = getAndroidId(context);
        TLog.d("androidIdTest", "getLongAndroidId--" + androidId + "--length--" + androidId.length());
        // A 16-character id is read as one hex long. Any other length, or a parse failure, falls
        // through to hashing the string, including "" when no valid id exists.
        if (androidId.length() == 16) {
            try {
                return HexUtils.hexToLong(androidId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Hash64Utils.hashString64(androidId);
    }

    public static boolean isAndroidIdValid(String androidId) {
        return !TextUtils.isEmpty(androidId) &&
            !androidId.equals("9774d56d682e549c") &&
            !androidId.equals("0000000000000000") &&
            !androidId.equals("0123456789abcdef");
    }
}
