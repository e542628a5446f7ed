/*
 * Builds the Storage for one video list on a given account and peer. It takes the current
 * dispatchers from NetworkProbeManager and the account's MessageShieldService, turns the config
 * into SearchFilters, and wires a search client, message classifier and page maker into a
 * SearchRepository.
 */
package app.ui3;

import dispatch.DispatcherSet;
import app.ids.NetworkProbeManager;
import app.message.summary.AccountSession;
import app.messagefilter.MessageShieldService;
import app.watchvideo.ClientFactory;
import app.watchvideo.MessageClassifier;
import app.watchvideo.SearchFilters;
import app.watchvideo.SearchRepository;
import app.watchvideo.Storage;
import app.watchvideo.TelegramVideoSearch;
import app.watchvideo.WatchVideoConfigInput;
import app.watchvideo.WatchVideoPageMaker;

public final class WatchVideoFactory {

    public static final WatchVideoFactory instance = new WatchVideoFactory();

    public final Storage create(int account, long peerId, WatchVideoConfigInput config) {
        // One DispatcherSet is shared by the search client and the repository.
        DispatcherSet dispatchers = NetworkProbeManager.INSTANCE.provideDispatchers();
        // The same session instance feeds both the classifier and the repository.
        MessageShieldService session = AccountSession.Companion.forAccount(account).getSession();
        SearchFilters filters = ClientFactory.instance.create(config);
        TelegramVideoSearch client = new TelegramVideoSearch(account, dispatchers);
        MessageClassifier messages = new MessageClassifier(session);
        WatchVideoPageMaker reader = new WatchVideoPageMaker(filters);
        return new SearchRepository(   // 搜索库
                account, peerId,
                client,
                messages, reader,
                session,
                dispatchers
        );
    }
}
