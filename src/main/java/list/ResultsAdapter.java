/*
 * Holds UserRef, what a result row (a banned unit, ...) says about the user it stands for: the
 * user's id and the access token (access hash) needed to ask the server for that user.
 */
package list;

public final class ResultsAdapter {

    public interface UserRef {
        long getSupportStructureId();

        long getSupportStructureToken();
    }
}
