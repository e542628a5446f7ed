/*
 * A view that takes a page index, translation options and a result callback.
 */
package app.translate3;

public interface TranslateView {
    void setPageIndex(int position);
    void setOptions(TranslateInfo translateInfo);
    void setCallback(TranslateCallback callback);
}
