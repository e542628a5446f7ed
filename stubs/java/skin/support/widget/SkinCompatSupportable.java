/* Stand-in for the skin-support library (skin.support), which no package registry here serves. */
package skin.support.widget;

/** A view or object that re-reads its skin (colours, backgrounds) when the skin changes. */
public interface SkinCompatSupportable {

    void applySkin();
}
