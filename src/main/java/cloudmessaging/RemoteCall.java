/*
 * Marks objects that can be used as remote calls; it declares no methods.
 */
package cloudmessaging;

public interface RemoteCall {
}
