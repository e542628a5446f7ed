/*
 * Maps a Locale to the name of a bundled .bin localization asset, and tests whether a string key
 * belongs to a fixed set of keys written into this class. getLocalizationAsset looks up the full
 * BCP 47 tag first and the bare language second, and returns null when neither matches.
 * isProjectString rejects null, then asks ten private switch-based group methods in turn and stops
 * at the first one that recognises the key. Both public methods are static and read no mutable
 * state, so calls may come in any order. The only shared value is the DEFAULT_LOCALIZATION
 * constant.
 */
package org.telegram.localization;

import java.util.Locale;

/**
 * Holds only static members. The class is final and its constructor is private, so it is never
 * subclassed or instantiated, and every call goes through the class name.
 */
public final class LocalizationUtils {
    /**
     * Private and empty, so no instance can be created from outside; nothing inside the class
     * creates one either.
     */
    private LocalizationUtils() {
    }

    /**
     * Names the same asset that getLocalizationAsset returns for both the tag "en" and the
     * language "en". getLocalizationAsset never falls back to this value itself: an unmatched
     * locale yields null, so substituting the default is left to whoever receives that null.
     */
    public static final String DEFAULT_LOCALIZATION = "localization_en.bin";

    // Matches the full language tag first, then falls back to the bare language code.
    public static String getLocalizationAsset(Locale locale) {
        // Guards the toLanguageTag and getLanguage calls below, which would throw
        // NullPointerException on a null locale. Callers get null instead, the same result as an
        // unsupported locale, so the return value alone cannot tell the two cases apart.
        if (locale == null) {
            return null;
        }
        // toLanguageTag gives the well-formed BCP 47 form, with a lowercase language and an
        // uppercase region joined by a hyphen, such as "pt-BR". That is why these exact-match
        // labels use that casing. A tag that also carries a script, variant or extension equals
        // none of these labels and drops through to the language switch.
        switch (locale.toLanguageTag()) {
            // Bare-language entries here give the same file as the matching entries of the second
            // switch. They only let a plain locale return without the second lookup.
            case "de":
                return "localization_de.bin";
            case "es":
                return "localization_es.bin";
            case "it":
                return "localization_it.bin";
            // Only the exact tag "pt-BR" reaches a Portuguese asset. The second switch has no "pt"
            // label, so Locale("pt", "PT") gives tag "pt-PT", misses here, reads language "pt",
            // misses there too, and ends at the null return.
            case "pt-BR":
                return "localization_pt_br.bin";
            // Region-specific Chinese. Locale.TRADITIONAL_CHINESE has tag "zh-TW" and lands here.
            // "zh-CN", "zh-HK" or a tag with a script such as "zh-Hant-TW" miss this label, fall
            // back to the language "zh", and get localization_zh.bin instead.
            case "zh-TW":
                return "localization_zh_tw.bin";
            case "ar":
                return "localization_ar.bin";
            case "in":
                return "localization_in.bin";
            case "zh":
                return "localization_zh.bin";
            case "ko":
                return "localization_ko.bin";
            // Russian has two assets. The exact tag "ru-RU" selects localization_ru_ru.bin, and
            // "ru" alone matches the next label. Any other region, for example "ru-BY", falls
            // through to language "ru" and gets localization_ru.bin.
            case "ru-RU":
                return "localization_ru_ru.bin";
            case "ru":
                return "localization_ru.bin";
            case "nl":
                return "localization_nl.bin";
            case "uk":
                return "localization_uk.bin";
            // Locale.US has tag "en-US", which matches no label here. It is caught by the "en"
            // label of the second switch, which names the same file as this case.
            case "en":
                return "localization_en.bin";
        }
        // Second chance, keyed on the language subtag alone, so region, script and variant are
        // ignored. A German locale for Austria, tag "de-AT", misses the first switch and matches
        // "de" here. The region-only assets pt_br, zh_tw and ru_ru have no entry in this switch,
        // so they are reachable solely through their exact tags above.
        switch (locale.getLanguage()) {
            case "de":
                return "localization_de.bin";
            case "es":
                return "localization_es.bin";
            case "it":
                return "localization_it.bin";
            case "ar":
                return "localization_ar.bin";
            case "in":
                return "localization_in.bin";
            // Collects every Chinese locale whose full tag was not exactly "zh-TW", for example
            // "zh-CN" or "zh-SG".
            case "zh":
                return "localization_zh.bin";
            case "ko":
                return "localization_ko.bin";
            // Catches Russian locales whose tag is neither "ru" nor "ru-RU", so every region
            // except RU shares the general Russian file.
            case "ru":
                return "localization_ru.bin";
            case "nl":
                return "localization_nl.bin";
            case "uk":
                return "localization_uk.bin";
            case "en":
                return "localization_en.bin";
        }
        // Reached when neither the full tag nor the language is listed. Examples are French
        // ("fr"), Portuguese without the BR region, and a locale with an empty language, whose tag
        // is "und". No default asset is substituted here.
        return null;
    }

    // Whether the key belongs to the project's own string set; the lookup is split across several methods.
    public static boolean isProjectString(String key) {
        // Must stay ahead of the group calls. A switch on a null String throws
        // NullPointerException, and none of the private group methods checks for null. A null key
        // therefore counts as outside the set rather than failing.
        if (key == null) {
            return false;
        }
        // Groups are tried in order, and the first match returns at once, so a key costs at most
        // ten switch lookups. For example, "Confirm" fails in group 0 and succeeds in group 1,
        // while "Rate" needs four calls before group 3 answers. The result is an OR over all
        // groups, so the order changes only the speed, never the answer.
        if (isProjectString0(key)) return true;
        if (isProjectString1(key)) return true;
        if (isProjectString2(key)) return true;
        if (isProjectString3(key)) return true;
        if (isProjectString4(key)) return true;
        if (isProjectString5(key)) return true;
        if (isProjectString6(key)) return true;
        if (isProjectString7(key)) return true;
        if (isProjectString8(key)) return true;
        if (isProjectString9(key)) return true;
        // Only reached when all ten groups rejected the key, for example "Cancel". Group 0 lists
        // "CancelTranslation", but matching is exact, so the shorter key is not found anywhere.
        return false;
    }

