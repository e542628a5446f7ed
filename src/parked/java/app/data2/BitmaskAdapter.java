/*
 * Presents the set bits of an int mask as a list of KeyData for a MultiTypeAdapter. setMask stores
 * the bits and their count, and get(position) finds the position-th set bit from the lowest and
 * maps it to a key through KeyLookup. setAdapter registers this object as the adapter's data,
 * detaching it from the previous adapter, and each change to the mask notifies the attached
 * adapter.
 */
package app.data2;

import com.lanmerex.TmExApp.adapter.AdapterListApi;
import com.lanmerex.TmExApp.adapter.BaseAdapter;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

public class BitmaskAdapter extends BaseAdapter implements AdapterListApi {
    private int bits = 0;
    private int count = 0;

    private MultiTypeAdapter adapter = null;

    private KeyLookup keyLookup;

    public BitmaskAdapter(KeyLookup keyLookup) {
        this.keyLookup = keyLookup;
    }

    public void setMask(int mask) {
        // The sign bit is dropped, then the loop strips the lowest set bit each pass to count
        // bits; for 0b1010 it removes 2 then 8, giving count 2 and bits equal to the mask.
        int newMask = mask & 0x7fffffff;

        int newBits = 0;
        int newCount = 0;
        int remain = newMask;

        while (remain != 0) {
            newCount++;
            int m = (~remain + 1) & remain;
            remain -= m;
            newBits += m;
        }

        bits = newBits;
        count = newCount;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(MultiTypeAdapter adapter) {
        if (adapter == this.adapter) {
            return;
        }

        // The old adapter's data is cleared only if it still points at this object.
        if (this.adapter != null && this.adapter.getData() == this) {
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.setData(this);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public KeyData get(int position) {
        int setBit = getSetBit(position);
        return keyLookup.getKey(setBit);
    }

    /**
     * Returns the bit's value, not its index: with bits 0b1010, position 0 gives 2 and position 1
     * gives 8. Positions outside 0 to count - 1 throw.
     */
    public int getSetBit(int position) {
        if (position < 0 || position >= count) {
            throw new IndexOutOfBoundsException();
        }

        int i = 0;
        int remain = bits;

        while (remain != 0) {
            int k = (~remain + 1) & remain;

            if (i == position) {
                return k;
            }

            remain = remain - k;

            i++;
        }

        return 0;
    }

    @Override
    public void clear() {
        bits = 0;
        count = 0;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int size() {
        return count;
    }

    public interface KeyLookup {
        KeyData getKey(int bit);
    }
}
