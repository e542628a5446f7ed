/*
 * Empty marker interface that types the results passed through these API calls.
 */
package api.client;

public interface ApiResult {}