    /**
     * Precondition: key is non-null, which isProjectString guarantees as the only caller. Labels
     * across groups follow contiguous stretches of String natural order. This one takes the A and
     * B keys and the C keys up to "ChooseDownloadPathTips"; labels inside a group are not sorted.
     */
    private static boolean isProjectString0(String key) {
        // A String switch compares hash codes first and then calls equals, so matching is exact
        // and case-sensitive, and each group costs about one hash lookup rather than a scan of its
        // labels. A duplicate label within one switch is a compile error, so a key appears at most
        // once per group.
        switch (key) {
            case "ChannelChatNotesHint":
            // Plural forms are separate keys. "AdFilterBannerMessageCount_few", "_one", "_many"
            // and "_other" each need their own label. The base name "AdFilterBannerMessageCount"
            // without a suffix is not in the set and returns false.
            case "AdFilterBannerMessageCount_few":
            case "AdFilterBannerMessageCount_one":
            case "AdFilterDetailsCount":
            case "AdFilterDetailsTitle":
            case "ChannelChatNotes":
            case "AutoDownloadAll":
            case "ChannelFlowUpdatDesc":
            case "CacheSettingBtnDes":
            case "ChannelSettingSelectTitle":
            case "AdFilterIncludedChatsTitle":
            case "AppearanceCustomize":
            case "AddVideoFlowInChat":
            case "AboutLanmerex":
            case "BlockMessages":
            case "CacheSettingBtn":
            case "AdFilterDetailsInactive":
            case "AdFilterExcludedChatsTitle":
            case "AddVideoFlowInChannel":
            case "ArchiveDialogFilter":
            case "CacheClearSizeDes":
            case "AuxiliarySearchTitle":
            case "ChatOptionAiCalibration":
            case "ChildAbusePreventionPolicy":
            case "NortaVanTitleAll":
            case "AdFilterBannerHiddenNotice":
            case "NortaVanTitleRecent":
            case "NortaVanTitleShield":
            case "ChatListStyle":
            case "ChooseDownloadPath":
            case "CancelTranslation":
            case "AutoClear":
            case "AppIconGreenPlan":
            case "AdFilterBannerHide":
            case "ChannelFlowSetting":
            case "ArchiveDialogFilterDes":
            case "AppIconClassicAqua":
            case "AutoFilterAdMessages":
            case "AdFilterDetailsAutoGroup":
            case "ChatOptionAiCalibrationLimit1":
            case "ChatOptionAiCalibrationLimit2":
            case "AllFilterCloseDialogTitle":
            case "AddChannelFlow":
            case "AdFilterDetailsKeywordStat":
            case "AdFilterExcludedChatsDescription":
            case "AdFilterDetailsSettings":
            // Short keys such as "All", "Bots" and "Chats" match only themselves. "AllTips" is
            // listed as its own label and is not matched through "All" as a prefix.
            case "All":
            case "Bots":
            case "AdFilterSelectChatsTitle":
            case "ChooseDownloadPathTips":
            case "Chats":
            case "AdFilterIncludedChatsDescription":
            case "AttachAlertSaved":
            case "AdFilterDetailsManageKeywords":
            case "AdFilterDetailsBanner":
            case "AttachAlertCall":
            case "AttachAlertLive":
            case "AppIconBlack":
            case "AdFilterDetailsAutoChannel":
            case "AttachAlertVideoCall":
            case "AllTips":
            case "AiChecking":
            case "AttachAlertRecordVideo":
            case "BlockDetails":
            case "AdFilterDetailsCannotEnable":
            case "ChatCreateDes":
            case "AdFilterBannerMessageCount_many":
            case "AskForever":
            case "AdFilterDetailsManageUsers":
            case "AdFilterBannerExpand":
            case "AppIconAurora":
            case "AllFilterCloseDialogContent":
            case "AdFilterGoEnable":
            case "AdFilterSelectedChatCount":
            case "AllowReadPhoneState":
            case "AppIconEnter1":
            case "AutoDownloadNo":
            case "AddGroupChannel":
            case "CacheSettingTitle":
            case "Channels":
            case "AddBotTip":
            case "AiCheckError":
            case "AiCalibrationTips":
            case "AddFriend":
            case "AppIconDuck":
            case "AllFilterClose":
            case "AutoDownloadSome":
            case "ChatCreateTitle":
            case "AuxiliarySearchDesc":
            case "AdFilterDetailsRunning":
            case "AdFilterBannerCollapse":
            case "AdFilterGlobalSwitchDisabledHint":
            case "AuxiliarySearchCloseLink":
            case "AuxiliarySearchCloseTips":
            case "AiCalibrating":
            case "AutoFilterAdMessagesDescription":
            case "AdFilterBannerMessageCount_other":
            case "AuxiliarySearchTipsWithHash":
            case "CacheClearSize":
            case "CacheClearTime":
                // Every label above falls through to this single statement, so adding a key to the
                // group means adding only one more case line before it.
                return true;
        }
        // A false here is not final: isProjectString goes on to ask the next group.
        return false;
    }

