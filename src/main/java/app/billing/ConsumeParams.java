/*
 * Holds a purchase token that can only be supplied through the nested Builder, whose build refuses
 * to proceed until a token has been set.
 */
package app.billing;

public final class ConsumeParams {

    private String purchaseToken;

    /**
     * Private so that instances come only from Builder.build.
     */
    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public ConsumeParams build() {
            // The token is read once, so the new instance gets exactly the value that passed the
            // check.
            String token = purchaseToken;
            // Only null is rejected; an empty string passes and is stored as is.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = token;
            return params;
        }

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }
    }
}
