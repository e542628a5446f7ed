/*
 * Package-private callbacks for session connect, disconnect and error, none taking arguments.
 */
package app.bot.session;

interface SessionListener {

    void onConnected();

    void onDisconnected();

    void onError();
}
