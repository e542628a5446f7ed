/*
 * Shows a dialog with three mutually exclusive choices, 7, 14 or 30 days. The choice is pre-filled
 * from the presenter's getChatTypes, and confirming stores it with setChatTypes followed by
 * applyChatTypes. onCreate inflates the binding, styles the window and only then calls setupViews,
 * so every view access happens after inflation. The three views act as a radio group that
 * updateChecks keeps in sync from selectedPeriodView.
 */
package nortavan

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.LeftCheckBoxRightTextView
import app.analytics2.EventTracker
import app.ui2.SkinViewHelper
import kotlin.system.measureTimeMillis
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutDialogPeriodSelectBinding
import org.telegram.ui.ActionBar.Theme

class PeriodSelectDialog(private val context: Context, private val nortaVanPresenter: NortaVanPresenter) : Dialog(context) {

    private lateinit var binding: LayoutDialogPeriodSelectBinding

    /**
     * After setupPeriodViews this always points to one of the three period views, and the click
     * listeners only swap it among them.
     */
    private var selectedPeriodView: LeftCheckBoxRightTextView? = null

    /**
     * Filled only by setupPeriodViews, which is reached once per onCreate. updateChecks uses it to
     * uncheck the views that are not selected.
     */
    private val periodViews = ArrayList<LeftCheckBoxRightTextView>()

    private fun setupPeriodViews() {
        periodViews.add(binding.inSevenDays)
        periodViews.add(binding.inFourteenDays)
        periodViews.add(binding.inThirtyDays)

        val days = nortaVanPresenter.getChatTypes()
        // Any stored value up to 7, including 0 or negatives, selects seven days. For example, 10
        // selects fourteen days and 20 or 365 selects thirty.
        selectedPeriodView = when (days) {
            in Int.MIN_VALUE..7 -> binding.inSevenDays
            in 8..14 -> binding.inFourteenDays
            else -> binding.inThirtyDays
        }

        binding.inSevenDays.setOnClickListener {
            selectedPeriodView = binding.inSevenDays
            updateChecks()
        }
        binding.inFourteenDays.setOnClickListener {
            selectedPeriodView = binding.inFourteenDays
            updateChecks()
        }
        binding.inThirtyDays.setOnClickListener {
            selectedPeriodView = binding.inThirtyDays
            updateChecks()
        }
        // Initial sync, so the pre-filled choice appears checked before any tap.
        updateChecks()
    }

    private fun setupViews() {
        setupPeriodViews()

        binding.recordPeriod.text = LocaleController.getString("record_period", R.string.record_period)
        binding.cancel.text = LocaleController.getString("Cancel", R.string.Cancel)
        binding.confirm.text = LocaleController.getString("Confirm", R.string.Confirm)

        binding.cancel.setOnClickListener { dismiss() }
        SkinViewHelper.applyRippleBackground(binding.confirm, 18f)
        binding.confirm.setOnClickListener {
            // Exactly one branch matches because the selection is always one of the three views.
            // The stored value is then exactly 7, 14 or 30, whatever odd value was loaded.
            when (selectedPeriodView) {
                binding.inSevenDays -> {
                    nortaVanPresenter.setChatTypes(7)
                }

                binding.inFourteenDays -> {
                    nortaVanPresenter.setChatTypes(14)
                }

                binding.inThirtyDays -> {
                    nortaVanPresenter.setChatTypes(30)
                }
            }
            // Runs even when the choice is unchanged, so confirming always writes the value
            // through to RecentDialogManager.
            nortaVanPresenter.applyChatTypes()
            dismiss()
        }
    }

    /**
     * Checks the selected view first, then clears every other view, leaving exactly one checked.
     */
    private fun updateChecks() {
        selectedPeriodView?.setCheck(true)
        for (view in periodViews) {
            if (view != selectedPeriodView) {
                view.setCheck(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the inflation is timed and reported, not the styling or wiring that follows.
        val duration = measureTimeMillis {
            val layoutInflater = LayoutInflater.from(context)
            binding = LayoutDialogPeriodSelectBinding.inflate(layoutInflater, null, false)
        }
        EventTracker.trackViewInflate(
            duration,
            PeriodSelectDialog::class.java.simpleName
        )

        val color = GradientDrawable()
        color.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        color.cornerRadius = AutoSizeEtx.dpf2(8f)
        binding.contentRoot.background = color

        // Android requires requestFeature before setContentView, so this order cannot be swapped.
        val window = window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(window.context.resources.getColor(R.color.black_10)))
            // The window fills the screen and takes the black_10 color, while the 8dp rounded
            // content root sits inside it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        setupViews()
    }

}
