package options;

/**
 * Marker type accepted by the {@link SegmenterOptions} constructor.
 */
public abstract class BaseOptions {}
