/*
 * Package-private callback that receives a tag together with a SearchSession.
 */
package app.bot.session;

interface ResultCallback2 {
    void onResult(String tag, SearchSession searchSession);
}
