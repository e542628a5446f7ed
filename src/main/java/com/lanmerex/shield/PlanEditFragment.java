/*
 * Edits one shield plan: it loads a copy of the stored plan by the local id in the arguments,
 * shows its mask words as removable tags, and adds new words typed into the input, up to 200 words
 * of at most 200 characters each. The action bar item opens a dialog selector whose result goes
 * through the plan repository with a progress dialog. The word list lives only in maskWordList
 * while editing and is written into the plan and saved when the fragment is destroyed. createView
 * builds maskWordList before refreshPlanViews runs, so stored words can load into it.
 */
package com.lanmerex.shield;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.LayoutMargin;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lanmerex.TmExApp.adapter.AdapterDataSource;
import com.lanmerex.TmExApp.adapter.HolderFactory;
import com.lanmerex.TmExApp.adapter.ObservableList;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.config.UserConfig;
import com.lanmerex.shield.bean.ShieldPlan;
import com.lanmerex.view.widget.SettingTitleView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

import app.ban.action.PlanRepository;


import kotlin.Unit;

import app.analytics2.EventTracker;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.LayoutFragmentPlanEditBinding;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.SettingsSearchCell;
import org.telegram.ui.Components.StickerEmptyView;
import org.telegram.ui.UsersSelectActivity;

