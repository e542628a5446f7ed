/*
 * Stateless ApiResult implementation that carries no data of its own.
 */
package api.client;

public final class EmptyApiResult implements ApiResult {
}