    /**
     * Same contract as group 0: the key is non-null and must match exactly. Its keys run from
     * "ClassicStyle" to "GeneralSectionSessionList", covering the C keys after "Ch", then D, E and
     * F, and the first G keys. "GeneralSectionSystem" sorts after this range and sits in group 2.
     */
    private static boolean isProjectString1(String key) {
        switch (key) {
            case "ClearCacheGroupDesc":
            case "GeneralDisableVoiceList":
            case "EncryptionStatusPromptLearnMore":
            case "ClearChannelCache":
            case "GeneralChatListTopLeftPrivacyDetection":
            case "DeleteAllFromSelfBefore":
            case "DialogPositiveButtonClose":
            case "ExploreTipsTitle":
            case "DidNotGetCodeStep1":
            case "DidNotGetCodeStep2":
            case "DidNotGetCodeTitle":
            case "GeneralChatListTopLeftAction":
            case "ContactPrivacy":
            case "GeneralChatListTitleDesc":
            case "GeneralChatListTitleHint":
            case "DefaultVideoQualityTips":
            case "CustomDialogFilterArchiveDes":
            case "Confirm":
            case "ClipboardCopyFailedMiui":
            case "ContactPrivacySettings":
            case "CreateEncryptedChat":
            case "FavoriteGroupMedia":
            case "ContactPermissionAuthorized":
            case "GeneralSectionOther":
            case "GeneralDisableNextChat":
            case "EncryptionStatusPromptDescription":
            case "DeleteAllFromSelf":
            case "ContactSortItemChat":
            case "ContactSortItemName":
            case "ContactSortItemSeen":
            case "ClickEditMsg":
            case "GeneralChatListTopLeftActionSet":
            case "GeneralChatListTopLeftActionDesc":
            case "CroupSelectCount":
            case "CroupSelectTabMy":
            case "CustomDialogFilterArchive":
            case "DownloadTitleDesc":
            case "Customize":
            case "GeneralDisableNextChatDes":
            case "ClearGroupCache":
            case "FriendlyReminderTitle":
            case "EnableWifi":
            case "FriendlyReminderContent":
            case "ContactPhonebookTip":
            case "CloseContactPermission":
            case "CloseAutoTranslate":
            case "EssentialSecurity":
            case "DeleteAllFromSelfAlertBefore":
            case "DisplayInTimeline":
            case "DownloadPathDesc":
            case "CloudContactsDeleteText":
            // Numbered variants are independent keys, so both "ExploreSearchHit" and
            // "ExploreSearchHit2" are listed. "DoNotTranslate2" below has no unnumbered partner in
            // any group, so "DoNotTranslate" returns false.
            case "ExploreSearchHit2":
            case "DisplayInTimelineSuc":
            case "ClipboardCopyFailed":
            case "FilterEmptyTips":
            case "Fold":
            case "ClassicStyle":
            case "DisablePhotoViewerOrientation":
            case "CleanUpTheCache":
            case "GeneralChatListTopLeftAllRead":
            case "DeleteAllFromSelfDone":
            case "EncryptionStatusSheetTitle":
            case "GeneralPlayBackDes":
            case "GeneralDisableCameraPreview":
            case "ContactSetting":
            case "FavoriteGroupMediaMessage":
            case "FileTools":
            case "GeneralSectionBottomNavigation":
            case "ClickEditMsgDesc":
            case "ContactExistingTip":
            case "ContactsPermissionAlertNew":
            case "ExquisiteStyle":
            case "ContactAuthorityTips":
            case "DeleteAllFromSelfAdmin":
            case "DeleteAllFromSelfAlert":
            case "GeneralSectionChatPage":
            case "GeneralDisableCameraPreviewDes":
            case "GeneralChatListAllReadDone":
            case "ExploreSearchHit":
            case "DidNotGetCodeStepOther":
            case "CreateGroup":
            case "GeneralChatListTopLeftFavorites":
            case "GeneralChatListTitle":
            case "DownloadTips":
            case "ExploreTipsButton":
            case "GeneralChatListTitleDefault":
            case "DisablePhotoViewerOrientationDes":
            case "DoNotTranslate2":
            case "Download":
            case "CroupSelectTabRecommend":
            case "ClearCacheChannelDesc":
            case "DefaultVideoQuality":
            case "CloudDrive":
            case "GeneralSectionSessionGroup":
            case "GeneralPlayBack":
            case "GeneralSectionSessionList":
            case "CloudContactsDelete":
            case "GeneralDisableVoiceListDes":
            case "CloseContactSync":
            case "EnterGroupMoreHelp":
                return true;
        }
        return false;
    }

    /**
     * Covers the rest of the G keys from "GeneralSectionSystem", then H, I, L and M, and the N
     * keys up to "NewMessage". "NewNoContactsYetLine1" sorts just after "NewMessage", so it and
     * the keys that follow belong to group 3.
     */
    private static boolean isProjectString2(String key) {
        switch (key) {
            case "MessageAnalyzeOutlineDes1":
            case "MessageAnalyzeOutlineDes2":
            case "MessageDetailDate":
            case "MessageDetailFile":
            case "MessageDetailFrom":
            case "MessageDetailSize":
            case "GroupNotice":
            case "MySave":
            case "MessageAiAnalyze":
            case "GuidePage3Message":
            case "NetworkSettingWifiHeaderBtn":
            case "MessageAnalyzeGeneratedTime":
            case "Members":
            case "GenreXLSX":
            case "LowVideoQuality":
            case "MyStorage":
            case "MusicFeedName":
            case "MessageAnalyzeLoadingTitle":
            case "LoginTimeOut":
            case "GroupSelectSearchHint":
            case "GroupChatNotesHint":
            case "MessageAnalyzeLoadingDes":
            case "MessageDetailChannel":
            case "MessageDetail":
            case "MyMusic":
            case "MessageAnalyzeNoRemain":
            case "GuidePage1Message":
            case "MessageDetailMessage":
            // Case matters: "IdCopied" here and "IDCopied" further down are two different keys,
            // and each is listed so that both spellings are accepted.
            case "IdCopied":
            case "MessageDetailForwardFrom":
            case "LockGuideTips":
            case "NewMessage":
            case "InputChatNotes":
            case "MyWallet":
            case "LogOutCurrentAccount":
            case "MessageAiAnalyzeCount":
            case "MessageAiAnalyzeEnter":
            case "MyDownload":
            case "MessageAnalyzeFailedTitle":
            case "GroupChatNotes":
            case "Illuminate":
            case "GeneralUnreadSummaryEntryDes":
            case "GuidePage4Message":
            case "NavigationContactTab":
            case "MessageAnalyzeStatement":
            case "GuideVideoButton":
            case "MyQr":
            case "NetworkSettingTitle":
            case "Genre":
            case "IllustratedGuide":
            case "LinkedChannelChat":
            case "InputChannelChatNotes":
            case "MessageAnalyzeStrip":
            case "MessageDetailEdited":
            case "LoopScrollSessionGroupTitle":
            case "LocationPermissionTitle":
            case "GroupGuideline":
            case "HelloWorld":
            case "GenrePicture":
            case "GroupRule":
            case "GenreOther":
            case "MessageDetailGroup":
            case "GenreVideo":
            case "IDCopied":
            case "GuidePage2Message":
            case "MessageAnalyzeNoCount":
            case "GeneralUnreadSummaryEntry":
            case "MessageDetailDC":
            case "MessageDetailId":
            case "MyDownloadSetting":
            case "MessageAnalyzeStatementBtn":
            case "MenuSimpleSecurity":
            case "MuteTips":
            case "HighVideoQuality":
            // Guide page keys run from index 0 to 4, for both Title and Message. An index outside
            // that range, such as "GuidePage5Title", is not in the set.
            case "GuidePage0Title":
            case "GuidePage1Title":
            case "GeneralSectionSystem":
            case "GuidePage2Title":
            case "GuidePage3Title":
            case "GuidePage4Title":
            case "HindButton":
            case "MigrationTips":
            case "NavigationDiscoverTab":
            case "LinkedGroupChat":
            case "LoadFailed":
            case "NetworkSettingHeaderBtn":
            case "GoToOpen":
            case "GuidePage0Message":
            case "MessageAnalyzeFailedDes":
            case "MessageAnalyzeDetail":
            case "LoopScrollSessionGroupDesc":
            case "MessageDetailForward":
            case "ManageShieldScheme":
            case "LanguageAndTranslation":
            case "MessageAnalyzeOutline":
            case "GenreAll":
            case "GenrePDF":
            case "GenrePPT":
            case "GenreTXT":
            case "Groups":
                return true;
        }
        return false;
    }

