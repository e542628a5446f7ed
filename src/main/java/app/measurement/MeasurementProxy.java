/*
 * Interface for logging events and for reading or setting measurement state. Events and
 * conditional user properties take a source, a name and a Bundle. User properties are returned as
 * a Map and can include internal ones. App identity, instance id and current time are exposed
 * through getters.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementProxy {

    void logEvent(String eventSource, String eventName, Bundle bundle);

    void setDefaultParams(Bundle bundle);

    void setUserId(String userId);

    void setCurrentScreen(String screenName);

    Map getUserProperties(String userPropertySource, String userPropertyName, boolean includeInternal);

    int getMaxUserProperties(String userPropertySource);

    void setConditionalUserProperty(String eventSource, String eventName, Bundle bundle);

    List getConditionalUserProperties(String userPropertySource, String userPropertyName);

    String getAppId();

    String getAppVersion();

    String getGmpAppId();

    String getAppInstanceId();

    long getCurrentTime();
}
