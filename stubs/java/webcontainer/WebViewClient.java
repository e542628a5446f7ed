/*
 * Stand-in for AgentWeb's web client base (com.just.agentweb WebViewClient, served only from
 * JitPack; in the package webcontainer in the tree): links load in the same view unless a
 * subclass takes them.
 */
package webcontainer;

public class WebViewClient extends android.webkit.WebViewClient {
}