    /**
     * Takes keys from "NewNoContactsYetLine1" through O and P, and the R keys up to
     * "ReLoginConfirm". That is why "ReLoginCancel" and "ReLoginConfirm" sit here, while
     * "ReLoginDes" and "ReLoginTitle" are in group 4.
     */
    private static boolean isProjectString3(String key) {
        switch (key) {
            // Privacy detection keys combine a base name with "DesEverybody", "DesContacts" or
            // "DesNobody", but each combination is a separate label, and not all exist. FindMe has
            // only the Everybody and Contacts forms, so "PrivacyDetectionFindMeDesNobody" returns
            // false.
            case "PrivacyDetectionPhoneNumberDesNobody":
            case "PrivacyDetectionFindMeDesEverybody":
            case "PrivacyLevelRecommend":
            case "PrivacyDetectionForwardedMessagesDesNobody":
            case "PrivacyDetectionContacts":
            case "PrivacyLevelStrict":
            case "PlayModelSettingTitle":
            case "EvraVio":
            case "OpenRepeatMsgTitle":
            case "PrivacyDetectionCalls":
            case "PrivacyLevelStrictDescription":
            case "PublishStory":
            case "NoUserBanned":
            case "ReLoginConfirm":
            case "PrivacyDetectionCallsDesContacts":
            case "PublicFolderPath":
            case "PlayModelNext":
            case "PrivacyDetectionCallsDesNobody":
            case "NoMoreData":
            case "PhoneViewGuideProxyVpnDetail":
            case "PrivacyLevelDefault":
            case "PrivacyDetectionContactsOnly":
            case "PrivacyDetectionForwardedMessagesDesContacts":
            case "OptionAsAdmin":
            case "PhoneViewGuideProxyVpnPrefix":
            case "EvraVioDes1":
            case "EvraVioDes2":
            case "EvraVioDes3":
            case "EvraVioTag1":
            case "EvraVioTag2":
            case "EvraVioTag3":
            case "PrivacyDetectionFindMeDesContacts":
            case "PlayModelLooper":
            case "PrivacyDetectionEverybody":
            case "PrivacyDetectionFix":
            case "NonContacts":
            case "PlanEditAddDialog":
            case "PrivacyDetectionPhoneNumberDesEverybody":
            case "PrivacyDetectionForwardedMessagesDesEverybody":
            case "NoContactPermission":
            case "EvraVioBound":
            case "EvraVioOpDes":
            case "PrivacyLevelRecommendDescription":
            case "PlanEmpty":
            case "EvraVioOpTitle":
            case "PersonalTips":
            case "OpenRepeatMsgDesc":
            case "PlanEditInputLimit":
            case "Post":
            case "Rate":
            case "EvraVioIntroduce":
            case "PPNoForwordsDownloadCheck":
            case "ReLoginCancel":
            case "NoAsk":
            case "OptionLoading":
            case "NoSetting":
            case "OpenHighQualityPhotoDesc":
            case "PrivacyLevelDefaultDescription":
            case "PublicFolder":
            case "PrivacyDetecting":
            case "PrivacyDetectionInvitesDesEverybody":
            case "PrivacyDetectionLastSeenDesNobody":
            case "PPNoForwordsDownloadTipsBlur":
            case "PrivacyDetectionLastSeenDesEverybody":
            case "PrivacyDetectionCallsDesEverybody":
            case "PrivacyDetectionFindMe":
            case "PrivacyDetectionPhoneNumber":
            case "PlanEditTitle":
            case "PlanEditWordTitle":
            case "NoLikedMusic":
            case "PrivacyDetectionPhoneNumberDesContacts":
            case "OperateTooFast":
            case "PrivacyDetectionForwardedMessages":
            case "OptionAsDesc":
            case "OpenHighQualityPhotoTitle":
            case "OpenAutoTranslate":
            case "PPNoForwordsDownloadFailed":
            case "PrivacyDetectionInvitesDesNobody":
            case "PrivacyDetectionInvites":
            case "NoMusicDesPrefix":
            case "PrivacyDetectionLastSeenDesContacts":
            case "PrivacyDetectionLastSeen":
            case "NewVideo":
            case "PlanRecommendGuideButton":
            case "NoMusicDesSuffix":
            case "NoSdcardPermissionDownloadDec":
            // Line1 to Line3 are three separate labels, and a fourth line key would not be
            // recognised.
            case "NewNoContactsYetLine1":
            case "NewNoContactsYetLine2":
            case "NewNoContactsYetLine3":
            case "PlanEditInputHint":
            case "NoExploreResult":
            case "NoLikedMusicDesPrefix":
            case "NoLikedMusicDesSuffix":
            case "PPNoForwordsDownloadTips":
            case "PPSendFailed":
            case "PlanRecommendGuidePrefix":
            case "PrivacyLevelCustom":
            case "PrivacyDetectionInvitesDesContacts":
            case "PrivacyLevelCustomDescription":
            case "PhonebookDiscovery":
                return true;
        }
        return false;
    }

