/*
 * Gathers a ChatItem's text fields (chat title, user name, result title, username, description and
 * two link usernames) into ordered key/value entries, then finds the first entry containing a
 * compiled phrase. A seen set shared across addEntry calls drops a value repeated under a later
 * key; findFirstMatch rebuilds the entries on each call and scans them in insertion order.
 */
package app.bot.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import app.model.tree.CompiledPhrases;
import app.model.tree.PhraseMatcher;

import o0Oo0.OooOOOo_2;

import org.telegram.messenger.UserObject;

public abstract class SearchResultBuilder {

    public static final List<RiskMatchField> buildEntries(ChatItem cacheKey) {
        return collectEntries(cacheKey);
    }

    public static final RiskMatchField findMatch(ChatItem cacheKey, CompiledPhrases phrases) {
        return findFirstMatch(cacheKey, phrases);
    }

    private static final List<RiskMatchField> collectEntries(ChatItem cacheKey) {
        // Shared by every addEntry call in this collection, so duplicate values across different
        // keys are detected.
        LinkedHashSet seen = new LinkedHashSet();
        ArrayList entries = new ArrayList(6);
        CharSequence raw = null;
        // Order matters because earlier keys win duplicates: if the chat title equals the user
        // name, the value appears once, under the first entity_title entry.
        addEntry(seen, entries, "entity_title", cacheKey.getChat() != null ? cacheKey.getChat().title : null);
        // A null chat or null user passes null to addEntry rather than failing here.
        String name = cacheKey.getUser() != null ? UserObject.getUserName(cacheKey.getUser()) : null;
        addEntry(seen, entries, "entity_title", name);
        addEntry(seen, entries, "result_title", cacheKey.getResultTitle());
        addEntry(seen, entries, "username", cacheKey.getUsername());
        addEntry(seen, entries, "description", cacheKey.getDescription());
        // Only a SearchCandidateDraft candidate supplies a peer username; any other candidate type
        // contributes null.
        SearchCandidateDraft draft = cacheKey.getCandidate() instanceof SearchCandidateDraft ? (SearchCandidateDraft) cacheKey.getCandidate() : null;
        addEntry(seen, entries, "url_username", draft != null ? draft.getPeerUsername() : null);
        // The parsed link's peer username is a second url_username source, added after the
        // draft's, so an equal value is kept only once.
        ParsedLink hit2 = cacheKey.getParsedLink();
        if (hit2 != null) {
            raw = hit2.getPeerUsername();
        }
        addEntry(seen, entries, "url_username", raw);
        return entries;
    }

    // Trimmed, non-empty values are added once each, keeping the first key they appeared under
    private static final void addEntry(LinkedHashSet<String> seen, ArrayList<RiskMatchField> entries, String key, CharSequence raw) {
        String str;
        if (raw != null) {
            str = raw.toString();
        } else {
            str = null;
        }
        String value = OooOOOo_2.o0000O0(str != null ? str : "").toString();
        // seen.add runs only for non-empty values, and an entry is created only when add reports
        // the value as new.
        if ((value.length() > 0) && seen.add(value)) {
            entries.add(new RiskMatchField(key, value));
        }
    }

    private static final RiskMatchField findFirstMatch(ChatItem cacheKey, CompiledPhrases phrases) {
        Object found = null;
        // Empty phrases return null before any fields are collected.
        if (phrases.isEmpty()) {
            return null;
        }
        List<RiskMatchField> entries = collectEntries(cacheKey);
        Iterator<RiskMatchField> iterator = entries.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            RiskMatchField it = iterator.next();
            // Stops at the first entry containing a phrase, so collection order decides which
            // field is reported.
            if (PhraseMatcher.containsPhrase(it.getValue(), phrases)) {
                found = it;
                break;
            }
        }
        // Null when no entry contains a phrase.
        return (RiskMatchField) found;
    }
}