public class PlanEditFragment extends BaseFragment {
    /**
     * Holds the result of copy() on the repository's plan, or null when there are no arguments or
     * no plan has the id, which switches the screen to the empty state.
     */
    private ShieldPlan plan;
    private final PlanRepository planRepository = UserConfig.Companion.getInstance().getSyncManager();
    private LayoutFragmentPlanEditBinding binding;
    private StickerEmptyView emptyView;
    private ActionBarMenuItem addDialogItem;
    /**
     * The working word list shown by the adapter; null until createView, and its data is what
     * onFragmentDestroy saves.
     */
    private ObservableList maskWordList;
    public PlanEditFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        if(arguments != null){
            // A missing key gives -1, which is still passed to the lookup; a null result leaves
            // plan null.
            final int id =arguments.getInt("plan_local_id_in_repository",-1);
            final ShieldPlan p =planRepository.findPlanForLocalId(id);
            if(p == null) plan = null;
            else plan = p.copy();
        }
        return super.onFragmentCreate();
    }

    @Override
    public void clearViews() {
        super.clearViews();
        // Callbacks that outlive the view, such as confirm, the text watcher and the delayed
        // focus, check binding for null and become no-ops once it is cleared; maskWordList is kept
        // so the words can still be saved on destroy.
        binding =null;
        emptyView = null;
        addDialogItem = null;
    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = super.createActionBar(context);
        actionBar.setCastShadows(false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("PlanEditTitle",R.string.PlanEditTitle));
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarDefaultIcon),false);
        actionBar.setBackDrawableColor(Theme.getColor(Theme.key_actionBarDefaultIcon),false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick(){
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 1 is the item added below.
                if(id== -1){
                    finishFragment();
                }else if(id==1){
                    showUserSelector();
                }
            }
        });
        final ActionBarMenu actionBarMenu =actionBar.createMenu();
        // Item id 1 routes to showUserSelector; refreshPlanViews hides this item when there is no
        // plan.
        addDialogItem =actionBarMenu.addItemWithMargin(1,LocaleController.getString("PlanEditAddDialog",R.string.PlanEditAddDialog),new LayoutMargin(0,0,AndroidUtilities.dp(14),0));
        return actionBar;
    }

    @Override
    public View createView(Context context) {
        // Inflation time in milliseconds is measured and reported together with the class name.
        long t =System.currentTimeMillis();
        binding = LayoutFragmentPlanEditBinding.inflate(LayoutInflater.from(context));
        long cost = System.currentTimeMillis()-t;
        EventTracker.INSTANCE.trackViewInflate(cost,this.getClass().getSimpleName());

        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context,R.color.groupcreate_spanBackground));
        drawable.setCornerRadius(AutoSizeEtx.dpf2(8f));
        binding.planInputBg.setBackground(drawable);

        // Covers the editor when plan is null; the empty click listener consumes taps so the views
        // underneath do not receive them.
        emptyView = new StickerEmptyView(context,null, 1);
        emptyView.title.setVisibility(View.GONE);
        emptyView.subtitle.setVisibility(View.GONE);
        emptyView.setStickerType(9);
        emptyView.setVisibility(View.GONE);
        emptyView.showProgress(false,false);
        emptyView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        emptyView.setOnClickListener(v->{});
        binding.planEditEmptyRoot.addView(emptyView,LayoutHelper.createFrame(-1,-1.0f));

        binding.planEditInput.setHint(LocaleController.getString("PlanEditInputHint",R.string.PlanEditInputHint));
        binding.planEditInput.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor));
        binding.planEditInput.setTextColor(ContextCompat.getColor(context,R.color.windowBackgroundWhiteBlackText));
        binding.planEditInput.setHintColor(ContextCompat.getColor(context,R.color.windowBackgroundWhiteHintText));
        // Adds the current input as a word. It stops when the list already has 200 words or the
        // text is empty or longer than 200 characters. A duplicate is not added, but the input is
        // still cleared. Example: with 3 words, typing "spam" adds it, the title shows 4 of 200,
        // and the input empties.
        final View.OnClickListener confirm =v->{
          if(binding == null)return;
          if(maskWordList ==null)return;
          final int size =maskWordList.size();
          if(size >=200) return;
          final CharSequence text =binding.planEditInput.getText();
          if(text == null || text.length() >200 || text.length()<=0)return;
          final String word =text.toString();
          if(!maskWordList.contains(word)){
              maskWordList.add(word);
              binding.planEditWordTitle.setText(LocaleController.formatString(R.string.PlanEditWordTitle,maskWordList.size(),200));
          }
          binding.planEditInput.setText("");
        };

        // Enter runs confirm only on key-up, but both down and up are consumed so the key does
        // nothing else in the input.
        binding.planEditInput.setOnKeyListener((v,keyCode,event)->handleEnterKey(confirm,v,keyCode,event)
        );

        binding.planEditSure.setText(LocaleController.getString("LanmerexConfirm",R.string.LanmerexConfirm));
        binding.planEditSure.setOnClickListener(confirm);

        // Direction 0 (row) with wrap 1 lays the tags out left to right, wrapping onto new lines.
        final FlexboxLayoutManager flexboxLayoutManager =new FlexboxLayoutManager(context,0,1);
        binding.planEditWordList.setLayoutManager(flexboxLayoutManager);
        binding.planEditWordList.setItemAnimator(null);

        MultiTypeAdapter adapter = new MultiTypeAdapter(new AdapterDataSource());
        // Builds a tag view for each String item; its delete control removes that word from
        // maskWordList and refreshes the count in the title.
        adapter.registerHolderFactory(new HolderFactory(String.class) {
            @Override
            protected BaseViewHolder createHolder(ViewGroup view, int viewType) {
                final PlanWordTagView view1 = new PlanWordTagView(view.getContext());
                view1.setColors(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText),Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon),Theme.getColor(Theme.key_chats_pinnedOverlay));

                return new BaseViewHolder(view1){
                    private void removeWord(String word,View v){
                        if(maskWordList !=null){
                            maskWordList.remove(word);
                            binding.planEditWordTitle.setText(LocaleController.formatString(R.string.PlanEditWordTitle,maskWordList.size(),200));
                        }
                    }

                    public void bindWord(String word) {
                        super.onBindData(word);
                        view1.setWord(word);
                        view1.setDeleteOnClickListener(v->removeWord(word,v));
                    }

                    @Override
                    public void onBindData(Object item) {
                        bindWord((String) item);
                    }
                };
            }
        });
        // Created after the holder factory is registered and linked to the same adapter the
        // RecyclerView uses.
        maskWordList = new ObservableList();
        maskWordList.setAdapter(adapter);
        binding.planEditWordList.setAdapter(adapter);
        // Caps typing at 200 characters, the same limit confirm checks.
        binding.planEditInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // Needed so the ClickableSpan appended to the hint in refreshPlanViews receives taps.
        binding.planEditHint.setMovementMethod(LinkMovementMethod.getInstance());

        fragmentView = binding.getRoot();
        binding.planEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the button state and the character counter are updated; typing
                // "ab" shows 2 of 200.
                updateSureButton();
                if(binding!=null)binding.planEditLimitHint.setText(LocaleController.formatString(R.string.PlanEditInputLimit,s.length(),200));
            }
        });
        // Runs after maskWordList exists so the plan's stored words load into it.
        refreshPlanViews();
        // Focus and keyboard wait 200 ms; the binding check skips them if the view was cleared
        // meanwhile.
        AndroidUtilities.runOnUIThread(()->{
            if(binding!=null){
                binding.planEditInput.requestFocus();
                AndroidUtilities.showKeyboard(binding.planEditInput);
            }
        },200);
        return fragmentView;
    }

    /**
     * Returns true for every Enter event so the key is consumed, and calls the listener only on
     * ACTION_UP so a single press adds one word; other keys return false and keep their default
     * handling.
     */
    private static boolean handleEnterKey(View.OnClickListener listener, View v, int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_ENTER) {
            if(event.getAction()== KeyEvent.ACTION_UP) {
                listener.onClick(v);
            }
            return true;
        }
        return false;
    }

    /**
     * Enabled only when the input is non-empty and fewer than 200 words exist; the disabled state
     * is drawn at half alpha.
     */
    private void updateSureButton(){
        if(binding==null)return;
        if(maskWordList ==null)return;
        final int size =maskWordList.size();
        final CharSequence text =binding.planEditInput.getText();
        if(text !=null && text.length() >0 && size< 200){
            binding.planEditSure.setEnabled(true);
            binding.planEditSure.setAlpha(1f);
        }else {
            binding.planEditSure.setEnabled(false);
            binding.planEditSure.setAlpha(0.5f);
        }
    }
    /**
     * Opens the dialog selector preloaded with a copy of the plan's dialogs and its types, using 0
     * when types are null; it does nothing without a plan or context.
     */
    private void showUserSelector(){
        final ShieldPlan currentPlan = plan;
        final Context context = getContext();
        if(currentPlan ==null || context == null){
            return;
        }
        final Integer type = currentPlan.getTypes();
        final List userItem = currentPlan.getDialogs();
        final UsersSelectActivity usersSelectActivity = new UsersSelectActivity(true,userItem==null?null:new ArrayList(userItem),type==null?0:type,true);


        // The selector receives whatever boolean the repository update returns.
        usersSelectActivity.setDelegate((users,flags)->{
            return syncPlanDialogs(currentPlan,context,usersSelectActivity,users,flags);

        });
        presentFragment(usersSelectActivity);
    }
    /**
     * Sends the selection to the repository under the plan's local id; the callback copies it onto
     * the fragment's plan, and ProgressListener shows a blocking dialog during the update and
     * closes the selector at the end.
     */
    private boolean syncPlanDialogs(ShieldPlan currentPlan,Context context, UsersSelectActivity usersSelectActivity, ArrayList users, int flags) {
        return planRepository.updatePlan(currentPlan.getLocalId(),users,flags,p->applyPlanSelection(currentPlan, users, flags, p), new ProgressListener(this,context,usersSelectActivity),null);
    }

    /**
     * Writes the chosen dialogs and flags into the fragment's copy, so the save in
     * onFragmentDestroy keeps them; null is returned as the callback's Unit result.
     */
    private static Unit applyPlanSelection(ShieldPlan currentPlan, ArrayList users, int flags, ShieldPlan p) {
        currentPlan.setDialogs(users);
        currentPlan.setTypes(flags);
        return null;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Words are saved only here, on leaving, and only when both the plan and the list exist;
        // the list's data replaces the plan's mask words.
        if(plan!=null && maskWordList !=null){
            plan.setMaskWords(maskWordList.data);
            planRepository.savePlan(plan);
        }
    }
    /**
     * Shows either the empty state or the plan's words, count title and guide hint; it returns
     * early when the view has not been created.
     */
    private void refreshPlanViews() {
        if(binding==null){
            return;
        }
        if(plan==null){
            if(emptyView!=null)emptyView.setVisibility(View.VISIBLE);
            if(addDialogItem!=null)addDialogItem.setVisibility(View.GONE);
        }else{
            if(addDialogItem!=null)addDialogItem.setVisibility(View.VISIBLE);
            binding.planEditLimitHint.setText(LocaleController.formatString(R.string.PlanEditInputLimit,0,200));
            updateSureButton();
            if(maskWordList !=null){
                if(plan.getMaskWords()!=null){
                    // Copied into a new list so that adding and removing tags does not change the
                    // plan's own list before the save.
                    maskWordList.setData(new ArrayList<>(plan.getMaskWords()));
                } else {
                    maskWordList.clear();
                }
            }
            binding.planEditWordTitle.setText(LocaleController.formatString(R.string.PlanEditWordTitle,maskWordList ==null?0: maskWordList.size(), 200));
            // The guide hint appears only for recommended plans.
            if(!plan.isRecommend()){
               binding.planEditHint.setVisibility(View.GONE);
            }else {
                // Building the hint only when it is not yet visible stops the link text from being
                // appended twice on a repeated refresh.
                if(binding.planEditHint.getVisibility()!=View.VISIBLE){
                    final SpannableString spannableString =new SpannableString(LocaleController.getString("PlanRecommendGuideButton", R.string.PlanRecommendGuideButton));
                    // The whole guide text opens the dialog selector, with the underline removed
                    // from its link style.
                    spannableString.setSpan(new ClickableSpan(){
                        @Override
                        public void onClick(@NonNull View widget) {
                            showUserSelector();
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    },0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // a trailing '>' is replaced by the arrow drawable
                    if(spannableString.length()>0 && '>'==spannableString.charAt(spannableString.length()-1)){
                        // The arrow is tinted and given its intrinsic bounds, because an image
                        // span draws using the drawable's bounds.
                        final Drawable d = ContextCompat.getDrawable(binding.getRoot().getContext(),R.drawable.ic_shield_plan_guide_arrow);
                        if(d!=null){
                            DrawableCompat.setTint(d,Theme.getColor(Theme.key_windowBackgroundWhiteValueText));
                            d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
                            spannableString.setSpan(new SettingsSearchCell.VerticalImageSpan(d),spannableString.length()-1,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // The prefix text is set first and the clickable span is appended after it.
                    binding.planEditHint.setText(LocaleController.getString("PlanRecommendGuidePrefix", R.string.PlanRecommendGuidePrefix));
                    binding.planEditHint.setLinkTextColor(ContextCompat.getColor(getContext(),R.color.windowBackgroundWhiteValueText));
                    binding.planEditHint.append(spannableString);
                    binding.planEditHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