    /**
     * Runs from "ReLoginDes" through the S keys up to "StickerSizeSettingTitle".
     * "RecentFilterName" lands after "ReLoginDes" because the uppercase L sorts before the
     * lowercase c. "SubChannelNoData" and the later S keys live in group 5.
     */
    private static boolean isProjectString4(String key) {
        switch (key) {
            case "SaveFiles":
            case "ScanSuccess":
            case "SelectChangeDialogContent":
            case "SearchNameClick":
            case "RemoveInTimelineSuc":
            case "ResetTg":
            case "SortedByLastChat":
            case "SaveToDownload":
            case "ShieldSettingWordWordRecommendCount":
            case "ShieldSettingMorePlan":
            // "ScoreTitle" and "ScoreTitle2" are both listed, and a lookup for either one succeeds
            // independently of the other.
            case "ScoreTitle2":
            case "ShieldSettingWordPlan":
            case "ShieldSettingWordWord":
            case "ShieldSettingWordDialog":
            case "ScanCode":
            case "ScanNoQr":
            case "SavedFiles":
            case "RefreshVideoFlowUpdateLocation":
            case "ScoreLater":
            case "ScoreTitle":
            case "ScanDes":
            case "RecentFilterClose":
            case "RecentFilterGuide":
            case "Setting":
            case "SearchTypeChannel":
            case "SearchTypeFunction":
            case "SearchNameDes":
            case "SearchNameTag":
            case "SearchTypeGlobal":
            case "RiskAccountReportAction":
            case "SaveFailedAndRetry":
            case "ShowFormattingMenuDesc":
            case "SearchTypeMessage":
            case "SecretFolderPath":
            case "SecretFolderTips":
            case "RiskAccountBannerMessage":
            case "RiskAccountReportReasonCopyright":
            case "RiskAccountReportDescription":
            case "ScoreSureBtn":
            case "ScoreDesc":
            case "ScoreTips":
            case "SearchCountSuffix":
            case "SearchFriend":
            case "Scan":
            case "Sort":
            case "Star":
            case "RecentSetting":
            case "RecentFilterName":
            case "RecentFilterRule":
            case "ScanAlbum":
            case "SortDownloadTime":
            case "ScoreFiveStar":
            case "StickerSizeSettingDes":
            case "ShiedDialogsChannel":
            case "StickerSizeSettingTitle":
            case "ShieldSettingTitle":
            case "ShieldPlanListTitle":
            case "RiskAccountReportTitle":
            case "RiskAccountReport":
            case "SearchTypeUser":
            case "ScanInvalidateQr":
            case "ShieldSettingWordChannelCount":
            case "SettingCache":
            case "RecentFilterCloseDialogContent":
            case "SecretFolder":
            case "SavedMessage":
            case "ReLoginDes":
            case "ShieldSettingWordGroupCount":
            case "RecentFilterEmptyTitle":
            case "SearchPhoneNumber":
            case "ShieldSettingDes":
            case "ShiedDialogsGroup":
            case "ReLoginTitle":
            case "ShieldSettingWordWordCount":
            case "ShowFormattingMenuTitle":
            case "SecurityDirectTo":
            case "SearchTypeBot":
            case "SearchName":
            case "RecentFilterCloseDialogTitle":
            case "RemoveVideoFlowInChannel":
            case "RepeatMsg":
            case "SortViewTime":
            case "RiskAccountPromptMessage":
            case "ScanDescExpand":
            case "Solution":
            case "SearchTypeNoneContacts":
            case "SearchPhoneNumberDes":
            case "SortSize":
            case "ShareLanmerex":
            case "ShieldSettingWordPlanN":
            case "ShieldSettingWordDialogCount":
            case "SearchTypeContacts":
            case "RecentFilterEmptyButton":
            case "SearchTypeGroup":
            case "SearchTypePhone":
            case "RemoveChannelFlow":
            case "RemoveVideoFlowInChat":
            case "SettingFavorites":
            case "ShowStoryEntry":
            case "RemoveInTimeline":
                return true;
        }
        return false;
    }

