package com.lanmerex.TmExApp.maze

import java.util.concurrent.CancellationException

/**
 * The cause given when work is cancelled on purpose (a reset, a closed screen): handlers that see
 * it as the cancellation's cause drop the result without reporting an error.
 */
class CancelWithIgnoreCallback : CancellationException("cancelled on purpose; result ignored")
