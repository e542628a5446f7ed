package vision.label.internal;

// Placeholder type for the second parameter of ConfigSnapshot's constructor.
public abstract class ConfigMarker {}