    /**
     * Takes S keys after "StickerSizeSettingTitle", such as "Sure" and "SyncPhoneToContact", and
     * then the T keys. Short keys like "TuOne" and "TuTwo" sort before longer lowercase
     * continuations of "Tu", because an uppercase letter sorts before a lowercase one.
     */
    private static boolean isProjectString5(String key) {
        switch (key) {
            case "LanmerexAddLikeMusic":
            case "ToSetting":
            case "LanmerexAddToMusicList":
            case "LanmerexDefaultTranslatorAIName":
            case "LanmerexAddSelfAi":
            case "TitleAll":
            case "LanmerexDeleteMusic":
            case "LanmerexDefaultTranslatorName":
            case "TranslateCopyToClipboardFailed":
            case "LanmerexCheckMore":
            case "TranslatorSelectTargetTips":
            case "TabContact":
            case "LanmerexCreateNew":
            case "TranslatePreGuide":
            case "TuCopied":
            case "LanmerexCreatedPlayList":
            case "LanmerexDeleteChats_one":
            case "LanmerexDeleteFlowChannelTitle":
            case "TranslateDisplayMessageTitle":
            case "SubVideoNoData":
            case "TranslatorSelectUnuseful":
            case "TimelineTranslateGuideTitle":
            case "LanmerexClearHistory":
            case "ThriftSettingClose":
            case "LanmerexAddedPlayListNum":
            case "TranslateButtonAll":
            case "TranslateButtonSingle":
            case "TimelineUnsupported":
            case "TimeLineFeedName":
            case "LanmerexAddNumDesc":
            case "TranslateSetting":
            case "TranslateShowType":
            case "LanmerexArchive":
            case "TitleFile":
            case "TitleLink":
            case "TranslateDisplayPopup":
            case "TitleDownloading":
            case "Sure":
            case "SyncPhoneToContact":
            case "LanmerexApkOpenTips":
            case "TuOne":
            case "TuTwo":
            case "TabMark":
            case "LanmerexConfirmDelete":
            case "LanmerexDeleteDialogsPrefix":
            case "TitleMusic":
            case "TuSponsor":
            case "TitleVideo":
            case "TitleVoice":
            case "LanmerexDoNotCache":
            case "ThriftTips":
            case "LanmerexDeleteFlowDeleteOnly":
            case "TranslateShowTypeSelectOnly":
            case "TitlePicture":
            case "TranslatorSelectUsable":
            case "ToEnableContact":
            case "LanmerexCreatePlayList":
            case "ToClose":
            case "TitleDownloaded":
            case "ToTheBeginning":
            case "SubChannelNoData":
            case "TranslateDisplayPopupTitle":
            case "TuTabMy":
            case "TuThree":
            case "LanmerexDeleteDialogsSeparator":
            case "TranslateExclude":
            case "LanmerexDefaultEnterSetting":
            case "LanmerexDeleteFlowChannelMsg":
            case "LanmerexCancelLikeMusic":
            case "SwitchGuideTips":
            case "LanmerexDeleteFlowDelete":
            case "LanmerexDeleteFlowVideoTitle":
            case "TranslateCopyToClipboard":
            case "LanmerexBlock":
            case "LanmerexClear":
            case "TranslatorSelectAccuracy":
            case "LanmerexAreYouSureDeleteFewChats":
            case "TranslatorSelect":
            case "TranslateButtonAuto":
            case "TranslateButtonSingleDisplay":
            case "LanmerexAddOwnAiDesc":
            case "TranslateShowTypeSelectAll":
            case "ToDisableContact":
            case "TuAddFriends":
            case "LanmerexDialogTitleHint":
            case "LanmerexConfirm":
            case "TimelineTranslateGuideDes":
            case "LanmerexAddedPlayList":
            case "LanmerexDeletePlan":
            case "TranslateTargetFollow":
            case "TranslateTarget":
            case "LanmerexDialogBtnKnow":
            case "LanmerexDeletePlaylist":
            case "TurritClear2":
            case "LanmerexDelete":
            case "LanmerexDeleteChats_other":
            case "TranslateDisplayTips":
            case "LanmerexDeleteFlowVideoMsg":
            case "TranslateDisplayMessage":
            case "TuBannedPhoneNumber":
                return true;
        }
        return false;
    }

    /**
     * Continues the T keys, then takes the U keys and the first V keys. The split inside the video
     * filter keys shows the ordering rule: "VideoFilterEmpty" is listed here, while
     * "VideoFilterEmptyClear" and "VideoFilterEmptyRe", which sort after it, are in group 7.
     */
    private static boolean isProjectString6(String key) {
        switch (key) {
            case "LanmerexTranslateMessage":
            case "LanmerexSettingPrivacyDetection":
            case "LanmerexWebLinkClickTranslateTitle":
            case "LanmerexSelfAiNoLimit":
            case "LanmerexSettingOneKeySafe":
            case "LanmerexLikeMusic":
            case "LanmerexSubmit":
            case "UserCount":
            case "LanmerexSearchEnterMore":
            case "LanmerexSettingClearCache":
            case "LanmerexUnmute":
            case "LanmerexUnread":
            case "LanmerexTranslatePreTargetDefault":
            case "VideoFilterDialogDurationTitle":
            case "LanmerexServerConnectionContactSupport":
            case "LanmerexNetworkIssue":
            case "LanmerexTranslateWebLink":
            case "Unfold":
            case "LanmerexSetting":
            case "LanmerexNotAddSelfAi":
            case "UnreadTips":
            case "LanmerexSelectFormatTitle":
            case "LanmerexLeaveGroups_one":
            case "LanmerexShieldWordTooLength":
            case "VideoCacheTipsContent":
            case "LanmerexShieldSelectWord":
            case "LanmerexTranslateAIDesc":
            case "UnBanned":
            case "LanmerexTranslatePreSwitch":
            case "LanmerexTranslatePreTarget":
            case "LanmerexSettingOpLook":
            case "LanmerexNetworkIssueSubtitle":
            case "LanmerexSearchEnter":
            case "LanmerexNetworIssueAction":
            case "LanmerexInputPlayListName":
            case "LanmerexLeaveGroupsAndChannels":
            case "LanmerexSaveSure":
            case "LanmerexSettingPrivacyDetectionDesc":
            case "LanmerexShieldDialogTitle":
            case "UnbanTips":
            case "LanmerexUnarchive":
            case "LanmerexServerConnectionFailed":
            case "LanmerexLeaveChannels_other":
            case "LanmerexSettingChat":
            case "LanmerexSettingHelp":
            case "LanmerexShieldSelectTitle":
            // Duration labels are fixed strings: "VideoFilterDuration1M", "15M", "30M" and "530M"
            // are the only duration keys in the set.
            case "VideoFilterDuration15M":
            case "VideoFilterDuration30M":
            case "LanmerexNetworkSetTip":
            case "LanmerexSelectShieldTips":
            case "LanmerexShieldWordTooCount":
            case "LanmerexSettingOurGroup":
            case "LanmerexManagePlayList":
            case "LanmerexWebLinkTranslateTitle":
            case "UsefulTools":
            case "LanmerexWebLinkClickTranslateDesc":
            case "VideoFilterDialogSizeTitle":
            case "LanmerexShieldDialogWordTitle":
            case "LanmerexShieldSelectSubTitle":
            case "LanmerexEditSelectFormatTitle":
            case "LanmerexJoinChatGroup":
            case "LanmerexShieldDialogObjectTitle":
            case "VideoFeedName":
            case "LanmerexShieldDialogCurrent":
            case "VideoFilterDuration1M":
            case "LanmerexWebLinkClickTranslateCancel":
            case "LanmerexPinLimit":
            case "LanmerexShieldTips":
            case "LanmerexUnfolder":
            case "LanmerexShieldDialogAll":
            case "LanmerexLeaveGroups_other":
            case "VideoFilterDuration530M":
            case "LanmerexWebLinkClickTranslateConfirm":
            case "VideoChangeLayout":
            case "LanmerexTranslatePreview":
            case "VideoCollect":
            case "LanmerexSettingOurChannel":
            case "LanmerexTranslatePage":
            case "LanmerexLeaveChannels_one":
            case "LanmerexFileCount":
            case "LanmerexGroup":
            case "LanmerexOwnAI":
            case "LanmerexUnPin":
            case "LanmerexTranslatePre":
            case "LanmerexNoMusicTips":
            case "LanmerexOwnAIDesc":
            case "VideoClearWindow":
            case "LanmerexOwnAIAdded":
            case "LanmerexOwnAINoAdd":
            case "LanmerexMultiAdd":
            case "LanmerexSelectChatGroup":
            case "LanmerexTranslateAI":
            case "VideoCacheTipsButton":
            case "LanmerexNetworkSetButton":
            case "LanmerexTranslateTranslator":
            case "LanmerexFolder":
            case "LanmerexMute":
            case "LanmerexRead":
            case "LanmerexPin":
            case "VideoFilterEmpty":
                return true;
        }
        return false;
    }

