package app.labels;

/**
 * The kinds of peers that labels (bundles) are kept for. value() is the kind's code in the label
 * requests (GetLabelDataRequest and the label screens send it).
 */
public enum ChatActions {
    USER(1);

    private final int code;

    ChatActions(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }

    /** The kind's code, as the label screens read it (value, code). */
    public int getValue() {
        return code;
    }

    public int getCode() {
        return code;
    }
}
