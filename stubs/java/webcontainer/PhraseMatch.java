/*
 * Stand-in for AgentWeb's web client base (com.just.agentweb WebViewClient, served only from
 * JitPack; renamed webcontainer.PhraseMatch in the tree): links load in the same view unless a
 * subclass takes them.
 */
package webcontainer;

import android.webkit.WebViewClient;

public class PhraseMatch extends WebViewClient {
}