    /**
     * Mixes naming styles because String order puts every uppercase letter before every lowercase
     * one. After the V and W keys, ending with "WriteContactToPhone", it goes on with lowercase
     * keys from a through "downloaded".
     */
    private static boolean isProjectString7(String key) {
        switch (key) {
            case "VoiceSetting":
            case "channel_select_ask_content":
            case "close_no_history":
            case "VideoSpeedOp":
            case "already_new_version":
            case "VideoFilterEmptyClear":
            case "WriteContactToPhone":
            case "default_notification_channel_id":
            case "VideoSettingSelectBtn":
            case "Wallet":
            case "download_speed_desc":
            // "VideoSpeedOp" and its numbered forms 1 to 5 are six independent keys, and
            // "VideoSpeedOp6" would return false.
            case "VideoSpeedOp1":
            case "VideoSpeedOp2":
            case "VideoSpeedOp3":
            case "VideoSpeedOp4":
            case "VideoSpeedOp5":
            case "cancel_mute":
            case "add_file_to_my_disk_fail_toast":
            case "download_success_tips2":
            case "close_shield_user":
            case "disk_error_cannot_share":
            case "disk_label":
            case "disk_other":
            case "VideoJumpToGroup":
            case "add_share_success":
            case "begin_download_tips":
            case "contact_privacy_desc":
            case "ai_translate_to_limit":
            case "addAiKey":
            case "VideoQualitySetting":
            case "VideoSettingSelectTitle":
            case "disk_menu_item_other":
            case "disk_menu_item_share":
            case "disk_error_fast":
            case "disk_error_more":
            case "WordAdd":
            case "add_to_folder":
            case "clear_play_history":
            case "VideoSave":
            case "VideoRefreshContent":
            case "chat_period_title":
            case "VideoMiniWindow":
            case "click_tips":
            case "VideoOtherApp":
            case "add_file_to_my_disk_suc_toast":
            case "ViewInSystem":
            case "display_in_video":
            case "disk_delete_error_tips":
            case "download_success":
            case "disk_error_permission":
            case "all_video":
            case "download_speed_title":
            case "bot":
            case "View":
            case "ViewPalace":
            case "chat_manager_desc":
            case "chat_period_desc":
            case "contact_us":
            case "VideoPauseLoad":
            case "check_update":
            case "begin_download":
            case "about_lanmerex":
            case "VolumeTips":
            case "VideoPauseNetTips":
            case "VideoFilterSize1GB":
            case "ai_translate_loading_text":
            case "VideoLoadSpeed":
            case "disk_error_no_folder":
            case "VideoFlowUpdatDesc":
            case "channel_selected":
            case "contact_permission_open":
            case "VideoHistory":
            case "about_us_desc":
            case "VideoNetworkTips":
            case "ask_download":
            case "VideoFilterEmptyRe":
            case "channel_entered":
            case "copy_share_link_suc":
            case "ask_download_desc":
            case "ViewList":
            case "bandwidth_setting":
            case "can_update_to":
            case "VideoFlowUpdateLocation":
            case "copy_link":
            case "dialog_type_select_tips":
            case "download_file_text":
            case "disk_folder_suffix":
            case "VoiceSettingTitle":
            case "about_us":
            case "VideoHorizontal":
            case "disk_my":
            case "disk_error_source":
            case "VideoSpeedTips":
            case "WhatsNew":
            case "VideoSetting":
            case "VideoShareFile":
            case "downloaded":
            case "VideoFilterSizeH":
            case "VideoFilterSizeV":
            case "VideoFlowSetting":
                return true;
        }
        return false;
    }

