package app.error

import com.hjq.toast.Toaster
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a backend call's error to the user: BaseRepository.apiCall hands it client errors that a
 * repository opted to report, on the main dispatcher.
 */
object ErrorHandler {
    fun handle(scope: CoroutineScope, error: Throwable) {
        Toaster.show(error.message)
    }
}
