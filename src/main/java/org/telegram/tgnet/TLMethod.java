package org.telegram.tgnet;

/** A request whose answer is of type Result; sendRequestTyped hands the answer over typed. */
public abstract class TLMethod<Result extends TLObject> extends TLObject {
}
