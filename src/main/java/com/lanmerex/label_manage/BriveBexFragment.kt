/*
 * Shows the labels of one BundleType and lets the user add, rename, delete and drag-reorder them,
 * then hands the edited list to the presenter. onViewInflated binds the layout, tints the add row,
 * wires listeners, the list and drag support, and then starts loading. The presenter answers
 * through the FragmentHost callbacks setLabels and refreshData. Deletes and reorders change the
 * adapter's data list directly, so saving commits exactly what the adapter holds at that moment.
 * The progress dialog is shown on every resume, and both cancelling it and refreshData close the
 * fragment.
 */
package com.lanmerex.label_manage

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivebex.AddLabelDialog
import app.labels.ChatActions as BundleType
import app.brivebex.FragmentHost
import app.brivebex.BriveBexPresenter
import app.scope.getViewScope
import app.ui2.SkinHelper
import app.ui.StopLoadingDialog
import app.util2.UiHelper
import com.lanmerex.recentplay.BaseLoadingFragment
import kotlinx.coroutines.CoroutineScope
import login.LoginConfirmListener
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutBriveBexBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog

open class BriveBexFragment(private val bundleType: BundleType) : BaseLoadingFragment(layoutResId = R.layout.layout_label_manage),FragmentHost {

    private lateinit var binding: LayoutBriveBexBinding
    /**
     * saveLabels and the drag swaps use this field directly, while the other paths go through
     * getLabelAdapter, which subclasses can override.
     */
    private var adapter = LabelAdapter()

    /**
     * Stays null when isDragEnabled returns false.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Built lazily with this host on first use, which is normally the loadLabels call in initData.
     */
    val viewModel: BriveBexPresenter by lazy {
        BriveBexPresenter(this)
    }

    /**
     * Created lazily with the context available on first access, which is setupCancelListener
     * during setupViews.
     */
    val progressDialog: AlertDialog by lazy {
        AlertDialog(context, 3)
    }

    open fun isDragEnabled() = true

    open fun getLabelAdapter(): LabelAdapter = adapter

