/*
 * Derives search text and match candidates from a UnifiedSearchResultItem. buildSearchResult joins
 * the trimmed title and description into one content block. collectEntries gathers labelled,
 * trimmed and deduplicated field values in a fixed priority order. findMatchingEntry scans those
 * values for the first one containing any compiled phrase. buildSummary and findEntry only
 * delegate to these methods.
 */
package app.search2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.tree.CompiledPhrases;

import app.tree.PhraseMatcher;

import telegram.message.TelegramSearchContent;

import collections.CollectionUtils2;

import text.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;

public abstract class SearchResultBuilder {
    @NotNull
    public static final TelegramSearchContent buildSummary(@NotNull UnifiedSearchResultItem itemInfo) {
        return buildSearchResult(itemInfo);
    }

    @Nullable
    public static final RiskMatchField findEntry(@NotNull UnifiedSearchResultItem itemInfo, @NotNull CompiledPhrases phrases) {
        return findMatchingEntry(itemInfo, phrases);
    }

    @NotNull
    public static final TelegramSearchContent buildSearchResult(@NotNull UnifiedSearchResultItem itemInfo) {
        ArrayList<CharSequence> parts = new ArrayList(2);
        // The title is dereferenced with no null check, so it must be non-null; a title that is
        // blank after trimming is left out.
        CharSequence title = StringUtils.trim(itemInfo.getTitle().toString()).toString();
        if (title.length() > 0) {
            parts.add(title);
        }
        // A null or blank description is skipped, so the content can hold the title alone, the
        // description alone, both or neither.
        CharSequence description = itemInfo.getDescription();
        if (description != null) {
            String desc = description.toString();
            if (desc != null) {
                CharSequence descClean = StringUtils.trim(desc).toString();
                if (descClean.length() > 0) {
                    parts.add(descClean);
                }
            }
        }
        // Parts are joined with a newline: for example, title " Cats " and description " pets "
        // give "Cats\npets", and if both are blank the text is empty.
        return new TelegramSearchContent(CollectionUtils2.joinToString(parts, "\n", null, null, 0, null, null, 62, null), null, 2, null);
    }

    @NotNull
    public static final List<RiskMatchField> collectEntries(@NotNull UnifiedSearchResultItem itemInfo) {
        // seen holds every value already taken across all fields, so duplicates are removed by
        // value, not by field label.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        ArrayList<RiskMatchField> entries = new ArrayList(6);
        TLRPC.Chat chat = itemInfo.getChat();
        // The calls run in priority order: chat title, user name, result title, username,
        // description, then the two URL usernames. findMatchingEntry reports the earliest match in
        // this order.
        addEntry(seen, entries, "entity_title", chat != null ? chat.title : null);
        TLRPC.User user = itemInfo.getUser();
        addEntry(seen, entries, "entity_title", user != null ? UserObject.getUserName(user) : null);
        // If the result title equals an earlier value, for example a chat title of "News", only
        // the earlier entity_title entry is kept.
        addEntry(seen, entries, "result_title", itemInfo.getTitle());
        addEntry(seen, entries, "username", itemInfo.getUsername());
        addEntry(seen, entries, "description", itemInfo.getDescription());
        Object rawSourcePayload = itemInfo.getRawSourcePayload();
        // The raw payload adds a peer username only when it is a SearchCandidateDraft; any other
        // type, or null, adds nothing.
        SearchCandidateDraft draft = rawSourcePayload instanceof SearchCandidateDraft ? (SearchCandidateDraft) rawSourcePayload : null;
        addEntry(seen, entries, "url_username", draft != null ? draft.getPeerUsername() : null);
        SearchOpenTarget openTarget = itemInfo.getOpenTarget();
        addEntry(seen, entries, "url_username", openTarget != null ? openTarget.getUsername() : null);
        return entries;
    }

    @Nullable
    public static final RiskMatchField findMatchingEntry(@NotNull UnifiedSearchResultItem itemInfo, @NotNull CompiledPhrases phrases) {
        // With no phrases the method returns null before collecting any fields.
        if (phrases.isEmpty()) {
            return null;
        }
        List<RiskMatchField> entries = collectEntries(itemInfo);
        RiskMatchField matchedField = null;
        // Stops at the first entry, in collectEntries order, whose value contains any phrase; the
        // result stays null when no field matches.
        for (RiskMatchField entry : entries) {
            if (PhraseMatcher.containsAnyPhrase(entry.getValue(), phrases)) {
                matchedField = entry;
                break;
            }
        }
        return matchedField;
    }

    // Adds a trimmed, non-empty value once; later duplicates are skipped
    public static final void addEntry(LinkedHashSet<String> seen, ArrayList<RiskMatchField> entries, String field, CharSequence value) {
        String normalized;
        String str = value != null ? value.toString() : null;
        String trimmed = str != null ? StringUtils.trim(str).toString() : null;
        // A null value becomes the empty string, so the length check below rejects it.
        if (trimmed == null) {
            normalized = "";
        } else {
            normalized = trimmed;
        }
        String value2 = normalized;
        // Because of short-circuit evaluation, empty strings never enter seen, and seen.add
        // returns false for a value that an earlier field already took.
        if (value2.length() > 0 && seen.add(value2)) {
            entries.add(new RiskMatchField(field, value2));
        }
    }
}
