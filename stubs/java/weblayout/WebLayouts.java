/*
 * Stand-in for AgentWeb's layout resources (served only from JitPack; renamed weblayout.WebLayouts
 * in the tree): the page shown when the main frame fails to load.
 */
package weblayout;

import org.telegram.messenger.R;

public final class WebLayouts {
    public static final int errorView = R.layout.web_error;

    private WebLayouts() {
    }
}