    override fun onViewInflated(view: View) {
        binding = LayoutBriveBexBinding.bind(view)

        // The background is multiplied with chat_inFileBackground, and SkinHelper then tints that
        // same drawable instance.
        val drawable = ContextCompat.getDrawable(context, R.drawable.bg_add_label)?.apply {
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY)
        }
        if (drawable != null) {
            binding.editLabelGroup.background = drawable
            SkinHelper.tintDrawable(LayoutInflater.from(context), drawable, R.color.chat_inFileBackground)
        }
        // Views, listeners and the adapter are attached before loading starts, so labels delivered
        // to setLabels have a list to show in.
        setupViews()
        initData()

    }

    open fun initData() {
        // The loading state stays on until setLabels or onPauseView clears it.
        setLoadingState(isLoading = true)
        viewModel.loadLabels()
    }

    private fun setupViews() = with(binding) {
        setupActionBar()
        editLabelTitle.text = LocaleController.getString(R.string.add_label)
        setupClickListeners()
        setupRecyclerView()
        setupItemTouchHelper()
        setupCancelListener()
    }

    fun setupCancelListener() {
        // Cancelling the progress dialog leaves the screen rather than only hiding the dialog.
        progressDialog.setOnCancelListener {
            finishFragment()
        }
    }

    private fun setupActionBar()  = with(actionBar) {
        setAllowOverlayTitle(true)
        setBackButtonImage(R.drawable.ic_ab_back)
        setCastShadows(false)
        setTitle(LocaleController.getString(R.string.label_manage))

        setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only item -1 is handled, and it saves; the screen closes later when refreshData
                // runs.
                if (id == -1) {
                    saveLabels()
                }
            }
        })
    }

    fun setupClickListeners() = with(binding) {
        editLabelGroup.setOnClickListener {
            showAddLabelDialog()
        }

        // Delete reports a position and edit reports the current name; renaming then relies on the
        // adapter's editingPosition.
        getLabelAdapter().actionListener = (object : LabelAdapter.LabelActionListener {
            override fun onDelete(position: Int) {
                showDeleteLabelDialog(position)
            }

            override fun onLabelEdit(curLabelName: String) {
                showAddLabelDialog(curLabelName)
            }
        })
    }

    private fun setupRecyclerView() = with(binding) {
        rvLabelData.layoutManager = LinearLayoutManager(
            rvLabelData.context,
            RecyclerView.VERTICAL, false
        )
        rvLabelData.adapter = getLabelAdapter()
    }

    private fun setupItemTouchHelper() {
        // Subclasses that return false get neither a touch helper nor a drag listener.
        if (!isDragEnabled()) return

        itemTouchHelper = ItemTouchHelper(DragCallback())
        itemTouchHelper?.attachToRecyclerView(binding.rvLabelData)

        getLabelAdapter().dragListener = (object : LabelAdapter.DragStartListener {
            override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
                itemTouchHelper?.startDrag(viewHolder)
            }
        })
    }

    inner class DragCallback : ItemTouchHelper.Callback() {
        private val resetRunnable = Runnable { resetDefaultPosition() }

        override fun isLongPressDragEnabled() = true

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) = makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // A swap runs at every step, so dragging a row three places down performs three
            // adjacent swaps.
            adapter.swapElements(source.adapterPosition, target.adapterPosition)
            return true
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.isPressed = false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // The dragged row shows as pressed while a drag is active.
                viewHolder?.itemView?.isPressed = true
            } else {
                AndroidUtilities.cancelRunOnUIThread(resetRunnable)
                // When dragging goes idle, resetDefaultPosition is scheduled 320 ms later on the
                // UI thread.
                AndroidUtilities.runOnUIThread(resetRunnable, 320)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        // Moves the default label back to the top after a drag has ended.
        fun resetDefaultPosition() {
            // A default label at index 0 with idx 0 is left alone; any other default is swapped
            // with row 0. For example, a default label at index 2 trades places with row 0, so the
            // old first row ends up at index 2.
            getLabelAdapter().getData().forEachIndexed { index, label ->
                if (label.isDefault && (label.idx != 0 || index != 0)) {
                    adapter.swapElements(index, 0)
                }
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    fun showAddLabelDialog(labelName: String = "") {
        // A non-empty name means edit mode, which changes the title and prefills the name; an
        // empty name means create.
        val showConfirmBtn = labelName.isNotEmpty()
        val dialog = AddLabelDialog(parentActivity, viewModel)
        if (showConfirmBtn) {
            dialog.title = UiHelper.getLocalizedString(context, R.string.EditBundle)
            dialog.initialName = labelName
        }
        dialog.listener = (object : LoginConfirmListener {
            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onConfirm() {
                val newName = dialog.getLabelName()
                if (showConfirmBtn) {
                    // The rename targets the adapter's editingPosition, and only that row is
                    // redrawn.
                    viewModel.renameLabel(newName, getLabelAdapter().editingPosition)
                    getLabelAdapter().notifyItemChanged(getLabelAdapter().editingPosition)
                } else {
                    viewModel.createLabel(newName, dialog)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Commits adapter.data as it stands, including every delete and reorder made since loading.
     */
    open fun saveLabels() {
        viewModel.commitList(adapter.getData())
    }

    fun showDeleteLabelDialog(position: Int) {
        val dialogBuilder = StopLoadingDialog.Builder(parentActivity)
            .setTitle(UiHelper.getLocalizedString(context, R.string.delete_label_title))
            .setDescription(UiHelper.getLocalizedString(context, R.string.delete_label_desc))
            .setExitText(UiHelper.getLocalizedString(context, R.string.Cancel))
            .setConfirmText(UiHelper.getLocalizedString(context, R.string.confirm_delete))
        val builder = dialogBuilder.build()
        builder.setDialogListener(object : LoginConfirmListener {
            override fun onCancel() {
                builder.dismiss()
            }

            override fun onConfirm() {
                // Removes the row at the position captured when the dialog opened; the change
                // stays local until the list is saved.
                getLabelAdapter().getData().removeAt(position)
                getLabelAdapter().notifyDataSetChanged()
                builder.dismiss()
            }
        })
        builder.show()
    }

    override fun refreshData() {
        // Closes the progress dialog and leaves the screen.
        progressDialog.dismiss()
        finishFragment()
    }

    /**
     * Depends on binding, so it is usable only after onViewInflated.
     */
    override fun getViewScope(): CoroutineScope = binding.root.getViewScope()

    override fun onBackPressed(shouldSave: Boolean): Boolean {
        if (shouldSave) {
            // Saves only when asked to; the method always returns false.
            saveLabels()
        }
        return false
    }

    override fun getBindScope(): CoroutineScope? {
        val context = parentActivity
        // Returns null when the parent activity is not a LifecycleOwner.
        if (context is LifecycleOwner) {
            return context.lifecycleScope
        }
        return null
    }

    override fun onResumeView() {
        // The check avoids calling show on a dialog that is already visible.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    override fun onPauseView() {
        setLoadingState(false, false)
    }

    override fun getLabelManager(): BundleType {
        return bundleType
    }

    override fun setLabels(labelList: List<Bundle>) {
        // Clears the loading state and replaces the adapter's contents with the delivered list.
        setLoadingState(false, false)
        getLabelAdapter().setData(labelList as MutableList<Bundle>)
    }

    override fun getContainerView(): ViewGroup {
        return binding.loadingContainer
    }

    companion object
}
