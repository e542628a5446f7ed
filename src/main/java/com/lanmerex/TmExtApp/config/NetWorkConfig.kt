package com.lanmerex.TmExtApp.config

object NetWorkConfig
{
	// Only this object can switch hosts, and apiHost is re-read on every access.
	var testModel = false
		private set

	val apiHost: String
		get() = if (testModel) "test.example" else "api.example"
}
