/*
 * Builds the "add friend" screen: a card of action rows (scan a QR code, search by username,
 * search by phone, invite, new contact) above a card showing the current user's QR code with
 * avatar, an optional username row and a save-to-gallery button. QR scans go through a camera
 * sheet whose delegate sorts links by prefix, opening profile links or sending a login-token
 * accept request. The cameraSheet field is shared between openCamera and the lifecycle and
 * activity-result overrides, which forward events to the sheet's inner fragment while it is shown.
 * Camera permission uses request code 34 and storage permission code 4, and
 * onRequestPermissionsResultFragment resumes the matching action once permission is granted.
 */
package org.telegram.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.ui.search.SimpleSearchActivity;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.TouchFeedback;
import app.ui2.DrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import dispatch.AppDispatchers;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MrzRecognizer;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.RLottieImageView;

public class AddFriendActivity extends BaseFragment {

    /**
     * Rows of the top card, built in createView in this order: scan, search by username, search by
     * phone, invite, new contact. Only the last row hides its divider.
     */
    private ItemCell scanContainer, newContactContainer, searchNameContainer, searchNumberContainer, inviteContainer;
    private ScrollView rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    /**
     * Must stay equal to the literal 4 that toGallery passes to requestPermissions, because the
     * result handler matches on this constant.
     */
    public static final int WRITE_PERMISSION_REQUEST_CODE = 4;

    /**
     * Camera sheet currently shown, or null. openCamera sets it and the sheet's dismiss listener
     * clears it. While it is set, activity results and pause/resume are passed on to its inner
     * fragment.
     */
    private BottomSheet cameraSheet;

    private RLottieImageView logoImageView;
    /**
     * FrameLayout holding the QR view, avatar and logo; saveQr draws exactly this view into the
     * saved bitmap. createView declares a local LinearLayout with the same name, so inside that
     * method the field is reached as this.qrContainer.
     */
    private FrameLayout qrContainer;
    private BackupImageView avatarImageView;
    private QrActivity.QrView qrView;

    /**
     * Bundle key under which the username row passes the value 1 to the search screen.
     */
    public static final String KEY_OF_SEARCH_TYPE = "search_type";

    /**
     * Scanned links with this prefix count as profile links: they are approved at once and then
     * opened in the browser.
     */
    public static final String RECOGNIZE_PREFIX = "https://t.me/";
    /**
     * Scanned links with this prefix carry a base64 login token, which processQrWithParam decodes
     * and sends in an accept-login-token request.
     */
    public static final String RECOGNIZE_PREFIX_LOGIN = "tg://login?token=";

    /**
     * Receives the results of the camera sheet opened by openCamera. processQrWithParam decides
     * per link prefix: profile links are approved at once, login links only after the server
     * answers with an authorization, and other outcomes report false through the approve callback,
     * mostly when their alert is dismissed. didFindQr then reacts to the approved link.
     */
    public static class QrCameraDelegateImp implements CameraScanActivity.CameraScanActivityDelegate {

        /**
         * Host fragment, used for context, bulletins and alerts. processQrWithParam also takes a
         * parameter with the same name, so there the field is reached as this.fragment.
         */
        private final BaseFragment fragment;

