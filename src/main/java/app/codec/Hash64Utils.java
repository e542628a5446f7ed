/*
 * Computes a 64-bit hash of a string or of a byte-array prefix. hashString64 encodes the string
 * with the platform charset and passes it to hashBytes64, which mixes eight-byte words and then
 * the tail bytes. Null or empty input, and a length of zero, yield 0 without hashing.
 */
package app.codec;

import com.lanmerex.tlog.TLog;

public abstract class Hash64Utils
{
    public static long hashString64(String str)
    {
        TLog.d("androidIdTest", "hash64--str:" + str);
        if (str == null || str.length() == 0)
        {
            return 0L;
        }
        byte[] data = str.getBytes();
        return hashBytes64(data, data.length);
    }

    /**
     * Hashes the first {@code length} bytes of {@code data} into 64 bits.
     */
    public static long hashBytes64(byte[] data, int length)
    {
        if (data != null && data.length != 0 && length != 0)
        {
            int end;
            int k;
            long h;
            long k1;
            long m = -4132994306676758123L;
            h = 0xe17a1465L;
            h ^= (long) length * m;
            // end is length rounded down to a multiple of 8; for length 13, end is 8 and remain
            // below is 5.
            end = length & -8;

            for (k = 0; k < end; k += 8)
            {
                // Assembles the eight bytes little-endian; the top byte needs no mask because
                // shifting by 56 drops its sign-extended bits.
                k1 = ((long) data[k + 7] << 56) + ((long) (data[k + 6] & 255) << 48) + ((long) (data[k + 5] & 255) << 40) + ((long) (data[k + 4] & 255) << 32) + ((long) (data[k + 3] & 255) << 24) + (long) ((data[k + 2] & 255) << 16) + (long) ((data[k + 1] & 255) << 8) + (long) (data[k] & 255);
                k1 *= m;
                h = (h ^ (k1 ^ k1 >>> 47) * m) * m;
            }


            k = end;
            int remain = length & 7;
            TLog.d("androidIdTest", "hash64--remain:" + remain);
            // The cases fall through on purpose: with remain 5, cases 5 to 1 all run, folding
            // bytes k+4 down to k before the final mixing in default.
            switch (remain)
            {
                case 7:
                    h ^= (long) (data[k + 6] & 255) << 48;
                case 6:
                    h ^= (long) (data[k + 5] & 255) << 40;
                case 5:
                    h ^= (long) (data[k + 4] & 255) << 32;
                case 4:
                    h ^= (long) (data[k + 3] & 255) << 24;
                case 3:
                    h ^= (long) ((data[k + 2] & 255) << 16);
                case 2:
                    h ^= (long) ((data[k + 1] & 255) << 8);
                case 1:
                    h ^= (long) (data[k] & 255);

                    h *= m;
                default:
                    h ^= h >>> 47;
                    h *= m;
                    h ^= h >>> 47;
                    TLog.d("androidIdTest", "hash64--h:" + h);
                    return h;
            }
        } else
        {
            TLog.d("androidIdTest", "hash64--0L");
            return 0L;
        }

    }
}
