package com.lanmerex.TmExtApp.config

object NetWorkConfig
{
	// Only this object can switch hosts, and apiHost is re-read on every access.
	// The system property app.api.host ("host:port") points the app at another backend over http.
	val testModel: Boolean
		get() = System.getProperty("app.api.host") != null

	val apiHost: String
		get() = System.getProperty("app.api.host") ?: if (testModel) "test.example" else "api.example"
}
