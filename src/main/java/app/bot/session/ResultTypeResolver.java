/*
 * Contract that maps a Telegram MessageObject to a SearchResolution.
 */
package app.bot.session;

import org.telegram.messenger.MessageObject;

public interface ResultTypeResolver {

    SearchResolution resolve(MessageObject message);

}
