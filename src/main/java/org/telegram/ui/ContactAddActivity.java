/*
 * Adds a user to the contacts, or renames a contact: first and last name (the user's current
 * names to start with) and, when adding (addContact), whether they may see the own phone number
 * (select_exception, on unless the caller says otherwise). Done sends contacts.addContact and
 * loads the contact list again.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

public class ContactAddActivity extends BaseFragment {

    private long userId;
    private boolean addContact;
    private boolean shareMyPhone = true;
    private LinearLayout layout;
    private TextView nameView;
    private TextView infoView;
    private EditTextBoldCursor firstNameField;
    private EditTextBoldCursor lastNameField;
    private TextCheckCell shareCell;
    private TextView doneButton;

    public ContactAddActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        userId = arguments.getLong("user_id", 0);
        addContact = arguments.getBoolean("addContact", false);
        shareMyPhone = arguments.getBoolean("select_exception", true);
        return getMessagesController().getUser(userId) != null;
    }

    @Override
    public View createView(Context context) {
        TLRPC.User user = getMessagesController().getUser(userId);
        CodeFieldLayout.setUpActionBar(this, actionBar,
                LocaleController.getString(addContact ? R.string.NewContact : R.string.EditContact));
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20), AndroidUtilities.dp(20));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        nameView.setTypeface(AndroidUtilities.bold());
        nameView.setText(ContactsController.formatName(user.first_name, user.last_name));
        layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        infoView.setText(user.phone != null && !user.phone.isEmpty() ? "+" + user.phone : LocaleController.getString(R.string.MobileHidden));
        layout.addView(infoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 4, 0, 16));

        firstNameField = addField(context, LocaleController.getString(R.string.FirstName), user.first_name);
        lastNameField = addField(context, LocaleController.getString(R.string.LastName), user.last_name);

        if (addContact) {
            shareCell = new TextCheckCell(context);
            shareCell.setTextAndCheck(LocaleController.getString(R.string.SharePhoneNumberWith), shareMyPhone, false);
            shareCell.setOnClickListener(v -> {
                shareMyPhone = !shareMyPhone;
                shareCell.setChecked(shareMyPhone);
            });
            layout.addView(shareCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 0));
        }

        doneButton = new TextView(context);
        doneButton.setText(LocaleController.getString(R.string.Done));
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        doneButton.setTypeface(AndroidUtilities.bold());
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setOnClickListener(v -> save());
        layout.addView(doneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 24, 0, 0));
        onThemeColorSet(this);
        return fragmentView = layout;
    }

    private EditTextBoldCursor addField(Context context, String hint, String text) {
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        field.setHint(hint);
        field.setText(text == null ? "" : text);
        layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 8, 0, 0));
        return field;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ContactAddThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** Paints the screen in the current theme's colours (at creation and after a theme change). */
    public static void onThemeColorSet(ContactAddActivity activity) {
        if (activity.layout == null) {
            return;
        }
        activity.layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        activity.nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        activity.infoView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        for (EditTextBoldCursor field : new EditTextBoldCursor[]{activity.firstNameField, activity.lastNameField}) {
            field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        }
        activity.doneButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        activity.doneButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8),
                Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButton) & 0xddffffff));
    }

    private void save() {
        String firstName = firstNameField.getText().toString().trim();
        if (firstName.isEmpty()) {
            AndroidUtilities.shakeViewSpring(firstNameField);
            return;
        }
        TLRPC.User user = getMessagesController().getUser(userId);
        TLRPC.TL_contacts_addContact req = new TLRPC.TL_contacts_addContact();
        req.id = getMessagesController().getInputUser(user);
        req.first_name = firstName;
        req.last_name = lastNameField.getText().toString().trim();
        req.phone = user.phone != null ? user.phone : "";
        req.add_phone_privacy_exception = addContact && shareMyPhone;
        doneButton.setEnabled(false);
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            doneButton.setEnabled(true);
            if (error == null && response instanceof TLRPC.Updates) {
                getMessagesController().putUsers(((TLRPC.Updates) response).users, false);
                getContactsController().loadContacts(false, 0);
                if (req.add_phone_privacy_exception) {
                    getContactsController().loadPrivacySettings();
                }
                finishFragment();
            } else if (error != null && getParentActivity() != null) {
                BulletinFactory.of(this).createErrorBulletin(error.text).show();
            }
        }));
    }
}
