/*
 * Shows a full-screen dialog with a translucent background for picking one of three record periods
 * (7, 14 or 30 days) and saving it through NortaVanPresenter. onCreate inflates the binding, and
 * initView wires the buttons after initCheckBox preselects a box from the presenter's current
 * recordPeriod. selectedCheckBox holds the single choice, and refreshCheckBox checks it and
 * unchecks the rest, so the three views act like a radio group. Confirm writes the matching day
 * count into recordPeriod, calls commitPeriod, and closes.
 */
package com.lanmerex.nortavan

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.lanmerex.view.LeftCheckBoxRightTextView
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutDialogPeriodSelectBinding

class DialogPeriodSelectDialog(
    private val context: Context,
    private val nortaVanPresenter: NortaVanPresenter
) : Dialog(context) {
    private lateinit var binding: LayoutDialogPeriodSelectBinding
    private var selectedCheckBox: LeftCheckBoxRightTextView? = null
    private val checkBoxList = mutableListOf<LeftCheckBoxRightTextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutDialogPeriodSelectBinding.inflate(LayoutInflater.from(context), null, false)

        // requestFeature has to come before setContentView, which throws if content was already
        // added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.also {
            it.setBackgroundDrawable(ColorDrawable(it.context.resources.getColor(R.color.black_10)))
            // The full-screen size is set after the content, so the dim background fills the
            // screen around the layout.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        initView()
    }

    private fun initView() {
        initCheckBox()
        binding.cancel.setOnClickListener {
            dismiss()
        }

        binding.confirm.setOnClickListener {
            // initCheckBox always assigns a box, so one branch matches and recordPeriod gets one
            // of 7, 14 or 30.
            when (selectedCheckBox) {
                binding.inSevenDays -> {
                    nortaVanPresenter.recordPeriod = 7
                }

                binding.inFourteenDays -> {
                    nortaVanPresenter.recordPeriod = 14
                }

                binding.inThirtyDays -> {
                    nortaVanPresenter.recordPeriod = 30
                }
            }
            nortaVanPresenter.commitPeriod()
            dismiss()
        }
    }

    private fun initCheckBox() {
        checkBoxList.add(binding.inSevenDays)
        checkBoxList.add(binding.inFourteenDays)
        checkBoxList.add(binding.inThirtyDays)

        val recordPeriod = nortaVanPresenter.recordPeriod
        // The default 0, or any value up to 7, preselects seven days; 10 selects fourteen; 20 or
        // 45 selects thirty.
        selectedCheckBox = when {
            recordPeriod <= 7 -> binding.inSevenDays
            recordPeriod in 8..14 -> binding.inFourteenDays
            else -> binding.inThirtyDays
        }

        binding.inSevenDays.setOnClickListener {
            selectedCheckBox = binding.inSevenDays
            refreshCheckBox()
        }

        binding.inFourteenDays.setOnClickListener {
            selectedCheckBox = binding.inFourteenDays
            refreshCheckBox()
        }

        binding.inThirtyDays.setOnClickListener {
            selectedCheckBox = binding.inThirtyDays
            refreshCheckBox()
        }

        // The first refresh shows the preselected box as checked before any click.
        refreshCheckBox()
    }

    private fun refreshCheckBox() {
        selectedCheckBox?.setCheck(true)
        checkBoxList.filter {
            it != selectedCheckBox
        }.forEach {
            it.setCheck(false)
        }
    }
}
