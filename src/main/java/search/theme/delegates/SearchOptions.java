package search.theme.delegates;

/**
 * The options (view model) of one search page, which a search host shares with the pages it
 * opens. IMainEntrance.newSearchFragment passes it through; the search part gives it its state.
 */
public class SearchOptions {
}
