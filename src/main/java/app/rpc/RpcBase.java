/*
 * Empty abstract base class with no fields or methods.
 */
package app.rpc;

public abstract class RpcBase {}
