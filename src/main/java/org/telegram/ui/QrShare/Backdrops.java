/*
 * The backdrops a QR share card can be drawn on: a fixed palette of gradient colour pairs, and the
 * server's id for each palette entry once the backdrop catalog is known (apply). Entry 0 is the
 * default backdrop, which needs no id to be saved.
 */
package org.telegram.ui.QrShare;

import androidx.annotation.Nullable;

import java.util.List;

import org.telegram.tgnet.TLRPC;

final class Backdrops {

    /** Top and bottom colour of each backdrop. */
    static final int[][] COLORS = {
        {0xFF2B3B52, 0xFF151C28},
        {0xFF3F6FD8, 0xFF1E3A8C},
        {0xFF2FA88E, 0xFF125648},
        {0xFFD8743F, 0xFF8C361E},
        {0xFFC2417E, 0xFF6A1C44},
        {0xFF8458D6, 0xFF3D2480},
        {0xFFD4A93A, 0xFF7A5A12},
        {0xFF4C5A66, 0xFF22292F},
    };

    /** Server ids of the palette entries, by index; null until a catalog was applied. */
    @Nullable
    static int[] IDS;

    private Backdrops() {}

    /** Takes the ids of the catalog's options, in order, for the palette entries (null keeps none). */
    static void apply(@Nullable List<TLRPC.TL_shareThemeBackdropOption> options) {
        if (options == null || options.isEmpty()) {
            IDS = null;
            return;
        }
        int[] ids = new int[Math.min(options.size(), COLORS.length)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = options.get(i).backdrop_id;
        }
        IDS = ids;
    }

    /** Number of backdrops that can be picked: those with an id once a catalog is known. */
    static int count() {
        return IDS != null ? IDS.length : COLORS.length;
    }

    /** Palette index of a server backdrop id; -1 when unknown. */
    static int indexOf(int id) {
        if (IDS == null) return -1;
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) return i;
        }
        return -1;
    }
}
