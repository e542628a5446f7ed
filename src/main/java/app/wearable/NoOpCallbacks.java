package app.wearable;

import wear.channel.Flag;

/**
 * Empty implementation of {@link Flag}.
 */
public final class NoOpCallbacks implements Flag {
}
