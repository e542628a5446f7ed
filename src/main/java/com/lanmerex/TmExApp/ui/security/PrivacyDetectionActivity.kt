/*
 * Runs a privacy check screen for the current account. It reads the cached rules for phone number,
 * finding the account by phone, last seen, forwarded messages, calls and group invites, and turns
 * each into a scored row. Risky rows can then be rewritten on the server. The fragment and
 * PrivacyRuleAdapter share one ArrayList of rows, so any sorting or flag change made by either
 * side is seen by the other. The flow is timed: createView builds the rows, setupRiskList reveals
 * them one by one on posted delays, and submitItems switches the adapter to its result layout.
 * startFix then sends setPrivacy requests for the checked risks, waits for all replies, re-reads
 * the rules and animates the score up to the new total.
 */
package com.lanmerex.TmExApp.ui.security

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.AiResultListener
import com.airbnb.lottie.LottieAnimationView
import com.lanmerex.TmExApp.ui.view.DrawableTopTextView
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.privacy.ItemPrivacyDetectionModel
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ActivityPrivacyDetectionBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_account
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.PrivacySettingsActivity
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import scope.uiScope

class PrivacyDetectionActivity(args: Bundle) : BaseFragment(args) , NotificationCenter.NotificationCenterDelegate {
    private lateinit var binding: ActivityPrivacyDetectionBinding
    private lateinit var adapter: PrivacyRuleAdapter
    /**
     * Rows in display order. This same list object is handed to the adapter. It is only reassigned
     * from references the adapter passes back, so the fragment and the adapter keep pointing at
     * one list.
     */
    private var items = ArrayList<ItemPrivacyDetectionModel>()
    /**
     * Score the current rows earn: 100 minus the scoreValue of every row whose isSafe is false,
     * recomputed by recalcScore. Example: a risky phone row (20) and a risky last-seen row (10)
     * give 70.
     */
    private var targetScore: Int = 100
    /**
     * Value the score counter has reached during the scan. Each risky row lowers it by its
     * scoreValue when that row's icon animation ends, so after the scan it matches targetScore.
     */
    private var displayScore: Int = 100

