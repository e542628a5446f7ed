package logging;

/**
 *  Marker interface.
 */
public interface LogMarker {
}
