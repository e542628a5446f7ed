/*
 * Reads a message from an InputStream through a reader with a 4096-size buffer, using the
 * subclass's OooO0O0. The message is returned when it is null or when OooO0OO reports true.
 * Otherwise an exception built by zzafy is thrown.
 */
package com.google.android.gms.internal.measurement;

import java.io.InputStream;

public abstract class OooooOo_2 implements o000O_2 {
    // Makes sure these classes are initialized together with this one.
    static {
        // These reads make o00000O0_2 and Oooooo_2 initialize whenever this class does.
        o00000O0_2 emptyRegistry = o00000O0_2.OooO0O0;
        int i = Oooooo_2.OooO00o;
    }

    @Override
    public final Object OooO00o(InputStream inputStream, o00000O0_2 extensionRegistryLite) throws zzaeh {
        o0OOO0o_2 codedInputStream = o0OOO0o_2.OooO0oo(inputStream, 4096);
        o000O0_2 messageLite = (o000O0_2) OooO0O0(codedInputStream, extensionRegistryLite);
        codedInputStream.OooOOo0(0);
        if (messageLite == null || messageLite.OooO0OO()) {
            return messageLite;
        }
        zzafy ioException;
        // The wrapper is built with the more specific constructor when the message is an
        // OooooOO_2.
        if (!(messageLite instanceof OooooOO_2)) {
            ioException = new zzafy(messageLite);
        } else {
            ioException = new zzafy((OooooOO_2) messageLite);
        }
        throw ioException.OooO00o();
    }
}