    /**
     * Builds a transparent action bar with no shadow that is not added to the container; the
     * visible back button and title come from the inflated binding instead.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = ActionBar(context, resourceProvider)
        actionBar.setItemsBackgroundColor(
            getThemedColor(Theme.key_actionBarDefaultSelector),
            false
        )
        actionBar.setItemsBackgroundColor(
            getThemedColor(Theme.key_actionBarActionModeDefaultSelector),
            true
        )
        actionBar.setAllowOverlayTitle(true)
        this.actionBar?.titlesContainer?.apply { alpha = 0f }

        actionBar.setCastShadows(false)
        actionBar.setBackgroundColor(Color.TRANSPARENT)
        actionBar.setAddToContainer(false)
        return actionBar
    }

    /**
     * Inflates the binding, fills in the localized labels and calls initData before fragmentView
     * is assigned, so initData reaches views only through binding.
     */
    override fun createView(context: Context): View {
        binding = ActivityPrivacyDetectionBinding.inflate(LayoutInflater.from(context))
        binding.privacyBg.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground))
        binding.title.text = LocaleController.getString("LanmerexSettingPrivacyDetection", R.string.LanmerexSettingPrivacyDetection)
        binding.fixText.text = LocaleController.getString("PrivacyDetectionFix", R.string.PrivacyDetectionFix)
        binding.returnText.text = LocaleController.getString("Back", R.string.Back)
        initData()
        binding.ivBack.setOnClickListener {
            finishFragment()
        }
        fragmentView = binding.root
        // Writes detection_show as false to the current account's preferences every time this view
        // is built.
        val preferences = AppPrefs.currentAccountPrefs()
        preferences.edit().apply {
            putBoolean("detection_show", false)
            apply()
        }
        return fragmentView
    }

    /**
     * Requests privacy settings from ContactsController and blocked peers from MessagesController,
     * and registers for two notifications. onFragmentDestroy removes exactly these two observers,
     * so any observer added here needs a matching removal there.
     */
    override fun onFragmentCreate(): Boolean {
        super.onFragmentCreate()
        contactsController.loadPrivacySettings()
        messagesController.getBlockedPeers(true)
        notificationCenter.addObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.addObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
        return true
    }


    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
    }


    /**
     * Builds the rows from the cached rules. Only when at least one row exists does it attach the
     * adapter and start the timed scan. adapter is a lateinit field assigned only inside that
     * branch.
     */
    private fun initData() {
        // -1 asks refreshRules for every rule type. Passing false creates every row with
        // isDetected unset, so the staged scan can reveal rows one at a time. On this first call
        // the rows are added in this order: phone, find-me, last seen, forwards, calls, invites.
        refreshRules(-1, false)
        if (items.size > 0) {
            binding.recyclerView.layoutManager = LinearLayoutManager(context)
            adapter = PrivacyRuleAdapter(items)
            binding.recyclerView.adapter = adapter
            setupRiskList()
        }
        // Both buttons are wired here whatever the row count; setupRiskList and showRepairResult
        // decide which of them is visible.
        binding.llFix.setOnClickListener {
            startFix()
        }
        binding.llReturn.setOnClickListener {
            finishFragment()
        }
    }

    /**
     * Sends one account.setPrivacy request for the row's itemType, carrying a fixed stricter rule.
     * On an accepted reply it caches the new rules, rebuilds the row and calls listener.success.
     * Exceptions raised while building or sending are logged under the class name from SdkUtils
     * and not rethrown.
     */
    private fun applyPrivacy(privacyModel: ItemPrivacyDetectionModel, listener: AiResultListener) {
        try {
            val req = TL_account.setPrivacy()
            // The phone-number and find-me rows both have itemType 6, so either one takes this
            // branch. That means both requests are sent: phone number visible to nobody, and being
            // added by phone limited to contacts.
            if (privacyModel.itemType == 6) {
                req.key = TLRPC.TL_inputPrivacyKeyPhoneNumber()
                val forwardPhoneNumberReq = TL_account.setPrivacy()
                forwardPhoneNumberReq.key = TLRPC.TL_inputPrivacyKeyAddedByPhone()
                forwardPhoneNumberReq.rules.add(TLRPC.TL_inputPrivacyValueAllowContacts())
                // The reply is cached as PRIVACY_RULES_TYPE_ADDED_BY_PHONE, which is what
                // findPrivacyRuleType reads. AllowContacts maps to 1 there, the value refreshRules
                // needs before it marks the find-me row isSafe.
                ConnectionsManager.getInstance(currentAccount).sendRequest(
                    forwardPhoneNumberReq,
                    { response, error ->
                        AndroidUtilities.runOnUIThread {
                            if (error == null) {
                                val rules = response as TL_account.privacyRules
                                ContactsController.getInstance(currentAccount).setPrivacyRules(
                                    rules.rules,
                                    ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE
                                )
                            }
                        }
                    },
                    ConnectionsManager.RequestFlagFailOnServerErrors
                )
                req.rules.add(TLRPC.TL_inputPrivacyValueDisallowAll())
            } else if (privacyModel.itemType == 5) {
                // Forwards, invites and the phone number get DisallowAll. Calls and last seen get
                // AllowContacts. An itemType not listed here leaves req.key unset.
                req.key = TLRPC.TL_inputPrivacyKeyForwards()
                req.rules.add(TLRPC.TL_inputPrivacyValueDisallowAll())

            } else if (privacyModel.itemType == 2) {
                req.key = TLRPC.TL_inputPrivacyKeyPhoneCall()
                req.rules.add(TLRPC.TL_inputPrivacyValueAllowContacts())

            } else if (privacyModel.itemType == 1) {
                req.key = TLRPC.TL_inputPrivacyKeyChatInvite()
                req.rules.add(TLRPC.TL_inputPrivacyValueDisallowAll())

            } else if (privacyModel.itemType == 0) {
                req.key = TLRPC.TL_inputPrivacyKeyStatusTimestamp()
                req.rules.add(TLRPC.TL_inputPrivacyValueAllowContacts())
            }

            // The reply is handled on the UI thread. Users and chats from it are stored, and the
            // returned rules are cached using itemType as the rules type. refreshRules then
            // re-reads only that type with isDetected true. For this to work, each itemType must
            // be the same number as the ContactsController rules type that refreshRules reads for
            // that row.
            ConnectionsManager.getInstance(currentAccount).sendRequest(
                req,
                { response, error ->
                    AndroidUtilities.runOnUIThread {
                        if (error == null) {
                            val rules = response as TL_account.privacyRules
                            MessagesController.getInstance(currentAccount).putUsers(rules.users, false)
                            MessagesController.getInstance(currentAccount).putChats(rules.chats, false)
                            ContactsController.getInstance(currentAccount).setPrivacyRules(rules.rules, privacyModel.itemType)
                            refreshRules(privacyModel.itemType, true)
                            listener.success(true)
                        } else {
                            listener.onError(error.text)
                        }
                    }
                }, ConnectionsManager.RequestFlagFailOnServerErrors
            )

            // The last-seen row also turns on hide_read_marks in the global settings. The other
            // four flags are copied from the cached settings so this request sends them back
            // unchanged.
            if (privacyModel.itemType == 0) {
                val req = TL_account.setGlobalPrivacySettings()
                req.settings = TLRPC.TL_globalPrivacySettings()
                val globalPrivacySettings = contactsController.getGlobalPrivacySettings()
                val settings = req.settings
                settings.archive_and_mute_new_noncontact_peers = globalPrivacySettings.archive_and_mute_new_noncontact_peers
                settings.keep_archived_folders = globalPrivacySettings.keep_archived_folders
                settings.keep_archived_unmuted = globalPrivacySettings.keep_archived_unmuted
                settings.new_noncontact_peers_require_premium = globalPrivacySettings.new_noncontact_peers_require_premium
                settings.hide_read_marks = true
                // On an accepted reply, the cached global settings take the hide_read_marks value
                // that was sent.
                connectionsManager.sendRequest(req) { response, error ->
                    AndroidUtilities.runOnUIThread { if (error == null) globalPrivacySettings.hide_read_marks = req.settings.hide_read_marks }
                }

            }
        } catch (e: Exception) {
            Log.e(
                this@PrivacyDetectionActivity.javaClass.simpleName,
                "applyCurrentPrivacySettings:" + e.message
            )
        }
    }

    /**
     * Inserts or updates the row keyed by its localized title plus itemType; the title is part of
     * the key because the phone-number and find-me rows share itemType 6. An existing row is
     * replaced with a new model only when isSafe, score, isDetected or detectionType differ. A row
     * with no changes keeps its object and any flags set on it, such as isChecked.
     */
    private fun upsertRule(
        isSafe: Boolean,
        titleRes: Int,
        score: Int,
        isDetected: Boolean,
        type: Int,
        detectionType: Int
    ) {
        val title = LocaleController.getString(titleRes)
        val index = items.indexOfFirst { it.title == title && it.itemType == type }
        if (index >= 0) {
            val currentItem = items[index]
            if (currentItem.isSafe != isSafe || currentItem.scoreValue != score || currentItem.isDetected != isDetected || currentItem.detectionType != detectionType) {
                items[index] = ItemPrivacyDetectionModel(
                    title,
                    isSafe,
                    score,
                    isDetected,
                    type,
                    detectionType
                )
            }
        } else {
            items.add(ItemPrivacyDetectionModel(title, isSafe, score, isDetected, type, detectionType))
        }
    }

    /**
     * Sums scoreValue over every row with isSafe false, whatever its isDetected state. Example:
     * with the six rows scoring 20, 20, 10, 20, 10, 20, a risky phone row and a risky calls row
     * give 100 − 30 = 70. All six risky give 0, since the scores add up to exactly 100.
     */
    private fun recalcScore() {
        targetScore = 100
        for (item in items) {
            if (!item.isSafe) targetScore -= item.scoreValue
        }
    }

    /**
     * Rebuilds rows from the cached rules for one itemType, or for all of them with -1, storing
     * each formatRulesType result as detectionType. applyRiskText shows 0 as the everybody text, 1
     * as nobody and 2 as contacts. The tests here follow the same codes: last seen and calls count
     * as isSafe at 1 or 2, while phone, forwards and invites count only at 1.
     */
    private fun refreshRules(type: Int, isDetected: Boolean) {
        if (type == -1 || type == 6) {
            val phoneValue =
                PrivacySettingsActivity.formatRulesType(accountInstance, 6)
            // The find-me row is isSafe only when phoneValue is 1 and the added-by-phone code is
            // 1. Its detectionType is 2 when isSafe and 0 otherwise, which selects the contacts or
            // everybody description.
            val rule = findPrivacyRuleType()
            val phoneIsSafe = phoneValue == 1
            val findMeIsSafe = (phoneValue == 1 && rule == 1)
            upsertRule(
                phoneIsSafe,
                R.string.PrivacyDetectionPhoneNumber,
                20,
                isDetected,
                6,
                phoneValue
            )
            upsertRule(
                findMeIsSafe,
                R.string.PrivacyDetectionFindMe,
                20,
                isDetected,
                6,
                if (findMeIsSafe) 2 else 0
            )
        }
        // 管理1.上次上线
        if (type == -1 || type == 0) {
            // Worked case: a lastValue of 0 makes the row risky with scoreValue 10, and the row
            // then shows the everybody text.
            val lastValue =
                PrivacySettingsActivity.formatRulesType(accountInstance, ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)
            upsertRule(
                (lastValue == 2 || lastValue == 1),
                R.string.PrivacyDetectionLastSeen,
                10,
                isDetected,
                0,
                lastValue
            )
        }
        // 管理2.转发消息链接
        if (type == -1 || type == 5) {
            // Only a forwardValue of 1 counts as isSafe. 0 and 2 leave the row risky at 20 points.
            val forwardValue =
                PrivacySettingsActivity.formatRulesType(accountInstance, ContactsController.PRIVACY_RULES_TYPE_FORWARDS)
            upsertRule(
                (forwardValue == 1),
                R.string.PrivacyDetectionForwardedMessages,
                20,
                isDetected,
                5,
                forwardValue
            )
        }
        // 管理3.通话
        if (type == -1 || type == 2) {
            val callsValue =
                PrivacySettingsActivity.formatRulesType(accountInstance, ContactsController.PRIVACY_RULES_TYPE_CALLS)
            upsertRule(
                (callsValue == 2 || callsValue == 1),
                R.string.PrivacyDetectionCalls,
                10,
                isDetected,
                2,
                callsValue
            )
        }
        // 管理4.拉群
        if (type == -1 || type == 1) {
            // This call always passes false for isDetected, unlike the other rule types.
            val invitesValue =
                PrivacySettingsActivity.formatRulesType(accountInstance, ContactsController.PRIVACY_RULES_TYPE_INVITE)
            upsertRule(
                (invitesValue == 1),
                R.string.PrivacyDetectionInvites,
                20,
                false,
                1,
                invitesValue
            )
        }
    }

    /**
     * Reads the cached added-by-phone rules and returns a code for the first rule of a known kind:
     * AllowAll gives 0, AllowContacts 1 and DisallowAll 2. Other rule kinds are skipped. A null or
     * empty list, or a list with no known kind, gives -1. Example: AllowUsers followed by
     * AllowContacts returns 1.
     */
    private fun findPrivacyRuleType(): Int {
        val rules = ContactsController.getInstance(currentAccount)
            .getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE)
        if (rules != null && rules.size > 0) {
            for (rule in rules) {
                if (rule is TLRPC.TL_privacyValueAllowAll) {
                    return 0
                } else if (rule is TLRPC.TL_privacyValueDisallowAll) {
                    return 2
                } else if (rule is TLRPC.TL_privacyValueAllowContacts) {
                    return 1
                }
            }
        }
        return -1
    }

    /**
     * Shows the end state. The counter turns white and animates from score to targetScore over
     * 1500 ms, and the repair Lottie is loaded with repeatCount 0. The return button replaces the
     * fix button. Callers pass the total from before recalcScore, for example 70 rising to 100
     * when every risk was repaired.
     */
    private fun showRepairResult(score: Int) {
        context?.let {
            binding.tvScore.setTextColor(ContextCompat.getColor(it, R.color.white))
        }

        binding.tvScore.animateScore(score, targetScore, 1500)
        binding.loadingLottie.setAnimation("lottie/privacy_detect_click_repair.json")
        binding.loadingLottie.repeatCount = 0
        binding.loadingLottie.playAnimation()
        binding.flButton.visibility = View.VISIBLE
        binding.llFix.visibility = View.GONE
        binding.llReturn.visibility = View.VISIBLE
        binding.flButton.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Collects rows that are detected, risky and still checked. If there are none, it calls
     * onError with an empty message and leaves the UI as it was. Otherwise it hides the fix
     * button, loads the scanning Lottie and sends every selected rule at once. listener.success is
     * called once every reply has counted down the latch.
     */
    private fun fixSelectedRisks(listener: AiResultListener) {
        val detectedItems = arrayListOf<ItemPrivacyDetectionModel>()
        val detectedItemPosition = arrayListOf<Int>()
        var riskNum = 0
        for (i in 0..<items.size) {
            val item = items[i]
            if (item.isDetected && !item.isSafe && item.isChecked) {
                detectedItems.add(item)
                detectedItemPosition.add(i)
                riskNum += 1
            }
        }
        if (riskNum==0){
            listener.onError("")
            return
        }
        binding.llFix.visibility = View.GONE
        binding.flButton.setBackgroundColor(Color.TRANSPARENT)
        binding.loadingLottie.setAnimation("lottie/privacy_detection.json")
        binding.loadingLottie.playAnimation()

        // The coroutine starts on the main thread. The request callbacks also land there through
        // runOnUIThread, and each one calls updateItemState and then counts down.
        binding.root.uiScope.launch(Dispatchers.Main) {
            // The latch is sized to the number of selected rows, so it opens only after each of
            // them has called success or onError once.
            val riskLatch = CountDownLatch(detectedItemPosition.size)
            for (posi in detectedItemPosition) {
                val item = items[posi]
                applyPrivacy(item, object : AiResultListener {
                    override fun success(data: Any?) {
                        updateItemState(item)
                        riskLatch.countDown()
                    }

                    override fun onError(msg: String?) {
                        riskLatch.countDown()
                    }
                })
            }
            // Waiting on the IO dispatcher keeps the main thread free. The countDown calls run on
            // the UI thread, so awaiting there would block the very callbacks that open the latch.
            withContext(Dispatchers.IO) {
                riskLatch.await()
            }
            // This runs back on Main after the latch opens, so the listener may touch views
            // directly.
            listener.success(true)
        }
    }

    /**
     * Runs the staged scan. Row i is marked detected at the sum of the delays before it, 2000 ms
     * per row, and one further slot later submitItems switches to results. With the six rows built
     * by refreshRules, rows start at 0, 2000, 4000, 6000, 8000 and 10000 ms, and results appear at
     * 12000 ms.
     */
    private fun setupRiskList() {
        binding.tvScore.text = "100"
        context?.let {
            binding.tvScore.setTextColor(ContextCompat.getColor(it, R.color.start_check))
        }
        binding.loadingLottie.setAnimation("lottie/privacy_detection.json")
        binding.loadingLottie.playAnimation()
        var delay = 0L
        for ((index, item) in items.withIndex()) {
            // index is copied so each posted runnable keeps its own position. recalcScore runs at
            // every step, but it ignores isDetected, so each run gives the same total.
            val posi = index
            binding.recyclerView.postDelayed({
                adapter.startDetecting(posi)
                recalcScore()
            }, delay)
            delay += adapter.animationDelay(index)
        }
        // After the last row, submitItems marks any remaining rows detected, puts risky rows first
        // and hands the list back. If something is risky, the fix button shows the points a full
        // repair would add; targetScore 70 shows +30. If nothing is risky, the result screen
        // appears straight away at 100.
        binding.recyclerView.postDelayed({
            adapter.submitItems(binding.recyclerView, object : AiResultListener {
                override fun success(data: Any?) {
                    // data is the adapter's own list, which is the same object this fragment built
                    // it with, so the fragment and adapter still share one list.
                    items = data as ArrayList<ItemPrivacyDetectionModel>
                }

                override fun onError(msg: String?) {
                }
            })
            if (targetScore != 100) {
                binding.flButton.visibility = View.VISIBLE
                binding.llFix.visibility = View.VISIBLE
                binding.llReturn.visibility = View.GONE
                context?.let { ctx ->
                    binding.flButton.setBackgroundColor(ctx.resources.getColor(if (Theme.isCurrentThemeDark()) R.color.color_1D2733 else R.color.white))
                }
                binding.tvFixScore.visibility=View.VISIBLE
                binding.tvFixScore.text="+${100-targetScore}"
            } else {
                showRepairResult(100)
            }
            // Stops the scan Lottie that was started at the top of this method and clears its
            // animation.
            binding.loadingLottie.cancelAnimation()
            binding.loadingLottie.clearAnimation()
        }, delay)

        // Each risky row reports its scoreValue when its icon animation ends. The counter then
        // animates down by that amount from the last shown value over 500 ms. Example: 100 to 80
        // for the phone row, then 80 to 60 for find-me.
        adapter.setOnScoreChangedListener(object : PrivacyRuleAdapter.OnScoreChangedListener {
            override fun onScoreChanged(value: Int) {
                binding.tvScore.animateScore(displayScore,displayScore - value, 500)
                displayScore -= value
            }
        })

        // Fired when the user toggles a risk checkbox. The label shows the sum over checked,
        // detected, risky rows, for example phone 20 plus calls 10 shows +30. With nothing checked
        // the label hides and the fix button dims to 0.2 alpha. A tap on the dimmed button still
        // reaches startFix, and fixSelectedRisks then stops at its empty-selection check.
        adapter.setOnItemsChangedListener(object : PrivacyRuleAdapter.OnItemsChangedListener{
            override fun onItemsChanged(checked: Boolean, itemList: ArrayList<ItemPrivacyDetectionModel>) {
                items = itemList
                var totalScore=0
                for (item in items){
                    if (item.isDetected && !item.isSafe && item.isChecked) {
                        totalScore+= item.scoreValue
                    }
                }
                if (totalScore!=0){
                    binding.tvFixScore.visibility=View.VISIBLE
                    binding.tvFixScore.text="+${totalScore}"
                    binding.llFix.alpha=1f
                }else{
                    binding.tvFixScore.visibility=View.GONE
                    binding.llFix.alpha=0.2f
                }
            }
        })
    }

    /**
     * On success it stops the scan Lottie and switches the adapter to fixMode, which re-sorts so
     * rows still risky come first. It then recomputes the score. fixedScore keeps the earlier
     * total so showRepairResult can animate up from it. onError, reached when nothing was
     * selected, does nothing.
     */
    private fun startFix() {
        fixSelectedRisks(object : AiResultListener {
            override fun success(data: Any?) {
                binding.loadingLottie.cancelAnimation()
                binding.loadingLottie.clearAnimation()
                val fixedScore = targetScore
                adapter.updateItems(true, items)
                recalcScore()
                showRepairResult(fixedScore)
            }

            override fun onError(msg: String?) {
            }
        })
    }

    /**
     * Marks a repaired row isSafe and sets detectionType to the code applyRiskText uses for the
     * rule applyPrivacy sent. Last seen, calls and find-me were set to contacts, so they get 2,
     * the contacts text. Phone number, forwards and invites were set to DisallowAll, so they get
     * 1, the nobody text. Find-me is told apart from the phone row, which shares itemType 6, by
     * its localized title.
     */
    private fun updateItemState(item: ItemPrivacyDetectionModel) {
        item.isSafe = true
        val findMeTitle = LocaleController.getString(R.string.PrivacyDetectionFindMe)
        val isFindMe = (6 == item.itemType
                && findMeTitle == item.title)
        item.detectionType = if (item.itemType == 0
            || 2 == item.itemType
            || isFindMe
        ) 2
        else 1
    }


    /**
     * Orders rows by isSafe alone. Boolean ordering puts false before true, so risky rows lead.
     * submitItems uses it wrapped in IndexTieBreakComparator, which settles ties by earlier
     * position.
     */
    private class RiskStateComparator : Comparator<ItemPrivacyDetectionModel> {
        private fun compareBySafety(
            first: ItemPrivacyDetectionModel,
            second: ItemPrivacyDetectionModel
        ): Int {
            return first.isSafe.compareTo(second.isSafe)
        }

        override fun compare(
            first: ItemPrivacyDetectionModel,
            second: ItemPrivacyDetectionModel
        ): Int {
            return ((compareBySafety(first, second) * 1))
        }
    }

    /**
     * Renders rows in two phases. While animationsDone is false, bind animates each row as
     * startDetecting marks it. After submitItems, each row shows its final text together with an
     * icon or a checkbox. The adapter changes the list it was given (isDetected, isChecked,
     * ordering), and the fragment holds that same list.
     */
    class PrivacyRuleAdapter(
        private var items: ArrayList<ItemPrivacyDetectionModel>,
    ) :
        RecyclerView.Adapter<PrivacyRuleAdapter.RuleViewHolder>() {

        /**
         * Set to true once by submitItems and never reset. It switches bind from the scan
         * animations to the result layout.
         */
        private var animationsDone = false
        private var scoreChangedListener: OnScoreChangedListener? = null
        private var itemsChangedListener: OnItemsChangedListener? = null
        /**
         * When true, still-risky rows show the risk icon instead of a checkbox, and subtitles lose
         * the highlight and score badge.
         */
        private var fixMode: Boolean = false//修复状态

        /**
         * The comparator records positions from the adapter's current list before this.items is
         * replaced. Every element of the new list must therefore already be in the current list,
         * or its !! lookup throws. Rows end up with risky ones first and otherwise in their
         * previous order, and all positions are rebound.
         */
        fun updateItems(fixMode: Boolean, items: ArrayList<ItemPrivacyDetectionModel>) {
            items.sortWith(IndexOrderComparator(SafeFirstComparator(), this))
            this.fixMode = fixMode
            this.items= items
            notifyItemRangeChanged(0,items.size)
        }

        /**
         * Setting isDetected and rebinding this single position is what starts that row's scan
         * animation in bind.
         */
        fun startDetecting(position: Int) {
            items[position].isDetected = true
            notifyItemChanged(position)
        }

        fun setOnScoreChangedListener(listener: OnScoreChangedListener?) {
            this.scoreChangedListener = listener
        }

        fun setOnItemsChangedListener(listener: OnItemsChangedListener?) {
            this.itemsChangedListener = listener
        }

        /**
         * Every row gets the same 2000 ms slot whatever its position. Its dot animation (1500 ms)
         * and icon animation (800 ms) both fit inside that slot.
         */
        fun animationDelay(position: Int): Long {
            return 2000L
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_privacy_detection, parent, false)
            return RuleViewHolder(view)
        }

        override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {
            val item = items[position]
            holder.bind(
                items,
                item,
                animationsDone,
                itemsChangedListener,
                fixMode,
                scoreChangedListener
            )
        }

        override fun getItemCount(): Int = items.size

        /**
         * Marks every row detected (a risky one also checked) and sorts risky rows first, keeping their earlier order among
         * equal rows. It sets animationsDone and passes this same list to callback before
         * rebinding everything. A second rebind of the last row is posted on the RecyclerView 200
         * ms later.
         */
        fun submitItems(recyclerView: RecyclerView, callback: AiResultListener) {
            for (item in items) {
                if (!item.isDetected)
                    item.isDetected = true
                // A risky row starts selected, as its result row shows it, also when it was never bound.
                if (!item.isSafe)
                    item.isChecked = true
            }
            items.sortWith(IndexTieBreakComparator(RiskStateComparator(), this))
            animationsDone = true
            callback.success(items)
            notifyDataSetChanged()
            recyclerView.postDelayed({
                notifyItemChanged(items.size - 1)
            }, 200)
        }

        class RuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.itemTitle)!!
            val subtitle: DrawableTopTextView = view.findViewById(R.id.itemSubtitle)!!
            val icon: LottieAnimationView = view.findViewById(R.id.itemIcon)!!
            val checkbox: CheckBox = view.findViewById(R.id.risk_select_box)!!
            // 程序设置勾选状态时暂停回调
            private var listenerEnabled = true

            /**
             * Chooses among three layouts: scanning (animationsDone false and row detected),
             * waiting (animationsDone false and row not yet detected), and result (animationsDone
             * true). The find-me row is recognised by comparing its title with the localized
             * find-me string, since it shares itemType 6 with the phone row.
             */
            fun bind(
                items: ArrayList<ItemPrivacyDetectionModel>,
                item: ItemPrivacyDetectionModel,
                animationsDone: Boolean,
                itemsChangedListener: OnItemsChangedListener?,
                fixMode: Boolean,
                scoreChangedListener: OnScoreChangedListener?
            ) {
                title.text = item.title
                val findMeTitle = LocaleController.getString(R.string.PrivacyDetectionFindMe)
                val isFindMe = findMeTitle == item.title

                icon.setVisibility(View.VISIBLE)

                if (!animationsDone) {
                    if (item.isDetected) {
                        title.alpha = 1f
                        val checkingTitleColor = ContextCompat.getColor(
                            itemView.context,
                            if (Theme.isCurrentThemeDark()) R.color.white else R.color.windowBackgroundWhiteBlackText
                        )
                        title.setTextColor(checkingTitleColor)
                        val base = LocaleController.getString(R.string.PrivacyDetecting)
                        val dots = arrayOf(".", "..", "...")
                        // Steps through the three dot strings over 1500 ms, then writes the real
                        // description. animationsDone is still false inside this closure, so no
                        // score badge is drawn yet.
                        val dotAnimator = ValueAnimator.ofInt(0, dots.size - 1).apply {
                            duration = 3 * 500L
                            addUpdateListener { v ->
                                val i = v.animatedValue as Int
                                subtitle.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.windowBackgroundWhiteValueText
                                    )
                                )
                                subtitle.text = base + dots[i]
                            }
                        }
                        dotAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(p0: Animator) {
                            }

                            override fun onAnimationEnd(p0: Animator) {
                                subtitle.setTextColor(
                                    ContextCompat.getColor(
                                        itemView.context,
                                        R.color.windowBackgroundWhiteGrayText2
                                    )
                                )
                                applyRiskText(
                                    subtitle,
                                    item.scoreValue,
                                    item.itemType,
                                    item.detectionType,
                                    isFindMe,
                                    item.isSafe,
                                    animationsDone,
                                    fixMode
                                )
                            }

                            override fun onAnimationCancel(p0: Animator) {
                            }

                            override fun onAnimationRepeat(p0: Animator) {
                            }
                        })
                        // The row keeps the risk background while scanning whatever its result.
                        // The icon animator below replaces it once that row's outcome is known.
                        dotAnimator.start()
                        // 扫描期间保持风险背景
                        itemView.setBackgroundResource(
                            if (Theme.isCurrentThemeDark()) R.drawable.detect_risk_dark_bg else R.drawable.detect_risk_bg
                        )

                        // The icon's Lottie file is chosen by isSafe. Its progress is then set
                        // from a separate 0-to-1 animator running 800 ms.
                        if (item.isSafe)
                            icon.setAnimation("lottie/privacy_detect_success.json")
                        else icon.setAnimation("lottie/privacy_detect_failed.json")
                        icon.playAnimation()
                        val a = ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 800
                            addUpdateListener { it -> icon.progress = it.animatedFraction }
                        }
                        a.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(p0: Animator) {
                            }

                            // When the icon finishes, isSafe rows switch to the no-risk
                            // background. Risky rows keep the risk background and report their
                            // scoreValue, which lowers the counter in setupRiskList.
                            override fun onAnimationEnd(p0: Animator) {
                                if (item.isSafe) {
                                    itemView.setBackgroundResource(R.drawable.detect_no_risk)
                                } else {
                                    itemView.setBackgroundResource (
                                        if (Theme.isCurrentThemeDark()) R.drawable.detect_risk_dark_bg else R.drawable.detect_risk_bg
                                    )
                                    scoreChangedListener?.onScoreChanged(item.scoreValue)
                                }
                            }

                            override fun onAnimationCancel(p0: Animator) {
                            }

                            override fun onAnimationRepeat(p0: Animator) {
                            }
                        })
                        a.start()

                    } else {
                        val normalTitleColor = ContextCompat.getColor(
                            itemView.context,
                            if (Theme.isCurrentThemeDark()) R.color.white else R.color.black_60
                        )
                        title.setTextColor(normalTitleColor)
                        // Rows the scan has not reached get a title opacity that differs by type.
                        // Their icon and checkbox are hidden.
                        when (item.itemType) {
                            1 -> title.alpha = 0.3f
                            2 -> title.alpha = 0.5f
                            6 -> {
                                if (isFindMe) title.alpha = 0.8f else title.alpha = 1f
                            }

                            0 -> title.alpha = 0.7f
                            5 -> title.alpha =
                                0.6f
                        }
                        itemView.setBackgroundResource(R.drawable.detect_no_risk)
                        icon.setVisibility(View.GONE)
                        checkbox.setVisibility(View.GONE)
                    }
                } else {
                    title.alpha = 1f
                    applyRiskText(
                        subtitle,
                        item.scoreValue,
                        item.itemType,
                        item.detectionType,
                        isFindMe,
                        item.isSafe,
                        true,
                        fixMode
                    )
                    // Result layout: isSafe rows show the detect_safe image. Risky rows show the
                    // detect_risk image once fixMode is on, or a checkbox before that.
                    if (item.isSafe) {
                        itemView.setBackgroundResource(R.drawable.detect_no_risk)
                        icon.visibility = View.VISIBLE
                        checkbox.visibility = View.GONE
                        icon.setImageResource(R.drawable.detect_safe)
                        if (fixMode) {
                            title.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context, if (Theme.isCurrentThemeDark())
                                        R.color.white else R.color.windowBackgroundWhiteBlackText
                                )
                            )
                        } else {
                            val safeTitleColor = ContextCompat.getColor(
                                itemView.context,
                                if (Theme.isCurrentThemeDark()) R.color.white else R.color.black_60
                            )
                            title.setTextColor(safeTitleColor)
                        }
                    } else {
                        if (fixMode) {
                            itemView.setBackgroundResource(R.drawable.detect_no_risk)
                            icon.visibility = View.VISIBLE
                            checkbox.visibility = View.GONE
                            icon.setImageResource(R.drawable.detect_risk)
                            title.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context, if (Theme.isCurrentThemeDark())
                                        R.color.white else R.color.windowBackgroundWhiteBlackText
                                )
                            )
                        } else {
                            itemView.setBackgroundResource(
                                if (Theme.isCurrentThemeDark()) R.drawable.detect_risk_dark_bg else R.drawable.detect_risk_bg
                            )
                            icon.visibility = View.GONE
                            checkbox.visibility = View.VISIBLE
                            // The old listener is detached and listenerEnabled cleared before
                            // isChecked is set. This keeps the programmatic check from firing an
                            // earlier item's listener on this recycled holder, and from being
                            // reported as a user change. Each such bind shows the row's stored
                            // item.isChecked choice.
                            checkbox.setOnCheckedChangeListener(null)
                            listenerEnabled=false
                            checkbox.isChecked = item.isChecked
                            // A user toggle updates the item and passes the whole list up, where
                            // the fragment recomputes the repair total.
                            checkbox.setOnCheckedChangeListener { _, isChecked ->
                                if (listenerEnabled) {
                                    item.isChecked = isChecked
                                    itemsChangedListener?.onItemsChanged(isChecked, items)
                                }
                            }
                            listenerEnabled=true
                            title.setTextColor(
                                ContextCompat.getColor(
                                    itemView.context, if (Theme.isCurrentThemeDark())
                                        R.color.white else R.color.windowBackgroundWhiteBlackText
                                )
                            )
                        }
                    }
                }
            }

            /**
             * Picks the description string by itemType and detectionType, along with the word to
             * highlight. 0 gets the everybody word, 1 none, and 2 or any other value a contacts
             * word. Last seen, calls and find-me use the contacts-only word; phone number,
             * forwards and invites use the plain contacts word. Find-me has no nobody case, so a 1
             * falls through to its contacts text.
             */
            private fun applyRiskText(
                subtitle: DrawableTopTextView,
                scoreValue: Int,
                itemType: Int,
                detectionType: Int,
                isFindMe: Boolean,
                isSafe: Boolean,
                animationsDone: Boolean,
                fixMode: Boolean
            ) {
                val contactsOnly =
                    LocaleController.getString(R.string.PrivacyDetectionContactsOnly)
                val contacts = LocaleController.getString(R.string.PrivacyDetectionContacts)
                val everybody = LocaleController.getString(R.string.PrivacyDetectionEverybody)
                when (itemType) {
                    6 -> {
                        if (isFindMe) {
                            when (detectionType) {
                                0 -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionFindMeDesEverybody)
                                    setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                                }

                                2 -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionFindMeDesContacts)
                                    setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                                }

                                else -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionFindMeDesContacts)
                                    setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                                }
                            }
                        } else {
                            when (detectionType) {
                                0 -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionPhoneNumberDesEverybody)
                                    setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                                }

                                1 -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionPhoneNumberDesNobody)
                                    setDescriptionText(subtitle, "", text, scoreValue, isSafe, animationsDone, fixMode)
                                }

                                2 -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionPhoneNumberDesContacts)
                                    setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                                }

                                else -> {
                                    val text = LocaleController.getString(R.string.PrivacyDetectionPhoneNumberDesContacts)
                                    setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                                }
                            }
                        }
                    }

                    0 -> {
                        when (detectionType) {
                            0 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionLastSeenDesEverybody)
                                setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            1 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionLastSeenDesNobody)
                                setDescriptionText(subtitle, "", text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            2 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionLastSeenDesContacts)
                                setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            else -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionLastSeenDesContacts)
                                setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                            }
                        }
                    }

                    5 -> {
                        when (detectionType) {
                            0 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionForwardedMessagesDesEverybody)
                                setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            1 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionForwardedMessagesDesNobody)
                                setDescriptionText(subtitle, "", text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            2 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionForwardedMessagesDesContacts)
                                setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            else -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionForwardedMessagesDesContacts)
                                setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                            }
                        }
                    }

                    2 -> {
                        when (detectionType) {
                            0 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionCallsDesEverybody)
                                setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            1 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionCallsDesNobody)
                                setDescriptionText(subtitle, "", text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            2 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionCallsDesContacts)
                                setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            else -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionCallsDesContacts)
                                setDescriptionText(subtitle, contactsOnly, text, scoreValue, isSafe, animationsDone, fixMode)
                            }
                        }
                    }

                    1 -> {
                        when (detectionType) {
                            0 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionInvitesDesEverybody)
                                setDescriptionText(subtitle, everybody, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            1 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionInvitesDesNobody)
                                setDescriptionText(subtitle, "", text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            2 -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionInvitesDesContacts)
                                setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                            }

                            else -> {
                                val text = LocaleController.getString(R.string.PrivacyDetectionInvitesDesContacts)
                                setDescriptionText(subtitle, contacts, text, scoreValue, isSafe, animationsDone, fixMode)
                            }
                        }
                    }
                }
            }

            /**
             * highLightWord is put into text with String.format. For a risky row outside fixMode,
             * its first case-sensitive match is then coloured. An empty word skips formatting and
             * gives start 0 and end 0, so no span is set. The score badge appears only when
             * animationsDone is true: icon_10 for a scoreValue of 10, icon_20 for any other value.
             */
            private fun setDescriptionText(
                subtitle: DrawableTopTextView,
                highLightWord: String,
                text: String,
                scoreValue: Int,
                isSafe: Boolean,
                animationsDone: Boolean,
                fixMode: Boolean
            ) {
                val formattedText =
                    if (!TextUtils.isEmpty(highLightWord)) text.format(highLightWord) else text
                val spannable = SpannableString(formattedText)
                // Rows with isSafe true and rows shown in fixMode get no badge and no coloured
                // word.
                if (isSafe||fixMode) {
                    subtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    val selectedTextColor =
                        ContextCompat.getColor(itemView.context, R.color.color_FABB27)
                    val start = formattedText.indexOf(highLightWord, 0, false)
                    val end = start + highLightWord.length
                    if (start >= 0 && start < end) {
                        spannable.setSpan(
                            ForegroundColorSpan(selectedTextColor),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    if (animationsDone) {
                        val drawableRes = if (scoreValue == 10) R.drawable.icon_10 else R.drawable.icon_20
                        val drawable = ContextCompat.getDrawable(subtitle.context, drawableRes)
                        subtitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    } else {
                        subtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }
                subtitle.text = spannable
            }
        }

        /**
         * The Int passed in is the scoreValue of the row whose icon animation just ended.
         */
        interface OnScoreChangedListener {
            fun onScoreChanged(item: Int)
        }
        /**
         * checked is the toggled box's new state. itemList is the adapter list the row was bound
         * from.
         */
        interface OnItemsChangedListener {
            fun onItemsChanged(checked: Boolean,itemList: ArrayList<ItemPrivacyDetectionModel>)
        }

        /**
         * Orders rows by isSafe with false first, so rows still risky after repair are listed
         * ahead of the others.
         */
        private inner class SafeFirstComparator : Comparator<ItemPrivacyDetectionModel> {
            private fun compareBySafety(
                first: ItemPrivacyDetectionModel,
                second: ItemPrivacyDetectionModel
            ): Int {
                return first.isSafe.compareTo(second.isSafe)
            }

            override fun compare(first: ItemPrivacyDetectionModel, second: ItemPrivacyDetectionModel): Int {
                return compareBySafety(first, second)
            }
        }
        /**
         * Breaks the delegate's ties by each row's position in the adapter list at construction
         * time, so rows that compare equal keep their earlier order. Positions are kept in a
         * HashMap keyed by the row objects, so a row missing from that snapshot makes the !!
         * lookup throw.
         */
        private inner class IndexOrderComparator(
            private val delegate: Comparator<ItemPrivacyDetectionModel>,
            adapter: PrivacyRuleAdapter
        ) : Comparator<ItemPrivacyDetectionModel> {
            private val indexMap: HashMap<ItemPrivacyDetectionModel, Int>

            init {
                indexMap = HashMap()
                for (i in adapter.items.indices) {
                    indexMap[adapter.items[i]] = i
                }
            }

            override fun compare(
                first: ItemPrivacyDetectionModel,
                second: ItemPrivacyDetectionModel
            ): Int {
                val result = delegate.compare(first, second)
                return if (result != 0) result else Integer.compare(
                    indexMap.get(first)!!,
                    indexMap.get(second)!!
                )
            }
        }

        /**
         * Same position-based tie-break as IndexOrderComparator. submitItems uses it with
         * RiskStateComparator.
         */
        private inner class IndexTieBreakComparator(
            private val delegate: Comparator<ItemPrivacyDetectionModel>,
            adapter: PrivacyRuleAdapter
        ) : Comparator<ItemPrivacyDetectionModel> {
            private val indexMap: HashMap<ItemPrivacyDetectionModel, Int>

            init {
                indexMap = HashMap()
                for (i in adapter.items.indices) {
                    indexMap[adapter.items[i]] = i
                }
            }

            override fun compare(
                first: ItemPrivacyDetectionModel,
                second: ItemPrivacyDetectionModel
            ): Int {
                val value = delegate.compare(first, second)
                return if (value != 0) value else java.lang.Integer.compare(
                    indexMap[first]!!,
                    indexMap[second]!!
                )
            }
        }
    }

    /**
     * Counts this TextView's text from one whole number to another over the given duration.
     * Example: from 100 to 80 over 500 ms shows the numbers in between, ending on 80.
     */
    private fun TextView.animateScore(from: Int, to: Int, duration: Long) {
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                text = value.toString()
            }
            start()
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {

    }


}
