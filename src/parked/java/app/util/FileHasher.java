/*
 * Returns the string form of the OooO0o_2 chain's result for a file, or null when the file is null
 * or an IOException occurs.
 */
package app.util;

import java.io.File;
import java.io.IOException;

import o00O00o.OooO0o_2;

import o00O00o0.OooO0oo;

public abstract class FileHasher {
     public static String readFileDigest(File file) {
          try {
               if (file == null) return null;
               return OooO0o_2.OooO00o(file).OooO0O0(OooO0oo.OooO00o()).toString();
          } catch (IOException e) {
               e.printStackTrace();
               return null;
          }
     }
}
