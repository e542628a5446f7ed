/*
 * Value object for a player's position, state code, playing flag and custom JSON, created through
 * a Builder and compared on all four fields.
 */
package cast;

import api.client.ObjectUtils;
import org.json.JSONObject;

public class MediaPlaybackState
{
    public final long position;
    public final int playerState;
    public final boolean playing;
    public final JSONObject customData;

    public MediaPlaybackState(long position, int playerState, boolean playing, JSONObject customData, MediaQueueSettings metadata)
    {
        this.position = position;
        this.playerState = playerState;
        this.playing = playing;
        this.customData = customData;
    }

    public JSONObject getCustomData()
    {
        return customData;
    }

    public long getPosition()
    {
        return position;
    }

    public int getPlayerState()
    {
        return playerState;
    }

    public boolean isPlaying()
    {
        return playing;
    }

    /**
     * Two states are equal when position, player state and playing flag match and customData is
     * equal under ObjectUtils.objectsEqual; hashCode hashes the same four values, so equal objects
     * hash alike.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof MediaPlaybackState)) return false;
        MediaPlaybackState that = (MediaPlaybackState) o;
        return position == that.position &&
                playerState == that.playerState &&
                playing == that.playing &&
                ObjectUtils.objectsEqual(this.customData, that.customData);
    }

    public int hashCode()
    {
        return ObjectUtils.hashObjects(position, playerState, playing, customData);
    }

    public static class Builder
    {
        /**
         * An untouched builder yields player state 0, position 0, playing false and null
         * customData; playing has no setter and can be changed only through its public field.
         */
        public int playerState = 0;
        public long position;
        public boolean playing;
        public JSONObject customData;

        /**
         * Each build reads the builder's current values, so one builder can produce several states
         * as its fields change between calls.
         */
        public MediaPlaybackState build()
        {
            return new MediaPlaybackState(this.position, this.playerState, this.playing, this.customData, null);
        }

        public Builder setCustomData(JSONObject customData)
        {
            this.customData = customData;
            return this;
        }

        public Builder setPosition(long position)
        {
            this.position = position;
            return this;
        }

        public Builder setPlayerState(int playerState)
        {
            this.playerState = playerState;
            return this;
        }
    }
}
