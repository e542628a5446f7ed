/*
 * Declares the suspending call that fetches Bootstrap data from the common bootstrap endpoint.
 */
package config.network;

import com.lanmerex.config.data.Bootstrap;

import coroutines.Continuation;

import http.Endpoint;

public interface BootstrapApi {

	@Endpoint("/common/bootstrap")
	Object fetchBootstrap(Continuation<? super Bootstrap> continuation);
}
