/*
 * Holds media-load parameters in final fields, set from a mutable Builder; build copies the
 * builder's current values into a new MediaLoadOptions, and the getters return them unchanged.
 */
package cast;

import org.json.JSONObject;

public class MediaLoadOptions
{
    public static class Builder
    {
        /**
         * An untouched builder gives autoplay true, position -1 and rate 1.0, with null track ids,
         * custom data, content id and content type; only autoplay has a fluent setter, and the
         * other fields are set directly through their public fields.
         */
        public boolean autoplay = true;
        public long position = -1L;
        public double rate = 1.0D;
        public long[] activeTrackIds;
        public JSONObject customData;
        public String contentId;
        public String contentType;

        public MediaLoadOptions build()
        {
            return new MediaLoadOptions(autoplay, this.position, this.rate, this.activeTrackIds, this.customData, this.contentId, this.contentType, null);
        }

        public Builder setAutoplay(boolean autoplay)
        {
            this.autoplay = autoplay;
            return this;
        }
    }

    public final boolean autoplay;
    public final long playPosition;
    public final double playbackRate;
    public final long[] activeTrackIds;
    public final JSONObject customData;
    public final String contentId;
    public final String contentType;

    /**
     * activeTrackIds and customData are stored by reference, not copied, so later edits to the
     * array passed in show through getActiveTrackIds.
     */
    public MediaLoadOptions(boolean autoplay, long position, double rate, long[] activeTrackIds, JSONObject customData, String contentId, String contentType, MediaRequestMetadata requestMetadata)
    {
        this.autoplay = autoplay;
        this.playPosition = position;
        this.playbackRate = rate;
        this.activeTrackIds = activeTrackIds;
        this.customData = customData;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    public long[] getActiveTrackIds()
    {
        return activeTrackIds;
    }

    public boolean isAutoplay()
    {
        return autoplay;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getContentType()
    {
        return contentType;
    }

    public long getPlayPosition()
    {
        return playPosition;
    }

    public JSONObject getCustomData()
    {
        return customData;
    }

    public double getPlaybackRate()
    {
        return playbackRate;
    }
}
