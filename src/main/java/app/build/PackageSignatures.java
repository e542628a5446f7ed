/*
 * Computes the SHA1 digest of a package's signing certificate, read from the package info that the
 * PermissionCheckerProvider checker returns. getSha1Signature relies on getDigest, which retries
 * the algorithm lookup once before giving up.
 */
package app.build;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.permission.PermissionCheckerProvider;

public abstract class PackageSignatures {
    public static final Object lock = new Object();

    public static byte[] getSha1Signature(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = PermissionCheckerProvider.getChecker(context).getPackageInfo(packageName, 64);
        Signature[] signatures = packageInfo.signatures;
        // A null signature array or more than one signature gives null, so only single-signer
        // packages produce a digest. A missing package throws NameNotFoundException instead.
        if (signatures != null && signatures.length == 1) {
            MessageDigest messageDigest = getDigest("SHA1");
            if (messageDigest != null) {
                return messageDigest.digest(packageInfo.signatures[0].toByteArray());
            }
        }
        return null;
    }

    public static MessageDigest getDigest(String algorithm) {
        // Makes two lookup attempts. If both throw NoSuchAlgorithmException or return null, the
        // caller gets null.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                if (messageDigest != null) {
                    return messageDigest;
                }
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return null;
    }
}
