/*
 * Stand-in for AgentWeb's DefaultWebClient settings (served only from JitPack; renamed
 * webcontainer.WebClientConfig in the tree): how links to other apps are opened.
 */
package webcontainer;

public final class WebClientConfig {
    private WebClientConfig() {
    }

    public enum OpenMode {
        /** Asks the user before leaving for another app. */
        ASK,
        /** Opens the other app at once. */
        DERECT,
        /** Never leaves the page. */
        DISALLOW
    }
}
