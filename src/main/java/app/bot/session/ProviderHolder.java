/*
 * Contract to set a SessionState callback and read a SessionState source.
 */
package app.bot.session;

public interface ProviderHolder {

    void setCallback(SessionState callback);

    SessionState getSource();
}