    /**
     * Holds lowercase keys after "downloaded", starting with "downloading_limit" and running up to
     * "search_service_resolve_name_daily_limit". Matching is exact, so camelCase entries such as
     * "saveToPp", "noChannel" and "inputAiKey" are found only with that casing.
     */
    private static boolean isProjectString8(String key) {
        switch (key) {
            // Weekday names are split by the ranges: "friday", "monday" and "saturday" are here,
            // and "sunday" through "wednesday" are in group 9. isProjectString reaches group 9
            // whenever this group returns false, so either placement gives the same answer.
            case "saturday":
            case "saveToPp":
            case "n_add_bot_admin_title":
            case "no_history_title":
            case "explore_name":
            case "in_thirty_days":
            case "open_in_feed":
            case "saveToPpFailedBtn":
            case "play_history":
            case "no_history_desc":
            case "profile_ban_user_desc":
            case "how_to_scan":
            case "hide_full_chat_title":
            case "relogin_title":
            case "saveToPpSuccessBtn":
            case "saveToPpFailed":
            case "music_shut_timer_title_format":
            case "real_speed_tip":
            case "profile_ban_user_title":
            case "expandable_card_view_image_content_description":
            case "explore":
            case "friday":
            case "release_to_send":
            case "refresh_msg_count":
            case "monday":
            case "record_period":
            case "relogin_desc":
            case "mark_user":
            case "explore_search_channel":
            case "like_video":
            case "expandable_card_view_icon_content_description":
            case "go_to_rate":
            case "network_error":
            case "n_add_bot_admin_loading":
            case "empty_contact_tips":
            case "enter_group_title":
            case "feature_ing":
            case "feedback_email":
            case "mark_user_desc":
            case "in_fourteen_days":
            case "hour_ago":
            case "no_history_empty_desc":
            case "n_login_loading_title":
            case "keep_record":
            case "reopen_video_tips":
            case "just_now":
            case "scan_qr_code":
            case "more":
            case "input_voice":
            case "no_refrence_forward":
            case "normal_speed_tip":
            case "enter_group_desc":
            case "remove_in_video":
            case "save_disk":
            case "save_to_my_disk":
            case "net_download_title":
            case "n_add_bot_admin_desc":
            case "no_history_confirm":
            case "hide_full_chat_desc":
            case "no_message_tip":
            case "in_seven_days":
            case "invite_added":
            case "open_telegram":
            case "general_des":
            case "search_service_resolve_name_daily_limit":
            case "noSubscriptChannel":
            case "filter_no_finished":
            case "explore_search_all":
            case "explore_search_bot":
            case "record_full_chat_type":
            case "open_recent_chat_title":
            case "min_ago":
            case "relogin":
            case "group_title":
            case "my_like_music":
            case "my_music_list":
            case "music_shut_time_label":
            case "invite_add":
            case "feature_ing2":
            case "liked_video":
            case "no_support_to_save_my_disk":
            case "group_desc":
            case "noChannel":
            case "inputAiKey":
            case "n_add_bot_admin_button":
            case "downloading_limit":
            case "play_finished":
            case "n_add_bot_admin_failed":
            case "removeChannelInTimeline":
            case "explore_search_group":
            case "music_shut_option_30min":
            case "music_shut_option_60min":
            case "music_shut_option_90min":
            case "saveToPpSuccess":
            case "music_shut_finish_current":
            case "play_error":
            case "open_no_history":
            case "my_disk_bottom_sheet_title":
            case "invite_invite":
            case "open_recent_chat_desc":
                return true;
        }
        return false;
    }

    /**
     * Last group, for lowercase keys from "security_desc" to the end of the order, such as
     * "zip_wait_download_tips". A key absent from every group falls through every switch and ends
     * with the false below.
     */
    private static boolean isProjectString9(String key) {
        switch (key) {
            case "watch_video_search_empty_subtitle":
            case "shield_user_page_title":
            case "watch_video_empty_subtitle":
            case "lanmerex_new_feature":
            case "timeline_name":
            case "voice_to_text":
            case "voice_to_text_not_support":
            case "yesterday":
            case "video_name":
            case "to_select_channel":
            case "select_your_video":
            case "voice_to_text_result_empty":
            case "select_enter_channel":
            case "shield_user_desc":
            case "send_orig_voice":
            case "share_content":
            case "lanmerex_auto_translate_message":
            case "watch_video_timeout_title":
            case "translate_desc":
            case "tuesday":
            case "timelineSubscriptGuidePre":
            case "timelineSubscriptGuideSuf":
            case "select_your_video2":
            case "voice_cancel_desc":
            case "watch_video_empty_title":
            case "sunday":
            case "security_desc":
            case "select_all_tips":
            case "voice_to_text_too_long":
            case "video_progress_desc":
            case "watch_video_search_prompt_subtitle":
            case "wait_download":
            case "slow_speed_tip":
            case "tg_setting_title":
            case "set_label_tips":
            case "select_channel":
            case "to_download_limit":
            case "zip_wait_download_tips":
            case "lanmerex_guide_setting":
            case "share_lanmerex":
            case "watch_more":
            case "watch_video_search_empty_title":
            case "user_cant_add":
            case "time_shutdown":
            case "wait_download_desc":
            case "lanmerex_file_path":
            case "version":
            case "watch_video_setting_title":
            case "watch_video_retry":
            case "watch_video_title":
            case "speed_rate":
            case "telegram_setting":
            case "use_mobile_net":
            case "shield_user_title":
            case "translate_loading_text":
            case "lanmerex_guide_translate":
            case "watch_video_error_title":
            case "watch_video_entry_title":
            case "share_to_chat":
            case "setting_general":
            case "lanmerex_guide_download":
            case "wait_download_clear_all":
            case "watch_video_search_hint":
            case "to_recommend_title":
            case "voice_to_text_ing":
            case "wednesday":
            case "watch_video_search_prompt_title":
            // "selectChannel" and "select_channel" are both listed and differ only in style, so a
            // lookup must use one of these exact spellings. "channel_selected" in group 7 is a
            // different key again.
            case "selectChannel":
            case "thursday":
            case "send_email_tips1":
            case "send_email_tips2":
            case "text_no_history":
            case "translate_failure":
            case "timelineNoMessage":
            case "video_tab_name":
            case "wifi_download_title":
            case "to_recommend_desc":
            case "sign_up_guide":
            case "lanmerex_setting":
            case "triple_speed_tip":
            case "sign_up":
            case "lanmerex_sidemenu_setting":
                return true;
        }
        // A false from this final group makes isProjectString return false on its last line.
        return false;
    }
}
