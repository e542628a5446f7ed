/*
 * An empty interface: it declares no methods, fields or constants.
 */
package app.billing;

public interface ProductQuery {

}
