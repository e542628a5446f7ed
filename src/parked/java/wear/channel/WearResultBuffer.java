/*
 * Wraps a DataHolder as a RowBuffer that is also a Play services Result, and turns each requested
 * row into an ItemRef built from the holder and both indices.
 */
package wear.channel;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import app.wearable.ItemRef;
import databuffer.RowBuffer;

public class WearResultBuffer extends RowBuffer implements Result {
    public final Status status;

    public WearResultBuffer(DataHolder dataHolder) {
        super(dataHolder);
        // The Status is built once here, so getStatus always returns this same object.
        this.status = new Status(dataHolder.o0000O());
    }

    @Override
    public final Object getRow(int i, int i2) {
        return new ItemRef(this.dataHolder, i, i2);
    }

    @Override
    public final String getPathKey() {
        return "path";
    }

    @Override
    public Status getStatus() {
        return this.status;
    }
}
