/*
 * Builds portal page links that carry an admin_stat query parameter. Each page getter turns its
 * path into a full https link with resolvePath and passes it to withAdminStat, which appends the
 * parameter.
 */
package app.bot.auth;


public final class NexusUrlBuilder {
    public static final NexusUrlBuilder INSTANCE = new NexusUrlBuilder();

    public final String getHost() {
        return "portal.example";
    }

    public final String resolvePath(String path) {
        // The host is written out here as its own literal, not taken from getHost, so both must
        // change together.
        return "https://portal.example" + path;
    }

    // Appends the admin_stat query parameter, using "&" if the URL already has a query.
    public final String withAdminStat(int adminStat, String targetUrl) {
        String param = "admin_stat=" + adminStat;
        String sep = targetUrl.contains("?") ? "&" : "?";
        return targetUrl + sep + param;
    }

    public final String getGuideUrl(int adminStat) {
        return withAdminStat(adminStat, resolvePath("/guide"));
    }

    public final String getRuleUrl(int adminStat) {
        return withAdminStat(adminStat, resolvePath("/rule"));
    }

    public final String getNoticeUrl(int adminStat) {
        return withAdminStat(adminStat, resolvePath("/notice"));
    }
}
