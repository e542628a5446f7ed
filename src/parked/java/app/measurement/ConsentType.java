/*
 * Groups consent categories: STORAGE covers ad and analytics storage, and DMA covers ad user data.
 */
package app.measurement;

public enum ConsentType {
    STORAGE(ConsentCategory.AD_STORAGE, ConsentCategory.ANALYTICS_STORAGE),
    DMA(ConsentCategory.AD_USER_DATA);

    public final ConsentCategory[] types;

    ConsentType(ConsentCategory... types) {
        this.types = types;
    }

    public final ConsentCategory[] getTypes() {
        return types;
    }

    /**
     * Returns the same array as getTypes rather than a copy.
     */
    public final ConsentCategory[] getAllTypes() {
        return types;
    }
}
