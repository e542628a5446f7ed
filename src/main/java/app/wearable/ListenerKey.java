/*
 * Empty ResultContract marker; WearableClient creates one and hands it to each MessageRequest.
 */
package app.wearable;

import wear.channel.ResultContract;

public final class ListenerKey implements ResultContract {}
