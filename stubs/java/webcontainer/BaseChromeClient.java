/*
 * Stand-in for AgentWeb's chrome client base (com.just.agentweb WebChromeClient, served only from
 * JitPack; renamed webcontainer.BaseChromeClient in the tree): what the page's title and progress
 * do is up to the subclass.
 */
package webcontainer;

import android.webkit.WebChromeClient;

public class BaseChromeClient extends WebChromeClient {
}
