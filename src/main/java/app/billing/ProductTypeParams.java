/*
 * Carries a product type string that can only be supplied through the nested Builder, which
 * rejects a missing type at build time. The constructor copies the value out of the builder, so
 * changing or reusing the builder afterwards does not affect instances already built.
 */
package app.billing;

public final class ProductTypeParams {

    private final String productType;

    private ProductTypeParams(Builder builder) {
        // Reads the builder's private field through the static accessor below.
        productType = Builder.getProductType(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final String getProductType() {
        return productType;
    }

    public static class Builder {
        private String productType;

        private Builder() {
        }

        public ProductTypeParams build() {
            // Only null is rejected; an empty type string is accepted.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new ProductTypeParams(this);
            }
        }

        public Builder setProductType(String type) {
            productType = type;
            return this;
        }

        /**
         * Static accessor used by the outer constructor to read the builder's value.
         */
        final static String getProductType(Builder builder) {
            return builder.productType;
        }
    }
}