        public QrCameraDelegateImp(BaseFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Like the other plain overrides in this class, this only keeps the interface's default
         * behaviour.
         */
        @Override
        public void didFindMrzInfo(MrzRecognizer.Result result) {
            CameraScanActivity.CameraScanActivityDelegate.super.didFindMrzInfo(result);
        }

        /**
         * Handles an approved link. A profile link opens in the browser, and a success bulletin
         * follows 100 ms later on the UI thread. A login link shows its bulletin only when
         * response already holds the authorization stored by processQrWithParam. Any other link
         * does nothing here.
         */
        @Override
        public void didFindQr(String link) {
            if (link.startsWith(RECOGNIZE_PREFIX)) {
                Browser.openUrl(fragment.getContext(), Uri.parse(link), true, false, null);
                AndroidUtilities.runOnUIThread(() -> {
                    BulletinFactory.of(fragment).createSimpleBulletin(R.raw.contact_check, LocaleController.getString("ScanSuccess", R.string.ScanSuccess)).show();
                }, 100);
            } else if (link.startsWith(RECOGNIZE_PREFIX_LOGIN) && response instanceof TLRPC.TL_authorization) {
                AndroidUtilities.runOnUIThread(() -> {
                    BulletinFactory.of(fragment).createSimpleBulletin(R.raw.contact_check, LocaleController.getString("AuthAnotherClientOk", R.string.AuthAnotherClientOk)).show();
                }, 100);
            }
        }

        @Override
        public void didFindQrWithParam(BaseFragment fragment, String link, boolean lastStep) {
            CameraScanActivity.CameraScanActivityDelegate.super.didFindQrWithParam(fragment, link, lastStep);
        }

        @Override
        public String getSubtitleText() {
            return CameraScanActivity.CameraScanActivityDelegate.super.getSubtitleText();
        }

        @Override
        public void onDismiss() {
            CameraScanActivity.CameraScanActivityDelegate.super.onDismiss();
        }

        /**
         * Last reply to the accept-login-token request. It is written on the UI thread in
         * processQrWithParam and read by didFindQr, and stays null until a login request has
         * completed.
         */
        private TLObject response = null;

        @Override
        public boolean processQr(String link, Runnable onLoadEnd) {
            return CameraScanActivity.CameraScanActivityDelegate.super.processQr(link, onLoadEnd);
        }

        /**
         * When show is true, posts a "no QR" alert and returns true, and dismissing that alert
         * reports false through chooseApproveRunnable. When show is false, nothing is shown, the
         * runnable is not called and false is returned.
         */
        @Override
        public boolean processQrFail(BaseFragment fragment, boolean show, CameraScanActivity.CameraScanActivityDelegate.ParamRunnable chooseApproveRunnable) {
            if (show) {
                AndroidUtilities.runOnUIThread(() -> {
                    Context context = fragment.getContext();
                    // The fragment may have lost its context by the time the posted task runs. In
                    // that case no alert appears and the runnable is never called.
                    if (context == null) return;
                    AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(
                            context,
                            LocaleController.getString("AuthAnotherClient", R.string.AuthAnotherClient),
                            LocaleController.getString("ScanNoQr", R.string.ScanNoQr)
                    );
                    builder.setPositiveButton(LocaleController.getString("Sure", R.string.Sure), null);
                    builder.setOnDismissListener(a -> {
                        chooseApproveRunnable.run(false);
                    });
                    builder.create().show();
                });
                return true;
            }
            return false;
        }

        /**
         * Always returns true; the real outcome arrives later through chooseApproveRunnable. The
         * login branch takes the connection from the fragment parameter and the context from the
         * fragment field.
         */
        @Override
        public boolean processQrWithParam(BaseFragment fragment, String link, boolean show, CameraScanActivity.CameraScanActivityDelegate.ParamRunnable chooseApproveRunnable) {
            // Profile links need no server round trip, so they are approved straight away on the
            // UI thread.
            if (link.startsWith(RECOGNIZE_PREFIX)) {
                AndroidUtilities.runOnUIThread(() -> {
                    chooseApproveRunnable.run(true);
                });
            } else if (link.startsWith(RECOGNIZE_PREFIX_LOGIN)) {
                // The login branch runs on the UI thread after a 750 ms delay.
                AndroidUtilities.runOnUIThread(() -> {
                    try {
                        // Strips the prefix and maps '/' to '_' and '+' to '-', so a token written
                        // in the standard base64 alphabet also decodes in URL_SAFE mode; for
                        // example "ab+/cd" becomes "ab-_cd". A malformed token makes decode throw,
                        // which ends in the catch below.
                        String code = link.substring(RECOGNIZE_PREFIX_LOGIN.length()).replaceAll("\\/", "_").replaceAll("\\+", "-");
                        byte[] token = Base64.decode(code, Base64.URL_SAFE);
                        TLRPC.TL_auth_acceptLoginToken req = new TLRPC.TL_auth_acceptLoginToken();
                        req.token = token;
                        // A progress dialog is shown only when the host fragment still has a
                        // context.
                        AlertDialog progressDialog = null;
                        Context context = this.fragment.getContext();
                        if (context != null) {
                            progressDialog = new AlertDialog(context, 3);
                            progressDialog.show();
                        }
                        AlertDialog finalProgressDialog = progressDialog;
                        // The reply arrives off the UI thread and is moved back onto it. The
                        // callback dismisses the progress dialog first, then stores the reply so
                        // didFindQr can check it.
                        fragment.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            finalProgressDialog.dismiss();
                            this.response = response;
                            // Only a reply with no error that is an authorization object counts as
                            // success and approves the code.
                            if (error == null && response instanceof TLRPC.TL_authorization) {
                                chooseApproveRunnable.run(true);
                            } else {
                                String errorText;
                                // Chooses the alert text. A reply of another type without an error
                                // gives the generic message. The error text AUTH_TOKEN_EXCEPTION
                                // gives the "already logged in" message. Any other error appends
                                // its text on a new line, e.g. "<generic>\nSOME_ERROR".
                                if (error == null) {
                                    errorText = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred);
                                } else {
                                    if (error.text != null && error.text.equals("AUTH_TOKEN_EXCEPTION")) {
                                        errorText = LocaleController.getString("AccountAlreadyLoggedIn", R.string.AccountAlreadyLoggedIn);
                                    } else {
                                        errorText = LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + error.text;
                                    }
                                }
                                AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(
                                        context,
                                        LocaleController.getString("AuthAnotherClient", R.string.AuthAnotherClient),
                                        errorText
                                );
                                builder.setPositiveButton(LocaleController.getString("Sure", R.string.Sure), null);
                                // Rejection is reported only when the user dismisses the alert, so
                                // the scanner waits on the dialog.
                                builder.setOnDismissListener(a -> {
                                    chooseApproveRunnable.run(false);
                                });
                                builder.create().show();
                            }
                        }));
                    } catch (Exception e) {
                        // Any exception while decoding or sending logs the problem, posts a
                        // generic alert and reports false immediately rather than on dismissal.
                        FileLog.e("Failed to pass qr code auth", e);
                        AndroidUtilities.runOnUIThread(() -> {
                            AlertsCreator.showSimpleAlert(this.fragment, LocaleController.getString("AuthAnotherClient", R.string.AuthAnotherClient), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                        });
                        chooseApproveRunnable.run(false);
                    }
                }, 750);
            } else {
                // Links with neither prefix get an "invalid QR" alert, and dismissing it reports
                // false.
                AndroidUtilities.runOnUIThread(() -> {
                    Context context = fragment.getContext();
                    if (context == null) return;
                    AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(
                            context,
                            LocaleController.getString("AuthAnotherClient", R.string.AuthAnotherClient),
                            LocaleController.getString("ScanInvalidateQr", R.string.ScanInvalidateQr)
                    );
                    builder.setPositiveButton(LocaleController.getString("Sure", R.string.Sure), null);
                    builder.setOnDismissListener(a -> {
                        chooseApproveRunnable.run(false);
                    });
                    builder.create().show();
                });
            }
            return true;
        }
    }

    /**
     * Shows the QR camera as a bottom sheet with this class's delegate. It keeps the sheet in
     * cameraSheet and clears it on dismiss, so lifecycle forwarding stops once the sheet is gone.
     */
    private void openCamera() {
        cameraSheet = CameraScanActivity.showAsSheet(this, true, 4, new QrCameraDelegateImp(this));
        if (cameraSheet != null) {
            cameraSheet.setOnDismissListener(() -> {
                cameraSheet = null;
            });
        }
    }

    /**
     * Decides whether the phone number goes into the QR link. In rule set 6 the first rule that
     * allows everyone, allows contacts or disallows everyone decides. Either allow rule makes the
     * number public; a missing list returns false.
     */
    private boolean phoneIsPublic() {
        ArrayList<TLRPC.PrivacyRule> privacyRules = ContactsController.getInstance(currentAccount).getPrivacyRules(6);
        // without a matching rule the phone is treated as hidden
        int ret = 2;
        // A list that is not loaded gives false straight away, without checking set 7.
        if (privacyRules == null) {
            return false;
        }
        // Rules of other types are skipped, so only the first rule of the three handled types
        // counts.
        for (int a = 0; a < privacyRules.size(); a++) {
            TLRPC.PrivacyRule rule = privacyRules.get(a);
            if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                ret = 0;
                break;
            }
            if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                ret = 2;
                break;
            }
            if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                ret = 1;
                break;
            }
        }
        // When set 6 hides the number, set 7 decides. For example, set 6 = [disallow all] and set
        // 7 empty gives true, while set 7 = [allow contacts] gives false.
        if (ret == 2) {
            privacyRules = ContactsController.getInstance(currentAccount).getPrivacyRules(7);
            if (privacyRules == null || privacyRules.size() == 0) {
                return true;
            }
            for (int a = 0; a < privacyRules.size(); a++) {
                TLRPC.PrivacyRule rule = privacyRules.get(a);
                if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                    return true;
                }
                if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                    return false;
                }
                if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                    return false;
                }
            }
        } else if (ret == 0 || ret == 1) {
            // Allowing everyone or only contacts in set 6 both count as public here.
            return true;
        }
        // Also reached when set 7 has entries but none of the three handled types.
        return false;
    }

    /**
     * Renders the QR card into a bitmap the size of qrContainer and passes it to toGallery. It
     * does nothing until the container has been laid out and the fragment is attached to an
     * activity.
     */
    private void saveQr() {
        if (qrContainer.getWidth() > 0 && qrContainer.getHeight() > 0 && getParentActivity() != null) {
            Bitmap bitmap = Bitmap.createBitmap(qrContainer.getWidth(), qrContainer.getHeight(), Bitmap.Config.ARGB_8888);
            // The logo animation is stopped and moved to frame 33 for the snapshot. The previous
            // frame is put back and playback restarted afterwards, so the on-screen animation
            // carries on where it was.
            logoImageView.stopAnimation();
            RLottieDrawable rLottieDrawable = logoImageView.getAnimatedDrawable();
            int frame = 0;
            if (rLottieDrawable != null) {
                frame = rLottieDrawable.getCurrentFrame();
                rLottieDrawable.setCurrentFrame(33, false);
            }
            // The share drawing mode is on only while drawing and is switched off again after the
            // draw.
            qrView.setForShare(true);
            Canvas canvas = new Canvas(bitmap);
            qrContainer.draw(canvas);
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null);
            if (rLottieDrawable != null) {
                rLottieDrawable.setCurrentFrame(frame, false);
            }
            qrView.setForShare(false);
            logoImageView.playAnimation();
            toGallery(bitmap);
        }
    }

    /**
     * Writes the bitmap to the gallery when storage access is available; otherwise it requests the
     * write permission. The bitmap is recycled after writing, so it must not be used after this
     * call.
     */
    private void toGallery(Bitmap bitmap) {
        Activity activity = getParentActivity();
        // No runtime request is needed below API 23, or above API 28 unless
        // BuildVars.NO_SCOPED_STORAGE is set; otherwise the write permission must already be
        // granted.
        if (Build.VERSION.SDK_INT < 23 ||
                Build.VERSION.SDK_INT > 28 && !BuildVars.NO_SCOPED_STORAGE ||
                activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AppDispatchers.INSTANCE.getScopedExecutor().execute(() -> {
                // A single cache file is reused for every save, so an older copy is deleted before
                // writing.
                File file = new File(FileLoader.getDirectory(0), "qrcache.jpg");
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // Recycled right after compressing; nothing touches the bitmap after this.
                    bitmap.recycle();
                    // Copies the JPEG into the gallery under a timestamped name such as
                    // "qr_<millis>.jpg". The callback posts the "saved" bulletin on the UI thread.
                    MediaController.saveFile(file.getAbsolutePath(), getContext(), 0, "qr_" + System.currentTimeMillis() + ".jpg", null, new Utilities.Callback<Uri>() {
                        @Override
                        public void run(Uri uri) {
                            AndroidUtilities.runOnUIThread(() -> BulletinFactory.of(AddFriendActivity.this).createSimpleBulletin(R.raw.ic_save_to_gallery, LocaleController.getString("PhotoSavedHint", R.string.PhotoSavedHint)).show());
                        }
                    });
                } catch (Throwable e) {
                    FileLog.e(e);
                }
            });
        } else {
            // This code 4 equals WRITE_PERMISSION_REQUEST_CODE. On grant, the result handler calls
            // saveQr again, which draws a fresh bitmap; the one passed here is not kept.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * Adds the back arrow and title; item id -1 is the back button and closes this fragment.
     */
    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = super.createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("AddFriend", R.string.AddFriend));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        return actionBar;
    }

    /**
     * Builds a ScrollView containing a vertical column: spacer, action card, spacer, QR card,
     * spacer. It also fills the fields used later by saveQr and the layout overrides.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View createView(Context context) {
        rootLayout = new ScrollView(context);
        rootLayout.setVerticalScrollBarEnabled(false);
        AndroidUtilities.setScrollViewEdgeEffectColor(rootLayout, Theme.getColor(Theme.key_windowBackgroundGray));
        rootLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Returning true makes the listener consume touches that reach the layout itself, so they
        // go no further.
        contentLayout.setOnTouchListener((v, event) -> true);

        Space space = new Space(context);
        contentLayout.addView(space, LayoutHelper.createLinear(0, 16));

        //top
        topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 0, 16, 0));
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setOnTouchListener((v, event) -> true);
        // White card with 8 dp rounded corners and a 1 dp border in the same white.
        topLayout.setBackground(DrawableFactory.INSTANCE.createRoundRect(ContextCompat.getColor(getContext(), R.color.windowBackgroundWhite), AutoSizeEtx.dpf2(8), AutoSizeEtx.dp(1), ContextCompat.getColor(getContext(), R.color.windowBackgroundWhite)));

        scanContainer = new ItemCell(topLayout)
                .setTitle(LocaleController.getString("Scan", R.string.Scan))
                .setDes(LocaleController.getString("ScanDes", R.string.ScanDes))
                .setImage(R.drawable.ic_scan)
                .setEnterListener(v -> {
                    // Without camera permission on API 23+, asks for it with code 34 and stops.
                    // The result handler opens the camera on grant or explains how to enable it.
                    if (Build.VERSION.SDK_INT >= 23 && getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (getParentActivity() != null) {
                            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 34);
                        }
                        return;
                    }
                    openCamera();
                });
        searchNameContainer = new ItemCell(topLayout)
                .setTitle(LocaleController.getString("SearchNameDes", R.string.SearchNameDes))
                .setDes(null)
                .setImage(R.drawable.ic_username)
                .setEnterListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_OF_SEARCH_TYPE, 1);
                    // Opens the search screen in type 1 mode through KEY_OF_SEARCH_TYPE.
                    presentFragment(new SimpleSearchActivity(bundle));
                });
        searchNumberContainer = new ItemCell(topLayout)
                .setTitle(LocaleController.getString("SearchPhoneNumberDes", R.string.SearchPhoneNumberDes))
                .setDes(null)
                .setImage(R.drawable.ic_phone)
                .setEnterListener(v -> new NewContactBottomSheet(this, getContext(), false, 1).show());
        inviteContainer = new ItemCell(topLayout)
                .setTitle(LocaleController.getString("InviteFriends", R.string.InviteFriends))
                .setDes(null)
                .setImage(R.drawable.ic_invite_friends)
                .setEnterListener(v -> presentFragment(new InviteContactsActivity()));
        newContactContainer = new ItemCell(topLayout)
                .setTitle(LocaleController.getString("NewContact", R.string.NewContact))
                .setDes(null)
                .hideDivider()
                .setImage(R.drawable.ic_new_contact)
                .setEnterListener(v -> {
                    // Switches the window to adjust-nothing while the sheet is open. The
                    // overridden dismissInternal restores adjust-resize, so both calls must stay
                    // paired.
                    AndroidUtilities.requestAdjustNothing(getParentActivity(), getClassGuid());
                    new NewContactBottomSheet(this, getContext()) {
                        @Override
                        public void dismissInternal() {
                            super.dismissInternal();
                            AndroidUtilities.requestAdjustResize(AddFriendActivity.this.getParentActivity(), classGuid);
                        }
                    }.show();
                });
        contentLayout.addView(topLayout);

        space = new Space(context);
        contentLayout.addView(space, LayoutHelper.createLinear(0, 16));

        //bottom
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 0, 16, 0));
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        // Current user of this account. When it is null, no link is built, no avatar image is set
        // and the username row is skipped.
        var infoUser = UserConfig.getInstance(currentAccount).getCurrentUser();
        ImageLocation imageLocation = null, thumbLocation = null;
        AvatarDrawable avatarDrawable = null;
        String phone = null, name = null, username = null;
        boolean withPhone = false, withName = false;
        if (infoUser != null) {
            username = UserObject.getPublicUsername(infoUser);
            // Without a public username, the phone is used only if phoneIsPublic allows it;
            // otherwise the name is shown instead. In that case phone starts out null, because
            // username is null.
            if (username == null) {
                withPhone = phoneIsPublic();
                withName = !withPhone;
                name = UserObject.getUserName(infoUser);
                phone = username;
                if (withPhone) {
                    phone = infoUser.phone;
                    // Adds a leading "+" when missing; for example "123" becomes "+123".
                    if (phone != null && !phone.startsWith("+")) phone = "+" + phone;
                }
            } else {
                // With a username, that username is the link path, name stays null and both flags
                // stay false.
                phone = username;
            }
            imageLocation = ImageLocation.getForUser(infoUser, ImageLocation.TYPE_BIG);
            thumbLocation = ImageLocation.getForUser(infoUser, ImageLocation.TYPE_SMALL);
            avatarDrawable = new AvatarDrawable(infoUser);
        }
        // The row shows "Username：<username>" with a full-width colon, followed by a tappable
        // label.
        if (username != null) {
            TextView name_text, username_text;
            LinearLayout ll = new LinearLayout(context);
            FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.rightMargin = AutoSizeEtx.dp(14);
            ll.setLayoutParams(layoutParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            name_text = new TextView(context);
            LinearLayout.LayoutParams linearParams = LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            name_text.setLayoutParams(linearParams);
            name_text.setTextColor(ContextCompat.getColor(context, R.color.chats_message));
            name_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(12));
            name_text.setText(String.format("%s：%s", LocaleController.getString(R.string.Username), username));
            name_text.setMaxLines(1);
            name_text.setEllipsize(TextUtils.TruncateAt.END);
            name_text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            ll.addView(name_text);
            username_text = new TextView(context);
            linearParams = LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
            linearParams.leftMargin = AutoSizeEtx.dp(6);
            username_text.setLayoutParams(linearParams);
            username_text.setPadding(AutoSizeEtx.dp(8), AutoSizeEtx.dp(2), AutoSizeEtx.dp(8), AutoSizeEtx.dp(2));
            username_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtilities.dp(10));
            username_text.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText));
            username_text.setText(LocaleController.getString("SearchNameClick", R.string.SearchNameClick));
            String finalUsername = username;
            // Tapping the label copies the username, not the displayed text, and confirms with a
            // bulletin.
            username_text.setOnClickListener(v -> {
                AndroidUtilities.addToClipboard(finalUsername);
                BulletinFactory.of(this).createSimpleBulletin(R.raw.copy, LocaleController.getString("UsernameCopied", R.string.UsernameCopied)).show();
            });
            ll.addView(username_text);
            bottomLayout.addView(ll, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 13, 0, 0));
        }
        //qr
        LinearLayout qrContainer = new LinearLayout(context);
        qrContainer.setOrientation(LinearLayout.VERTICAL);
        TouchFeedback.INSTANCE.apply(qrContainer, () -> {
            qrContainer.setBackgroundResource(R.drawable.qr_scan);
        });
        qrContainer.setPadding(AutoSizeEtx.dp(14), AutoSizeEtx.dp(32), AutoSizeEtx.dp(14), AutoSizeEtx.dp(32));
        qrView = new QrActivity.QrView(context);
        qrView.setStartAttempts(3);
        qrView.setQrMarginSE(AutoSizeEtx.dp(12));
        qrView.setTopProportion(0.13f);
        qrView.setColors(
                0xFF71B654,
                0xFF2C9077,
                0xFF9ABB3E,
                0xFF68B55E
        );
        StringBuilder text = new StringBuilder("https://");
        text.append(MessagesController.getInstance(currentAccount).linkPrefix);
        text.append("/");
        text.append(phone);
        Rect logoRect = new Rect();
        // Without a username or a public phone there is no link, so no code is drawn. The label
        // under the code is the name when one was set and falls back to the same value as the link.
        qrView.setData(phone == null ? null : text.toString(), name == null ? phone : name, withPhone, withName);
        // Hidden until qrView reports a non-empty centre area through the listener below.
        logoImageView = new RLottieImageView(context);
        logoImageView.setVisibility(View.GONE);
        logoImageView.setAutoRepeat(true);
        logoImageView.setAnimation(R.raw.plane_logo_plain, 60, 60);
        // Stores the centre area reported by the QR view, shows the logo only when that area has a
        // positive size, and asks for a new layout so the logo is placed there.
        qrView.setCenterChangedListener((left, top, right, bottom) -> {
            logoRect.set(left, top, right, bottom);
            if (logoRect.width() > 0 && logoRect.height() > 0) {
                logoImageView.setVisibility(View.VISIBLE);
            } else {
                logoImageView.setVisibility(View.GONE);
            }
            qrView.requestLayout();
        });
        // Custom layout: the QR view sits at the bottom, the avatar is centred at the top, and the
        // logo is placed over the QR view's centre area.
        this.qrContainer = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Puts the QR view against the bottom edge. With the 236 and 204 heights set
                // below, it starts 32 units down, which leaves room above it for the avatar.
                top = getMeasuredHeight() - qrView.getMeasuredHeight();
                qrView.layout(0, top, qrView.getMeasuredWidth(), top + qrView.getMeasuredHeight());
                if (logoImageView.getVisibility() != GONE) {
                    // logoRect is relative to the QR view, so its top is shifted by the QR view's
                    // offset.
                    logoImageView.layout(logoRect.left, top + logoRect.top, logoRect.left + logoImageView.getMeasuredWidth(), top + logoRect.top + logoImageView.getMeasuredHeight());
                }
                // Centres the avatar horizontally at the top edge.
                left = (getMeasuredWidth() / 2 - avatarImageView.getMeasuredWidth() / 2);
                avatarImageView.layout(left, 0, left + avatarImageView.getMeasuredWidth(), avatarImageView.getMeasuredHeight());
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // super measures all children first, then the logo is measured again at exactly
                // logoRect's size.
                if (logoImageView.getVisibility() != GONE) {
                    logoImageView.measure(
                            MeasureSpec.makeMeasureSpec(logoRect.width(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(logoRect.height(), MeasureSpec.EXACTLY)
                    );
                }
            }
        };
        qrView.setLayoutParams(LayoutHelper.createFrame(160, 204));
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AutoSizeEtx.dp(26));
        avatarImageView.setSize(AutoSizeEtx.dp(52), AutoSizeEtx.dp(52));
        // Loads the big avatar with the small one as thumbnail and the AvatarDrawable as fallback.
        // When there is no user, all three are null.
        avatarImageView.setImage(imageLocation, "84_84", thumbLocation, "50_50", avatarDrawable, null, null, 0, null);
        avatarImageView.setLayoutParams(new FrameLayout.LayoutParams(AutoSizeEtx.dp(52), AutoSizeEtx.dp(52)));
        this.qrContainer.addView(qrView);
        this.qrContainer.addView(avatarImageView);
        this.qrContainer.addView(logoImageView);
        this.qrContainer.setLayoutParams(LayoutHelper.createLinear(160, 236, Gravity.CENTER_HORIZONTAL));
        qrContainer.addView(this.qrContainer);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.ic_load_picture);
        // Disables the button for 500 ms around saveQr so quick repeated taps don't start several
        // saves.
        imageView.setOnClickListener(v -> {
            v.setClickable(false);
            saveQr();
            v.postDelayed(() -> v.setClickable(true), 500);
        });
        qrContainer.addView(imageView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_HORIZONTAL, 0, 28, 0, 0));
        bottomLayout.addView(qrContainer);
        bottomLayout.setBackground(DrawableFactory.INSTANCE.createRoundRect(ContextCompat.getColor(getContext(), R.color.windowBackgroundWhite), AutoSizeEtx.dpf2(8), AutoSizeEtx.dp(1), ContextCompat.getColor(getContext(), R.color.windowBackgroundWhite)));
        contentLayout.addView(bottomLayout);

        space = new Space(context);
        contentLayout.addView(space, LayoutHelper.createLinear(0, 16));
        rootLayout.addView(contentLayout);
        // Starts the logo animation that saveQr pauses and resumes.
        logoImageView.playAnimation();
        fragmentView = rootLayout;
        return fragmentView;
    }

    /**
     * One row of the action card. The constructor inflates friend_cell, adds it to the given
     * parent, shows the divider and sets the right-arrow icon. The setters return this so calls
     * can be chained.
     */
    class ItemCell {

        ConstraintLayout cellRoot;

        ImageView icon, enter;
        TextView title, des;

        View divider;

        public ItemCell(ViewGroup root) {
            // Inflated with no parent, so the XML root's layout_ attributes are ignored and the
            // parent's default layout params apply.
            root.addView(cellRoot = (ConstraintLayout) LayoutInflater.from(root.getContext()).inflate(R.layout.friend_cell, null));
            icon = cellRoot.findViewById(R.id.cell_icon);
            title = cellRoot.findViewById(R.id.cell_title);
            des = cellRoot.findViewById(R.id.cell_des);
            enter = cellRoot.findViewById(R.id.cell_enter);
            divider = cellRoot.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
            enter.setImageResource(R.drawable.ic_arrow_right);
        }

        ItemCell hideDivider() {
            divider.setVisibility(View.GONE);
            return this;
        }

        /**
         * An empty or null title hides the title view instead of showing blank text.
         */
        ItemCell setTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                this.title.setVisibility(View.GONE);
                return this;
            }
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
            return this;
        }

        /**
         * An empty or null description hides that line, as every row except scan does.
         */
        ItemCell setDes(String des) {
            if (TextUtils.isEmpty(des)) {
                this.des.setVisibility(View.GONE);
                return this;
            }
            this.des.setVisibility(View.VISIBLE);
            this.des.setText(des);
            return this;
        }

        /**
         * Gives the drawable its own size as bounds; if the resource returns null, the icon is
         * cleared.
         */
        ItemCell setImage(@DrawableRes int drawableResId) {
            var drawable = ContextCompat.getDrawable(getContext(), drawableResId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            this.icon.setImageDrawable(drawable);
            return this;
        }

        /**
         * The whole row is clickable, not only the arrow.
         */
        ItemCell setEnterListener(View.OnClickListener onClickListener) {
            cellRoot.setOnClickListener(onClickListener);
            return this;
        }

    }

    /**
     * Only the open camera sheet's fragment uses activity results, so results are forwarded only
     * while the sheet exists.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (cameraSheet != null && cameraSheet.relateFragment != null) {
            cameraSheet.relateFragment.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    /**
     * Pauses the sheet's fragment too, but only when it is not already paused, so it never gets
     * two pauses in a row.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (cameraSheet != null && cameraSheet.relateFragment != null && !cameraSheet.relateFragment.isPaused()) {
            cameraSheet.relateFragment.onPause();
        }
    }

    /**
     * Handles the codes sent from this screen: 34 for the camera and WRITE_PERMISSION_REQUEST_CODE
     * for saving. It does nothing once the fragment is detached from its activity.
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        if (getParentActivity() == null) {
            return;
        }
        if (requestCode == 34) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // When camera access is refused, explains why and offers to open this app's system
                // settings page.
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setMessage(AndroidUtilities.replaceTags(LocaleController.getString("QRCodePermissionNoCameraWithHint", R.string.QRCodePermissionNoCameraWithHint)));
                builder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings), (dialog, which) -> {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:<name>" URI so the settings screen opens on this
                        // application.
                        Uri uri = Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName());
                        intent.setData(uri);
                        getParentActivity().startActivity(intent);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                });
                builder.setNegativeButton(LocaleController.getString("ContactsPermissionAlertNotNow", R.string.ContactsPermissionAlertNotNow), null);
                builder.setTopAnimation(R.raw.permission_request_camera, 72, false, Theme.getColor(Theme.key_dialogTopBackground));
                builder.show();
            }
        } else if (requestCode == WRITE_PERMISSION_REQUEST_CODE) {
            // Only a grant retries the save; on denial nothing is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQr();
            }
        }
    }

    /**
     * Mirrors onPause: resumes the sheet's fragment only when it is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraSheet != null && cameraSheet.relateFragment != null && cameraSheet.relateFragment.isPaused()) {
            cameraSheet.relateFragment.onResume();
        }
    }

}
