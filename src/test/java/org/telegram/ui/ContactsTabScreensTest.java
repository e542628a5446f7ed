package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import app.tabs.TabTitle;
import app.ui.SkinTabFlowLayout;
import indicator.FlowTabConfig;
import tabadapter.TabAdapter;

/**
 * The screens the contacts tab opens: contact search, new group, the QR scanner's hand-over of a
 * code, the call log's lines and the tab strip over the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabScreensTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static LaunchActivity start() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.loadContacts(false, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> contacts.contactsLoaded && contacts.contacts.size() >= 2));
        return activity;
    }

    @Test
    public void searchFindsContactsByNamePrefixAndOthersByExactUsername() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = start();
        SearchAdapter adapter = new SearchAdapter(null, activity, null, null, true, false, false, true, true, true, 0, null);

        adapter.searchDialogs("lind");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !adapter.searchInProgress()));
        assertEquals(1, adapter.getItemCount());
        assertEquals(1002L, ((TLRPC.User) adapter.getItem(0)).id);
        assertFalse(adapter.isGlobalSearch(0));

        // Dara is no contact: her name finds nothing; the bot's exact username finds it on the server
        adapter.searchDialogs("dara");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !adapter.searchInProgress()));
        assertEquals(0, adapter.getItemCount());
        adapter.searchDialogs("helper_bot");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> adapter.getItemCount() == 2));
        assertEquals("section", adapter.getItem(0));
        assertEquals(1005L, ((TLRPC.User) adapter.getItem(1)).id);
        assertTrue(adapter.isGlobalSearch(1));

        // a number is offered as a new contact
        adapter.searchDialogs("+1 555 0009");
        assertEquals("+1 555 0009", adapter.getItem(adapter.getItemCount() - 1));
        adapter.searchDialogs(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void scannerHandsOverOnlyApprovedCodes() {
        ArrayList<String> delivered = new ArrayList<>();
        CameraScanActivity.CameraScanActivityDelegate.ParamRunnable[] pending = new CameraScanActivity.CameraScanActivityDelegate.ParamRunnable[1];
        CameraScanActivity.CameraScanActivityDelegate delegate = new CameraScanActivity.CameraScanActivityDelegate() {
            @Override
            public void didFindQr(String text) {
                delivered.add(text);
            }

            @Override
            public boolean processQrWithParam(BaseFragment fragment, String text, boolean show, ParamRunnable onResult) {
                pending[0] = onResult;
                return true;
            }
        };
        CameraScanActivity scanner = new CameraScanActivity(null, CameraScanActivity.TYPE_QR_ADD_FRIEND, delegate);
        scanner.onCodeFound("https://t.me/bea");
        assertTrue(delivered.isEmpty());
        pending[0].run(false);
        assertTrue(delivered.isEmpty());
        scanner.onCodeFound("https://t.me/chenwei");
        pending[0].run(true);
        assertEquals(Arrays.asList("https://t.me/chenwei"), delivered);

        // a plain delegate gets the code at once
        ArrayList<String> plain = new ArrayList<>();
        new CameraScanActivity(null, CameraScanActivity.TYPE_QR, new CameraScanActivity.CameraScanActivityDelegate() {
            @Override
            public void didFindQr(String text) {
                plain.add(text);
            }
        }).onCodeFound("hello");
        assertEquals(Arrays.asList("hello"), plain);
    }

    @Test
    public void scannerReadsQrFromPreviewFrame() throws Exception {
        int size = 200;
        BitMatrix matrix = new QRCodeWriter().encode("https://t.me/bea", BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        CameraScanActivity scanner = new CameraScanActivity(null, CameraScanActivity.TYPE_QR, null);
        assertEquals("https://t.me/bea", scanner.decode(nv21, size, size));
        assertEquals(null, scanner.decode(new byte[size * size * 3 / 2], size, size));
    }

    @Test
    public void addFriendPageShowsTheScannedLinkAsDone() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AddFriendActivity page = new AddFriendActivity();
        activity.getActionBarLayout().presentFragment(page);
        SettingsScreensTestUtil.idle();
        // the page's view is a scroll view (one child only): the bulletin goes to the activity's frame
        new CameraScanActivity(page, CameraScanActivity.TYPE_QR_ADD_FRIEND, new AddFriendActivity.QrCameraDelegateImp(page)).onCodeFound("https://t.me/chenwei");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(activity.findViewById(android.R.id.content), "Scanned.") != null));
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void addFriendCardDrawsNoCodeWithoutAUsernameOrAPublicPhone() {
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        self.first_name = "Alex";
        self.phone = "15550001001";
        org.telegram.messenger.UserConfig.getInstance(0).setCurrentUser(self);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        org.telegram.messenger.UserConfig.getInstance(0).getCurrentUser().username = null;
        ContactsController.getInstance(0).setPrivacyRules(new ArrayList<>(Arrays.asList(new TLRPC.TL_privacyValueDisallowAll())), ContactsController.PRIVACY_RULES_TYPE_PHONE);
        ContactsController.getInstance(0).setPrivacyRules(new ArrayList<>(Arrays.asList(new TLRPC.TL_privacyValueAllowContacts())), ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE);
        AddFriendActivity page = new AddFriendActivity();
        activity.getActionBarLayout().presentFragment(page);
        SettingsScreensTestUtil.idle();
        QrActivity.QrView qr = SettingsScreensTestUtil.find(page.getFragmentView(), QrActivity.QrView.class);
        assertEquals(null, qr.encode(200));
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void scanFromTheTabsAddMenuOpensTheScannerOnceTheCameraIsAllowed() throws Exception {
        backend.server.BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        com.lanmerex.main.HomeFragment home = (com.lanmerex.main.HomeFragment) activity.getLastFragment();
        home.getTabLayout().getTabAt(1).select(); // the contacts tab
        SettingsScreensTestUtil.idle();
        BaseFragment tab = home.getNavigationLayout().getLastFragment();
        tab.getActionBar().actionBarMenuOnItemClick.onItemClick(7); // the add menu's Scan
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, request.requestedPermissions[0]);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        SettingsScreensTestUtil.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof org.telegram.ui.ActionBar.BottomSheet);
        ShadowDialog.getLatestDialog().dismiss();
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.idle();
    }

    @Test
    public void callLogLinesTellDirectionAndLength() {
        TLRPC.TL_messageService out = new TLRPC.TL_messageService();
        out.out = true;
        TLRPC.TL_messageActionPhoneCall call = new TLRPC.TL_messageActionPhoneCall();
        call.duration = 125;
        out.action = call;
        assertTrue(CallLogActivity.describe(out).startsWith("Outgoing call"));
        assertTrue(CallLogActivity.describe(out).endsWith("(2:05)"));
        TLRPC.TL_messageService missed = new TLRPC.TL_messageService();
        TLRPC.TL_messageActionPhoneCall none = new TLRPC.TL_messageActionPhoneCall();
        none.reason = new TLRPC.TL_phoneCallDiscardReasonMissed();
        missed.action = none;
        assertTrue(CallLogActivity.describe(missed).startsWith("Missed call"));
        assertFalse(CallLogActivity.describe(missed).contains("("));
    }

    @Test
    public void tabStripFollowsAndDrivesThePager() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        SkinTabFlowLayout strip = new SkinTabFlowLayout(activity);
        ArrayList<TabTitle> titles = new ArrayList<>(Arrays.asList(new TabTitle(0, "Contacts", true), new TabTitle(1, "Labels", true)));
        strip.setup(new FlowTabConfig.Builder().setTextColor(Color.BLACK).setHintTextColor(Color.GRAY).setViewPager(pager).setTitleViewId(R.id.contact_title),
                new TabAdapter(R.layout.view_contact_name, new ArrayList<>(titles)) {
                    @Override
                    public void bindView(View holder, Object item, int position) {
                        ((TextView) holder).setText(((TabTitle) item).getName());
                    }
                });
        FrameLayout root = new FrameLayout(activity);
        root.addView(strip);
        root.addView(pager, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        SettingsScreensTestUtil.idle();
        assertEquals(2, strip.getChildCount());
        assertEquals("Labels", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        strip.getChildAt(1).performClick();
        SettingsScreensTestUtil.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLACK, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        pager.setCurrentItem(0, false);
        SettingsScreensTestUtil.idle();
        assertEquals(0, strip.getSelectedIndex());
        strip.setColor(Color.RED, Color.BLUE, Color.GREEN);
        assertEquals(Color.RED, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
    }
}
