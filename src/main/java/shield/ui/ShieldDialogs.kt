/*
 * Connects shield plan screens to PlanRepository calls and pairs each call with a loading dialog,
 * a network-error bulletin and a ConfigHelper request built for the fragment's account.
 * setSelectDelegate submits the chats picked in UsersSelectActivity and closes that screen when
 * loading ends. togglePlan flips a plan's launch state. The loading dialog is created before the
 * request because createShieldRequest passes its inner dialog to ConfigHelper.request.
 */
package shield.ui

import android.content.Context
import app.ban.action.PlanRepository
import app.ui2.ErrorListener
import app.ui2.LoadingDialogListener
import com.lanmerex.config.ConfigHelper
import com.lanmerex.shield.bean.ShieldPlan
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.UsersSelectActivity

private fun createLoadingDialog(
    context: Context,
    onFinish: () -> Unit = { }
): LoadingDialogListener {
    return object : LoadingDialogListener(context, false) {
        override fun onStart() {
            loadingDialog.show()
        }

        /**
         * onFinish runs after the base end handling.
         */
        override fun onEnd() {
            super.onEnd()
            onFinish()
        }
    }
}

private fun BaseFragment.createErrorCallback(): ErrorListener {
    return object : ErrorListener {
        override fun onError(error: Throwable) {
            // The error bulletin is shown only when the fragment is resumed, on top and visibly
            // shown; in any other case the error is dropped.
            if (isPaused || !isLastFragment || fragmentView == null || !fragmentView.isShown) {
                return
            }
            BulletinFactory.of(this@createErrorCallback)
                .createErrorBulletin(LocaleController.getString(R.string.network_error))
                .show()
        }
    }
}

// Returns null when the repository belongs to another account than the fragment.
private fun BaseFragment.createShieldRequest(
    repository: PlanRepository,
    key: ConfigHelper.ConfigKey,
    loadingDialog: LoadingDialogListener
): ConfigHelper.ConfigResult? {
    if (repository.account != currentAccount) {
        return null
    }
    return ConfigHelper.request(key, this, loadingDialog.loadingDialog)
}

fun UsersSelectActivity.setSelectDelegate(
    repository: PlanRepository,
    tabIndex: Int?
) {
    // Ignores further selections while a submission is still running.
    var handledSelection = false
    setDelegate { ids, intersection ->
        if (handledSelection) {
            return@setDelegate true
        }

        val activity = parentActivity ?: return@setDelegate false
        var closed = false
        // When loading ends, the guard is cleared. The fragment finishes unless the submit
        // callback has set closed, the fragment is no longer on top, or it is paused.
        val loading = createLoadingDialog(activity) {
            handledSelection = false
            if (!closed && isLastFragment && !isPaused) {
                finishFragment()
            }
        }
        // The guard takes submit's result, so a false return lets the next selection be handled
        // again right away.
        handledSelection = repository.submit(
            tabIndex,
            ids,
            intersection,
            loading,
            createErrorCallback(),
            createShieldRequest(repository, ConfigHelper.ConfigKey.SHIELD_UPDATE_DIALOGS, loading)
        ) {
            // Once this callback runs, the end of loading no longer finishes the fragment.
            closed = true
        }
        handledSelection
    }
}

fun BaseFragment.togglePlan(repository: PlanRepository, plan: ShieldPlan) {
    val activity = parentActivity ?: return
    val loading = createLoadingDialog(activity)
    repository.toggle(
        plan,
        if (plan.isLaunch()) 0 else 1,
        loading,
        createErrorCallback(),
        createShieldRequest(repository, ConfigHelper.ConfigKey.SHIELD_PLAN_TOGGLE, loading)
    )
}
