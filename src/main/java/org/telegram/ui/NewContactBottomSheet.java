package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sheet to add a phone-book contact: first name, last name and phone. Done imports the phone
 * (contacts.importContacts) and keeps the answer like the phone-book sync does; when the phone
 * belongs to a user the chat with them opens, otherwise an invitation is offered.
 */
public class NewContactBottomSheet extends BottomSheet {

    private final BaseFragment parentFragment;
    private final EditTextBoldCursor firstNameField;
    private final EditTextBoldCursor lastNameField;
    private final EditTextBoldCursor phoneField;
    private boolean sending;

    public NewContactBottomSheet(BaseFragment parentFragment, Context context) {
        this(parentFragment, context, true, 0);
    }

    /**
     * @param needFocus whether the first field takes the keyboard when the sheet opens
     * @param focusField which field takes the focus (0 first name, 1 phone)
     */
    public NewContactBottomSheet(BaseFragment parentFragment, Context context, boolean needFocus, int focusField) {
        super(context, true);
        this.parentFragment = parentFragment;
        setTitle(LocaleController.getString(R.string.NewContact), true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(8), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
        firstNameField = addField(context, layout, LocaleController.getString(R.string.FirstName), InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameField = addField(context, layout, LocaleController.getString(R.string.LastName), InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        phoneField = addField(context, layout, LocaleController.getString("PhoneNumber", R.string.PhoneNumber), InputType.TYPE_CLASS_PHONE);
        TextView doneButton = new TextView(context);
        doneButton.setText(LocaleController.getString(R.string.Done));
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        doneButton.setTypeface(AndroidUtilities.bold());
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        doneButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor(Theme.key_featuredStickers_addButton)));
        doneButton.setOnClickListener(v -> save());
        layout.addView(doneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 20, 0, 0));
        setCustomView(layout);
        if (needFocus) {
            (focusField == 1 ? phoneField : firstNameField).requestFocus();
        }
    }

    private EditTextBoldCursor addField(Context context, LinearLayout layout, String hint, int inputType) {
        EditTextBoldCursor field = new EditTextBoldCursor(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType == InputType.TYPE_CLASS_PHONE ? inputType : InputType.TYPE_CLASS_TEXT | inputType);
        field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0, 8, 0, 0));
        return field;
    }

    /** Puts number in the phone field; when it is a name rather than a number it goes to the first name. */
    public void setInitialPhoneNumber(String number, boolean fromSearch) {
        if (number == null) {
            return;
        }
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.length() >= 3 || !fromSearch) {
            phoneField.setText(digits);
            phoneField.setSelection(phoneField.length());
        } else {
            firstNameField.setText(number);
        }
    }

    private void save() {
        String first = firstNameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();
        String phone = phoneField.getText().toString().replaceAll("[^0-9]", "");
        if (first.isEmpty()) {
            AndroidUtilities.shakeViewSpring(firstNameField);
            return;
        }
        if (phone.length() < 3) {
            AndroidUtilities.shakeViewSpring(phoneField);
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        int account = parentFragment.getCurrentAccount();
        ContactsController controller = ContactsController.getInstance(account);
        ContactsController.Contact contact = new ContactsController.Contact();
        contact.first_name = first;
        contact.last_name = last;
        contact.phones.add(phone);
        TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
        TLRPC.TL_inputPhoneContact input = new TLRPC.TL_inputPhoneContact();
        input.phone = phone;
        input.first_name = first;
        input.last_name = last;
        req.contacts.add(input);
        android.util.SparseArray<ContactsController.Contact> byClientId = new android.util.SparseArray<>();
        byClientId.put(0, contact);
        ArrayList<ContactsController.Contact> list = new ArrayList<>();
        list.add(contact);
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            ContactsController.processImportContactsResponse(controller, new HashMap<>(), byClientId, new boolean[1], new HashMap<>(), req, 0,
                    new HashMap<>(), true, new HashMap<>(), list, new HashMap<>(), response, error);
            AndroidUtilities.runOnUIThread(() -> {
                sending = false;
                if (error != null) {
                    AlertsCreator.processError(account, error, parentFragment, req);
                    return;
                }
                dismiss();
                TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) response;
                if (res.imported.isEmpty()) {
                    AlertsCreator.createContactInviteDialog(parentFragment, first, last, phone).show();
                } else {
                    parentFragment.presentFragment(ChatActivity.of(res.imported.get(0).user_id));
                }
            });
        });
    }
}
