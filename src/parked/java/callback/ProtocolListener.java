/*
 * Callback interface that receives values one at a time, each tagged with a FunctionMetadata and
 * an index or field number. onCheck returns a boolean for a given index, while the other callbacks
 * deliver int, long, text or writer-backed values.
 */
package callback;

import app.descriptor.FunctionMetadata;
import app.visit.ValueWriter;

public interface ProtocolListener {

    void onOpen(FunctionMetadata functionMetadata);

    boolean onCheck(FunctionMetadata functionMetadata, int index);

    void onInt(FunctionMetadata functionMetadata, int index, int value);

    void onLong(FunctionMetadata functionMetadata, int index, long value);

    void onText(FunctionMetadata annotation, int index, String value);

    void onPayload(FunctionMetadata datatypeName, int index, ValueWriter factoryObj, Object value);

    void onObject(FunctionMetadata datatypeName, int field, ValueWriter factoryObj, Object value);
}
