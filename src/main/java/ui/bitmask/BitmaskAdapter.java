/*
 * Presents the set bits of an int mask as a list: size is the number of set bits, and index i
 * maps, from the lowest bit upward, to the key the KeyProvider returns for that bit. The adapter
 * given to attach uses this object as its data and is notified whenever the mask changes.
 */
package ui.bitmask;

import com.lanmerex.TmExApp.adapter.Attachable;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.SelectGroupAdapter;

public class BitmaskAdapter extends SelectGroupAdapter<Object> implements Attachable {
    public int bitmask = 0;
    public int bitCount = 0;
    public KeyProvider keyProvider;
    public MultiTypeAdapter attachedAdapter = null;

    public BitmaskAdapter(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    @Override
    public void attach(MultiTypeAdapter adapter) {
        // The old adapter is detached only if it still shows this object, so data someone else set
        // on it is left alone.
        if (adapter != this.attachedAdapter) {
            if (this.attachedAdapter != null) {
                if (this.attachedAdapter.getData() == this) {
                    this.attachedAdapter.setData(null);
                    this.attachedAdapter.notifyDataSetChanged();
                }
            }
            this.attachedAdapter = adapter;
            if (this.attachedAdapter != null) {
                this.attachedAdapter.setData(this);
                this.attachedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public BitKey get(int index) {
        int bit = getBitAt(index);
        return keyProvider.getKey(bit);
    }

    public void setMask (int mask) {
        // The sign bit is cleared, so at most 31 keys; the loop strips the lowest set bit until
        // none remain, so 10 (binary 1010) counts 2.
        mask = mask & 0x7FFF_FFFF;
        int count = 0;
        int bit;
        bit = -mask & mask;
        int left = mask;
        while (left != 0) {
            count += 1;
            left = left - bit;
            bit = -left & left;
        }
        this.bitmask = mask;
        this.bitCount = count;
        if (this.attachedAdapter != null) {
            this.attachedAdapter.notifyDataSetChanged();
        }
    }

    public int getBitAt(int index) {
        if (index < 0 || index >= bitCount) {
            throw new IndexOutOfBoundsException();
        }
        // Walks bits from lowest to highest; with mask 10, index 0 gives 2 and index 1 gives 8.
        int left = this.bitmask;
        int bit = -left & left;
        int count = 0;
        while (left != 0) {
            if (count == index) return bit;
            left = left - bit;
            bit = -left & left;
            count += 1;
        }

        return 0;
    }

    @Override
    public void clear() {
        this.bitmask = 0;
        this.bitCount = 0;
        if (this.attachedAdapter != null) {
            this.attachedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int size() {
        return this.bitCount;
    }

    public interface KeyProvider {
        BitKey getKey (int bit);
    }
}
