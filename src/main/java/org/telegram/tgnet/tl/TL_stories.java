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

    /** A peer's active stories as the drawer's story row lists them; max_read_id is the newest one seen. */
    public static class TL_peerStories extends PeerStories {
        public int max_read_id;
    }

    /** stories.getAllStories: the active stories of every peer; next asks for the page after state. */
    public static class TL_stories_getAllStories extends TLObject {
        public boolean next;
        public String state;
    }

    /** The answer to getAllStories: peer_stories newest first, has_more while more pages follow. */
    public static class TL_stories_allStories extends TLObject {
        public int count;
        public String state;
        public boolean has_more;
        public ArrayList<PeerStories> peer_stories = new ArrayList<>();
    }

    /** stories.sendStory: posts a text story as the account; answers the stored TL_storyItem. */
    public static class TL_stories_sendStory extends TLObject {
        public String caption;
        public long random_id;
    }

    /** stories.readStories: marks the peer's stories up to max_id as seen. */
    public static class TL_stories_readStories extends TLObject {
        public TLRPC.Peer peer;
        public int max_id;
    }
}
