/*
 * Sends a queue update built from a caller-supplied JSON object over the session's media channel.
 * The result goes to the listener supplied by MediaChannelRequest; all other update arguments are
 * fixed.
 */
package cast.media2;

import org.json.JSONObject;

public final class JsonQueueRequest extends MediaChannelRequest {

    public final RemoteMediaClient2 session;
    public final JSONObject json;

    public JsonQueueRequest(RemoteMediaClient2 session, JSONObject json) {
        super(session, false);
        this.session = session;
        this.json = json;
    }

    @Override
    public final void execute() {
        RemoteMediaClient2.getMediaChannel(session).queueUpdate(getResultListener(), 0, -1L, null, 1, null, null, json);
    }

}
