package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** TL types of stories: a story item with its caption and its translation state, and media areas. */
public class TL_stories {

    public static abstract class StoryItem extends TLObject {
        public int flags;
        public int id;
        public int date;
        public String caption;
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        public TLRPC.MessageMedia media;
        public long dialogId;
        public String detectedLng;
        public String translatedLng;
        public boolean translated;
        public TLRPC.TL_textWithEntities translatedText;
    }

    public static class TL_storyItem extends StoryItem {
    }

    public static class TL_storyItemDeleted extends StoryItem {
    }

    public static abstract class PeerStories extends TLObject {
        public TLRPC.Peer peer;
        public ArrayList<StoryItem> stories = new ArrayList<>();
    }

    public static abstract class MediaAreaCoordinates extends TLObject {
        public int flags;
        public double x;
        public double y;
        public double w;
        public double h;
        public double rotation;
        public double radius;
    }

    public static class TL_mediaAreaCoordinates extends MediaAreaCoordinates {
    }
}
