package vision.label.internal;

// Empty placeholder type.
public abstract class HandleMarker {}
