/*
 * Lite message with two optional fields, an int level and a long timestamp, whose presence is
 * tracked in a bit mask. A shared default instance is registered with LiteMessage at class load.
 * dispatch answers runtime requests by operation code: initialization status, message info, a new
 * instance, a builder, the default instance, or a lazily created parser.
 */
package com.google.android.gms.internal.measurement;

public final class TracedEvent extends LiteMessage implements LiteMessageView {
    private static volatile MessageParser parser;
    private static final TracedEvent DEFAULT_INSTANCE = new TracedEvent();
    /**
     * Bit 1 marks level as set and bit 2 marks timestamp; getters return the stored value either
     * way, so use the has methods to tell an unset field from zero.
     */
    private int presenceBits;
    private int level;
    private long timestamp;

    public final boolean hasLevel() {
        return (this.presenceBits & 1) != 0;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int paramInt) {
        this.presenceBits |= 1;
        this.level = paramInt;
    }

    public final boolean hasTimestamp() {
        return (this.presenceBits & 2) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long paramLong) {
        this.presenceBits |= 2;
        this.timestamp = paramLong;
    }

    public static TracedEventBuilder newBuilder() {
        return (TracedEventBuilder) DEFAULT_INSTANCE.newBuilderInstance();
    }

    public static TracedEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int paramInt, Object paramObject1, Object paramObject2) {
        // Operation codes are 1-based, so case 0 handles code 1; codes 2, below 1 or above 7 reach
        // default.
        switch (paramInt - 1) {
            case 0:
                // Always reports the message as initialized.
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = "";
                arrayOfObject[1] = "";
                arrayOfObject[2] = "";
                return buildMessageInfo(DEFAULT_INSTANCE, "", arrayOfObject);

            case 3:
                return new TracedEvent();

            case 4:
                return new TracedEventBuilder(null);

            case 5:
                return DEFAULT_INSTANCE;

            case 6:
                // Double-checked locking: the volatile field lets readers skip the lock once the
                // parser exists, and the second read under the lock stops two threads from
                // installing different parsers.
                MessageParser currentParser = parser;
                if (currentParser == null) {
                    synchronized (TracedEvent.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new DefaultMessageParser(DEFAULT_INSTANCE);
                            parser = currentParser;
                        }
                    }
                }
                return currentParser;

            default:
                throw null;
        }
    }

    static {
        Class clazz = TracedEvent.class;
        // Registers the default instance so the runtime can find it by class.
        LiteMessage.registerDefault(clazz, DEFAULT_INSTANCE);
    }
}
