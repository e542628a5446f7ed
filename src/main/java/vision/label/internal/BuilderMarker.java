package vision.label.internal;

// Placeholder type for the second parameter of ResultHolder's constructor.
public abstract class BuilderMarker {}
