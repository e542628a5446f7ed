/*
 * Declares an empty abstract base class with no members of its own.
 */
package cast.media2;

public abstract class MediaClientBase {

}
