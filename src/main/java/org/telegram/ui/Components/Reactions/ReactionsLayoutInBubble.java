package org.telegram.ui.Components.Reactions;

/** Reactions shown under a message; VisibleReaction names one reaction (an emoji or a custom emoji). */
public class ReactionsLayoutInBubble {

    public static class VisibleReaction {
        public String emojicon;
        public long documentId;

        public static VisibleReaction fromCustomEmoji(Long documentId) {
            VisibleReaction reaction = new VisibleReaction();
            reaction.documentId = documentId == null ? 0 : documentId;
            return reaction;
        }
    }
}
