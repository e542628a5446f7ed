package com.lanmerex

import java.io.IOException

/**
 * A network failure the error reports leave out (IoReportInterceptor wraps the chain's IOException
 * in it); still an IOException, so callers handle it as any failed call.
 */
class IgnoreIoReportException(cause: IOException) : IOException(cause.message, cause)
