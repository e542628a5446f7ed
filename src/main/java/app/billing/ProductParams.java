/*
 * Holds a single product type, built through ProductParamsBuilder: newBuilder creates the builder,
 * setProductType records the value, and build copies it into an instance after checking it was
 * set.
 */
package app.billing;

/** Params holding a product type. */
public final class ProductParams {
    public final String productType;

    /** Builder to create the product params. */
    public static class ProductParamsBuilder {
        public String productType;

        private ProductParamsBuilder() {}

        /** Sets the product type. */
        public ProductParamsBuilder setProductType(String productType) {
            this.productType = productType;
            // Returning the builder allows chaining, e.g. newBuilder().setProductType(t).build().
            return this;
        }

        /** Creates a {@link ProductParams}; the product type must have been set. */
        public ProductParams build() {
            // Only null is rejected; an empty string passes and becomes the product type.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductParams(this);
        }
    }

    private ProductParams(ProductParamsBuilder builder) {
        this.productType = builder.productType;
    }

    /** The product type. */
    public final String getProductType() {
        return productType;
    }

    /** Creates a new {@link ProductParamsBuilder}. */
    public static ProductParamsBuilder newBuilder() {
        return new ProductParamsBuilder();
    }

}
