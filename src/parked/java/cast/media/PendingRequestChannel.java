/*
 * Channel base that keeps RequestTracker objects in a synchronized list, so that every pending
 * request can be cancelled together.
 */
package cast.media;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

/** A cast channel that keeps track of its pending requests. */
public abstract class PendingRequestChannel extends CastChannel2 {
  public final List requests = Collections.synchronizedList(new ArrayList());

  public PendingRequestChannel(String namespace, String channelName, String runnerThreadName) {
    super(namespace, channelName, null);
  }

  public final List getRequests() {
    return requests;
  }

  public final void cancelAllRequests() {
    // Iterating a synchronized list needs its monitor held, or a concurrent addRequest could throw
    // ConcurrentModificationException.
    synchronized (requests) {
      for (RequestTracker request : (List<RequestTracker>) requests) {
        request.cancelPendingRequest(2002);
      }
    }
  }

  public final void addRequest(RequestTracker request) {
    requests.add(request);
  }
}
