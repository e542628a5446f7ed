/*
 * Groups consecutive DataHolder rows that share a marker column value and presents each group as
 * one entry. On the first get or getCount call, an index of group start rows is built lazily, once
 * and under the object lock. get then turns an entry into its first row and row count and passes
 * them to the subclass's getRow.
 */
package app.databuffer;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;

import app.common.Preconditions;

public abstract class MarkedDataBuffer extends AbstractDataBuffer {
    private boolean initialized = false;
    /**
     * Ascending first-row indices, one per group, so its size is the entry count.
     */
    private ArrayList rowStarts;

    protected MarkedDataBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    // Records the first row of every run of equal values in the marker column.
    private final void buildIndex() {
        synchronized (this) {
            if (!this.initialized) {
                int count = ((DataHolder) Preconditions.checkNotNull(this.dataHolder)).getCount();
                this.rowStarts = new ArrayList();
                // An empty holder leaves the list empty, and getCount returns 0.
                if (count > 0) {
                    this.rowStarts.add(0);
                    String markerColumn = getMarkerColumn();
                    DataHolder dataHolder = this.dataHolder;
                    // Only rows after the first are checked for null, and equal values that are
                    // not adjacent start separate groups. For example, markers a,a,b,b,b,a give
                    // rowStarts [0,2,5].
                    String previous = dataHolder.getString(markerColumn, 0, dataHolder.getWindowIndex(0));
                    for (int i = 1; i < count; i++) {
                        int windowIndex = this.dataHolder.getWindowIndex(i);
                        String current = this.dataHolder.getString(markerColumn, i, windowIndex);
                        if (current == null) {
                            StringBuilder sb = new StringBuilder(markerColumn.length() + 78);
                            sb.append("Missing value for markerColumn: ");
                            sb.append(markerColumn);
                            sb.append(", at row: ");
                            sb.append(i);
                            sb.append(", for window: ");
                            sb.append(windowIndex);
                            throw new NullPointerException(sb.toString());
                        } else if (!current.equals(previous)) {
                            this.rowStarts.add(Integer.valueOf(i));
                            previous = current;
                        }
                    }
                }
                // If the scan throws, the flag stays false, and the next call rebuilds the list
                // from scratch.
                this.initialized = true;
            }
        }
    }

    /**
     * Default null makes every single-row group count as 1 row.
     */
    protected String getOptionalColumn() {
        return null;
    }

    /**
     * Throws IllegalArgumentException for any index outside 0 to size-1.
     */
    final int getRowStart(int i) {
        if (i >= 0 && i < this.rowStarts.size()) {
            return ((Integer) this.rowStarts.get(i)).intValue();
        }
        StringBuilder sb = new StringBuilder(53);
        sb.append("Position ");
        sb.append(i);
        sb.append(" is out of bounds for this buffer");
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public final Object get(int i) {
        int count = 0;
        int nextStart;
        int start;
        buildIndex();
        // An invalid index fails here, before any count is computed, so only valid indexes reach
        // the code below.
        int rowStart = getRowStart(i);
        // Number of rows in this group; a single row counts only if its optional column is set.
        if (i >= 0 && i != this.rowStarts.size()) {
            // The last group ends at the holder's row count. With rowStarts [0,2,5] and 6 rows,
            // entry 2 spans 6-5=1 row, and entry 0 spans 2-0=2 rows.
            if (i == this.rowStarts.size() - 1) {
                nextStart = ((DataHolder) Preconditions.checkNotNull(this.dataHolder)).getCount();
                start = ((Integer) this.rowStarts.get(i)).intValue();
            } else {
                nextStart = ((Integer) this.rowStarts.get(i + 1)).intValue();
                start = ((Integer) this.rowStarts.get(i)).intValue();
            }
            int groupSize = nextStart - start;
            // A single-row group counts 0 when an optional column is named and its value is null
            // in that row.
            if (groupSize == 1) {
                int firstRow = getRowStart(i);
                int windowIndex = ((DataHolder) Preconditions.checkNotNull(this.dataHolder)).getWindowIndex(firstRow);
                String optionalColumn = getOptionalColumn();
                if (optionalColumn == null || this.dataHolder.getString(optionalColumn, firstRow, windowIndex) != null) {
                    count = 1;
                }
            } else {
                count = groupSize;
            }
        }
        return getRow(rowStart, count);
    }

    @Override
    public int getCount() {
        buildIndex();
        return this.rowStarts.size();
    }

    /**
     * Receives the group's first row and its row count.
     */
    protected abstract Object getRow(int i, int i2);

    /**
     * Column whose value changes mark where a new group starts.
     */
    protected abstract String getMarkerColumn();
}
