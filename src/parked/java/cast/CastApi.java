/*
 * Exposes the Cast Api entry point and the option and callback types used to open a device
 * session. A static block first creates the client builder and then the Api that wraps it with
 * CastPlatformConfig.CLIENT_KEY. createSession wraps a context and a CastOptions2 in a
 * CastClientImpl. CastOptions2 is made through its Builder, which checks the device and listener
 * and carries the flags and extras, and each options object gets its own random session id.
 */
package cast;

import android.content.Context;
import android.os.Bundle;

import api.client.ObjectUtils;
import api.client.Preconditions;
import cast.media.CastPlatformConfig;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

import java.util.UUID;

public abstract class CastApi
{
    public static final Api api;

    public interface CastApiMarker {}

    public interface CastSessionOptions extends Result
    {
        String getApplicationName();

        ApplicationMetadata getApplicationMetadata();

        String getSessionIdentifier();

        boolean isApplicationStopped();
    }

    public interface CastDeviceListener
    {
        void onCastDeviceEvent(CastDevice device, String channelName, String message);
    }

    /**
     * onRemoteReady has an empty default, so subclasses override it only when they need it; every
     * other callback is abstract and must be implemented.
     */
    public static abstract class CastListener
    {
        public void onRemoteReady()
        {
        }

        public abstract void onStatusChanged(int status);

        public abstract void onVolumeChanged(int level);

        public abstract void onMetadataChanged(ApplicationMetadata metadata);

        public abstract void onApplicationDisconnected();

        public abstract void onErrorCode(int errorCode);

        public abstract void onApplicationStopped();
    }

    public static final class CastOptions2 implements Api.ApiOptions
    {
        public final CastDevice castDevice;
        public final Bundle extras;
        public final CastListener castListener;
        public final int flags;
        public final String sessionId;

        /**
         * The access argument is unused; flags and extras are read through Builder's static
         * getters, and each instance draws a new random UUID as its session id.
         */
        public CastOptions2(Builder builder, CastOptionsAccess access)
        {
            this.castDevice = builder.castDevice;
            this.castListener = builder.listener;
            this.flags = Builder.getFlags(builder);
            this.extras = Builder.getExtras(builder);
            this.sessionId = UUID.randomUUID().toString();
        }

        public final boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CastOptions2)) {
                return false;
            }
            CastOptions2 castOptions = (CastOptions2) obj;
            // Equality covers the device, extras, flags and sessionId but not the listener;
            // because sessionId is random per instance, separately built options compare unequal
            // in practice even when their settings match.
            return (ObjectUtils.objectsEqual(this.castDevice, castOptions.castDevice)) && (ObjectUtils.bundlesEqual(this.extras, castOptions.extras)) && (this.flags == castOptions.flags) && (ObjectUtils.objectsEqual(this.sessionId, castOptions.sessionId));
        }

        public final int hashCode()
        {
            // Hashes the same four fields that equals compares, so equal objects hash alike; the
            // listener is left out of both.
            return ObjectUtils.hashObjects(new Object[] { this.castDevice, this.extras, Integer.valueOf(this.flags), this.sessionId });
        }

        public static final class Builder
        {
            public int flags;
            public final CastDevice castDevice;
            public Bundle extras;
            public final CastListener listener;

            /**
             * Both arguments are checked before any field is set, so a Builder never holds a null
             * device or listener; flags start at 0 and extras stay null until setExtras is called.
             */
            public Builder(CastDevice castDevice, CastListener castListener)
            {
                Preconditions.requireNonNullWithObject(castDevice, "CastDevice parameter cannot be null");
                Preconditions.requireNonNullWithObject(castListener, "CastListener parameter cannot be null");
                this.castDevice = castDevice;
                this.listener = castListener;
                flags = 0;
            }

            public static int getFlags(Builder builder)
            {
                return builder.flags;
            }

            public static Bundle getExtras(Builder builder)
            {
                return builder.extras;
            }

            public final Builder setExtras(Bundle extras)
            {
                this.extras = extras;
                return this;
            }

            public CastOptions2 build()
            {
                return new CastOptions2(this, null);
            }
        }
    }

    /**
     * clientBuilder must be assigned before the Api is constructed, because the Api is given it;
     * the fields declared below have no initializers, so these assignments stand.
     */
    static
    {
        clientBuilder = new CastClientFactory();
        api = new Api("Cast.API", CastApi.clientBuilder, CastPlatformConfig.CLIENT_KEY);
        marker = new CastApiMarkerImpl();
    }

    public static CastSession createSession(Context context, CastApi.CastOptions2 castOptions)
    {
        return new CastClientImpl(context, castOptions);
    }

    public static final Api.AbstractClientBuilder clientBuilder;
    public static final CastApiMarker marker;
}
