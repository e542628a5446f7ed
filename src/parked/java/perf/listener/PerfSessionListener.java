/*
 * Callback that receives a Firebase Performance PerfSession when one is delivered.
 */
package perf.listener;

import com.google.firebase.perf.session.PerfSession;

public interface PerfSessionListener {
    void onPerfSession(PerfSession perfSession);
}
