package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One account's contacts side: here the account's privacy rules, kept per rules type as the server
 * last reported them. loadPrivacySettings asks the server (account.getPrivacy) for every type not
 * yet known; setPrivacyRules stores rules that an account.setPrivacy answer carried. Each change is
 * announced with NotificationCenter.privacyRulesUpdated.
 */
public class ContactsController extends BaseController {

    public static final int PRIVACY_RULES_TYPE_LASTSEEN = 0;
    public static final int PRIVACY_RULES_TYPE_INVITE = 1;
    public static final int PRIVACY_RULES_TYPE_CALLS = 2;
    public static final int PRIVACY_RULES_TYPE_P2P = 3;
    public static final int PRIVACY_RULES_TYPE_PHOTO = 4;
    public static final int PRIVACY_RULES_TYPE_FORWARDS = 5;
    public static final int PRIVACY_RULES_TYPE_PHONE = 6;
    public static final int PRIVACY_RULES_TYPE_ADDED_BY_PHONE = 7;
    public static final int PRIVACY_RULES_TYPE_VOICE_MESSAGES = 8;
    public static final int PRIVACY_RULES_TYPE_COUNT = 9;

    /** Per rules type: 0 not loaded, 1 request on the way, 2 known. Touched on the UI thread only. */
    private final int[] loadingPrivacyInfo = new int[PRIVACY_RULES_TYPE_COUNT];
    @SuppressWarnings("unchecked")
    private final ArrayList<TLRPC.PrivacyRule>[] privacyRules = new ArrayList[PRIVACY_RULES_TYPE_COUNT];
    private TLRPC.GlobalPrivacySettings globalPrivacySettings;
    private boolean loadingGlobalSettings;

    private static final ContactsController[] Instance = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    public static ContactsController getInstance(int num) {
        ContactsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    public ContactsController(int instance) {
        super(instance);
    }

    /** The server key for a rules type (an unknown type falls back to added-by-phone). */
    public static TLRPC.InputPrivacyKey getInputPrivacyKey(int type) {
        switch (type) {
            case PRIVACY_RULES_TYPE_LASTSEEN:
                return new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
            case PRIVACY_RULES_TYPE_INVITE:
                return new TLRPC.TL_inputPrivacyKeyChatInvite();
            case PRIVACY_RULES_TYPE_CALLS:
                return new TLRPC.TL_inputPrivacyKeyPhoneCall();
            case PRIVACY_RULES_TYPE_P2P:
                return new TLRPC.TL_inputPrivacyKeyPhoneP2P();
            case PRIVACY_RULES_TYPE_PHOTO:
                return new TLRPC.TL_inputPrivacyKeyProfilePhoto();
            case PRIVACY_RULES_TYPE_FORWARDS:
                return new TLRPC.TL_inputPrivacyKeyForwards();
            case PRIVACY_RULES_TYPE_PHONE:
                return new TLRPC.TL_inputPrivacyKeyPhoneNumber();
            case PRIVACY_RULES_TYPE_VOICE_MESSAGES:
                return new TLRPC.TL_inputPrivacyKeyVoiceMessages();
            case PRIVACY_RULES_TYPE_ADDED_BY_PHONE:
            default:
                return new TLRPC.TL_inputPrivacyKeyAddedByPhone();
        }
    }

    /**
     * Asks the server for the rules of every type that is neither known nor being asked for, and
     * for the global privacy settings. A failed request leaves its part unknown, so a later call
     * asks again.
     */
    public void loadPrivacySettings() {
        loadGlobalPrivacySetting();
        for (int a = 0; a < PRIVACY_RULES_TYPE_COUNT; a++) {
            if (loadingPrivacyInfo[a] != 0) {
                continue;
            }
            loadingPrivacyInfo[a] = 1;
            final int num = a;
            TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
            req.key = getInputPrivacyKey(num);
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error == null && response instanceof TLRPC.TL_account_privacyRules) {
                    TLRPC.TL_account_privacyRules rules = (TLRPC.TL_account_privacyRules) response;
                    getMessagesController().putUsers(rules.users, false);
                    getMessagesController().putChats(rules.chats, false);
                    privacyRules[num] = rules.rules;
                    loadingPrivacyInfo[num] = 2;
                } else {
                    loadingPrivacyInfo[num] = 0;
                }
                getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
            }));
        }
    }

    /** True while the rules of this type are not known yet (never loaded, on the way, or failed). */
    public boolean getLoadingPrivacyInfo(int type) {
        return loadingPrivacyInfo[type] != 2;
    }

    /** The last known rules of this type, or null before they are known. */
    public ArrayList<TLRPC.PrivacyRule> getPrivacyRules(int type) {
        return privacyRules[type];
    }

    /** Keeps rules the server returned for this type (for example in an account.setPrivacy answer). */
    public void setPrivacyRules(ArrayList<TLRPC.PrivacyRule> rules, int type) {
        privacyRules[type] = rules;
        loadingPrivacyInfo[type] = 2;
        getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
    }

    // ---- contacts list and import ----

    /** A phone-book contact: its names and phones, and the user it matched once imported. */
    public static class Contact {
        public int contact_id;
        public String key;
        public String provider;
        public boolean isGoodProvider;
        public ArrayList<String> phones = new ArrayList<>();
        public ArrayList<String> phoneTypes = new ArrayList<>();
        public ArrayList<String> shortPhones = new ArrayList<>();
        public ArrayList<Integer> phoneDeleted = new ArrayList<>();
        public String first_name;
        public String last_name;
        public boolean namesFilled;
        /** How many other users have this contact's phone in their phone books; 0 until known. */
        public int imported;
        public TLRPC.User user;
    }

    public boolean contactsLoaded;
    private boolean loadingContacts;
    public final ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();
    public final java.util.concurrent.ConcurrentHashMap<Long, TLRPC.TL_contact> contactsDict = new java.util.concurrent.ConcurrentHashMap<>(20, 1.0f, 2);
    public HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = new HashMap<>();
    public ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();
    public HashMap<String, ArrayList<TLRPC.TL_contact>> usersMutualSectionsDict = new HashMap<>();
    public ArrayList<String> sortedUsersMutualSectionsArray = new ArrayList<>();
    /** Phone-book contacts by key, as last read or imported. */
    public final HashMap<String, Contact> contactsBook = new HashMap<>();

    /** "First Last" without empty parts, cut to 30 characters per part. */
    public static String formatName(String firstName, String lastName) {
        return formatName(firstName, lastName, 0);
    }

    public static String formatName(String firstName, String lastName, int maxLength) {
        firstName = firstName == null ? "" : firstName.trim();
        lastName = lastName == null ? "" : lastName.trim();
        if (maxLength > 0) {
            if (firstName.length() > maxLength) {
                firstName = firstName.substring(0, maxLength);
            }
            if (lastName.length() > maxLength) {
                lastName = lastName.substring(0, maxLength);
            }
        }
        StringBuilder result = new StringBuilder(firstName.length() + lastName.length() + 1);
        result.append(firstName);
        if (lastName.length() != 0) {
            if (result.length() != 0) {
                result.append(' ');
            }
            result.append(lastName);
        }
        return result.toString();
    }

    public static boolean hasContactsPermission() {
        return ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsWritePermission() {
        return ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public boolean isContact(long userId) {
        return contactsDict.get(userId) != null;
    }

    /** Asks the server for the contact list (contacts.getContacts) and keeps it; posts contactsDidLoad. */
    public void loadContacts(boolean fromCache, long hash) {
        if (loadingContacts) {
            return;
        }
        loadingContacts = true;
        TLRPC.TL_contacts_getContacts req = new TLRPC.TL_contacts_getContacts();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingContacts = false;
            if (error == null && response instanceof TLRPC.contacts_Contacts) {
                TLRPC.contacts_Contacts res = (TLRPC.contacts_Contacts) response;
                getMessagesController().putUsers(res.users, false);
                contacts.clear();
                contactsDict.clear();
                for (TLRPC.TL_contact contact : res.contacts) {
                    putContact(contact);
                }
                contactsLoaded = true;
                buildContactsSectionsArrays(true);
                getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
            }
        }));
    }

    private void putContact(TLRPC.TL_contact contact) {
        if (contactsDict.get(contact.user_id) != null) {
            return;
        }
        contacts.add(contact);
        contactsDict.put(contact.user_id, contact);
    }

    /**
     * Sorts the contacts by name and groups them under their first letter ("#" for names that do
     * not start with a letter), for all contacts and for mutual ones.
     */
    public void buildContactsSectionsArrays(boolean sort) {
        if (sort) {
            java.util.Collections.sort(contacts, (a, b) -> {
                String nameA = UserObject.getFirstName(getMessagesController().getUser(a.user_id));
                String nameB = UserObject.getFirstName(getMessagesController().getUser(b.user_id));
                return nameA.compareToIgnoreCase(nameB);
            });
        }
        HashMap<String, ArrayList<TLRPC.TL_contact>> sections = new HashMap<>();
        ArrayList<String> sortedSections = new ArrayList<>();
        HashMap<String, ArrayList<TLRPC.TL_contact>> mutualSections = new HashMap<>();
        ArrayList<String> sortedMutualSections = new ArrayList<>();
        for (TLRPC.TL_contact contact : contacts) {
            TLRPC.User user = getMessagesController().getUser(contact.user_id);
            if (user == null) {
                continue;
            }
            String name = formatName(user.first_name, user.last_name);
            String key = name.length() > 0 ? name.substring(0, 1).toUpperCase() : "#";
            if (!Character.isLetter(key.charAt(0))) {
                key = "#";
            }
            ArrayList<TLRPC.TL_contact> list = sections.get(key);
            if (list == null) {
                sections.put(key, list = new ArrayList<>());
                sortedSections.add(key);
            }
            list.add(contact);
            if (contact.mutual || user.mutual_contact) {
                ArrayList<TLRPC.TL_contact> mutual = mutualSections.get(key);
                if (mutual == null) {
                    mutualSections.put(key, mutual = new ArrayList<>());
                    sortedMutualSections.add(key);
                }
                mutual.add(contact);
            }
        }
        java.util.Comparator<String> sectionOrder = (a, b) -> {
            if (a.equals("#")) {
                return b.equals("#") ? 0 : 1;
            } else if (b.equals("#")) {
                return -1;
            }
            return a.compareTo(b);
        };
        java.util.Collections.sort(sortedSections, sectionOrder);
        java.util.Collections.sort(sortedMutualSections, sectionOrder);
        usersSectionsDict = sections;
        sortedUsersSectionsArray = sortedSections;
        usersMutualSectionsDict = mutualSections;
        sortedUsersMutualSectionsArray = sortedMutualSections;
    }

    /** Reads the device's phone book: one Contact per raw contact, keyed by its contact id. */
    public HashMap<String, Contact> readContactsFromPhoneBook() {
        HashMap<String, Contact> result = new HashMap<>();
        if (!hasContactsPermission()) {
            return result;
        }
        android.content.ContentResolver cr = ApplicationLoader.applicationContext.getContentResolver();
        String[] projection = {
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        try (android.database.Cursor cursor = cr.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (android.text.TextUtils.isEmpty(number)) {
                    continue;
                }
                String key = String.valueOf(cursor.getInt(0));
                Contact contact = result.get(key);
                if (contact == null) {
                    contact = new Contact();
                    contact.contact_id = cursor.getInt(0);
                    contact.key = key;
                    String name = cursor.getString(2);
                    contact.first_name = name == null ? "" : name;
                    contact.last_name = "";
                    contact.namesFilled = true;
                    result.put(key, contact);
                }
                String phone = number.replaceAll("[^0-9+]", "");
                contact.phones.add(phone);
                contact.shortPhones.add(phone.length() > 7 ? phone.substring(phone.length() - 7) : phone);
                contact.phoneDeleted.add(0);
                contact.phoneTypes.add("");
            }
        } catch (Throwable e) {
            FileLog.e(e);
        }
        return result;
    }

    /** Reads the phone book again and imports every contact in it. */
    public void forceImportContacts() {
        HashMap<String, Contact> book = readContactsFromPhoneBook();
        importContacts(new ArrayList<>(book.values()), true);
    }

    /**
     * Sends the phones of the given contacts to the server (contacts.importContacts, one
     * TL_inputPhoneContact per phone, client_id = position). Matched users become contacts;
     * contactsImported and contactsDidLoad are posted when the answer is kept.
     */
    public void importContacts(ArrayList<Contact> toImport, boolean notify) {
        HashMap<String, Contact> contactsMap = new HashMap<>();
        android.util.SparseArray<Contact> contactsArray = new android.util.SparseArray<>();
        HashMap<String, Contact> phonesMap = new HashMap<>();
        TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
        for (Contact contact : toImport) {
            if (contact.key != null) {
                contactsMap.put(contact.key, contact);
            }
            for (String phone : contact.phones) {
                TLRPC.TL_inputPhoneContact input = new TLRPC.TL_inputPhoneContact();
                input.client_id = req.contacts.size();
                input.phone = phone;
                input.first_name = contact.first_name;
                input.last_name = contact.last_name;
                contactsArray.put((int) input.client_id, contact);
                phonesMap.put(phone, contact);
                req.contacts.add(input);
            }
        }
        if (req.contacts.isEmpty()) {
            return;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new ImportContactsCallback(this, contactsMap, contactsArray, new boolean[1], phonesMap, req, 0,
                new HashMap<Long, Long>(), notify, new HashMap<Long, Contact>(), toImport, contactsBook));
    }

    /**
     * Keeps an import answer: each imported phone's contact gets its user, the user becomes a
     * contact. importedMap gets client id to user id, idsMap user id to contact, cacheMap the
     * contacts by key; resultFlags[0] tells whether any phone matched.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void processImportContactsResponse(ContactsController controller, HashMap contactsMap, android.util.SparseArray contactsArray, boolean[] resultFlags, HashMap phonesMap,
                                                     TLRPC.TL_contacts_importContacts request, int batchIndex, HashMap importedMap, boolean notify, HashMap idsMap, ArrayList contactsList, HashMap cacheMap,
                                                     org.telegram.tgnet.TLObject response, TLRPC.TL_error error) {
        if (error != null || !(response instanceof TLRPC.TL_contacts_importedContacts)) {
            FileLog.e("import contacts failed: " + (error == null ? "no answer" : error.text));
            return;
        }
        TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) response;
        AndroidUtilities.runOnUIThread(() -> {
            controller.getMessagesController().putUsers(res.users, false);
            for (TLRPC.TL_importedContact imported : res.imported) {
                importedMap.put(imported.client_id, imported.user_id);
                resultFlags[0] = true;
                Contact contact = (Contact) contactsArray.get((int) imported.client_id);
                if (contact != null) {
                    contact.user = controller.getMessagesController().getUser(imported.user_id);
                    idsMap.put(imported.user_id, contact);
                    if (contact.key != null) {
                        cacheMap.put(contact.key, contact);
                    }
                }
                TLRPC.TL_contact tlContact = new TLRPC.TL_contact();
                tlContact.user_id = imported.user_id;
                TLRPC.User user = controller.getMessagesController().getUser(imported.user_id);
                tlContact.mutual = user != null && user.mutual_contact;
                controller.putContact(tlContact);
            }
            controller.buildContactsSectionsArrays(true);
            controller.keepPhoneBookContacts(contactsList);
            if (notify) {
                controller.getNotificationCenter().postNotificationName(NotificationCenter.contactsImported);
            }
            controller.getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
        });
    }

    /** The text of an invitation to join, with the app's link. */
    public String getInviteText(int contacts) {
        String link = "https://t.me";
        return contacts <= 1
                ? LocaleController.formatString("InviteText2", R.string.InviteText2, link)
                : LocaleController.formatPluralString("InviteTextNum", contacts, link);
    }

    /** Asks the server for the global privacy settings unless they are known or on the way. */
    public void loadGlobalPrivacySetting() {
        if (globalPrivacySettings != null || loadingGlobalSettings) {
            return;
        }
        loadingGlobalSettings = true;
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TL_account.getGlobalPrivacySettings(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingGlobalSettings = false;
            if (response instanceof TLRPC.GlobalPrivacySettings) {
                globalPrivacySettings = (TLRPC.GlobalPrivacySettings) response;
                getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
            }
        }));
    }

    /** The account's global privacy settings as last known, or null before they are known. */
    public TLRPC.GlobalPrivacySettings getGlobalPrivacySettings() {
        return globalPrivacySettings;
    }

    /** The user's first and last name as one line. */
    public static String formatName(org.telegram.tgnet.TLRPC.User user) {
        return user == null ? "" : formatName(user.first_name, user.last_name);
    }

    /**
     * Imports the phone book's contacts that are not in contactsBook yet (keyed by their phone-book
     * key), so switching contact sync on sends only what was added since the last import.
     */
    public void importNewAddContacts() {
        HashMap<String, Contact> book = readContactsFromPhoneBook();
        ArrayList<Contact> added = new ArrayList<>();
        for (Contact contact : book.values()) {
            if (!contactsBook.containsKey(contact.key)) {
                added.add(contact);
            }
        }
        importContacts(added, true);
    }

    /**
     * Keeps the app's account in the system's accounts (type: the package name) in step with the
     * logged-in users: adds this account's user when missing and removes accounts of users no
     * slot is logged in with any more. Without an authenticator for the type the system refuses,
     * which is only logged.
     */
    public void checkAppAccount() {
        android.content.Context context = ApplicationLoader.applicationContext;
        String type = context.getPackageName();
        try {
            android.accounts.AccountManager am = android.accounts.AccountManager.get(context);
            java.util.HashSet<String> loggedIn = new java.util.HashSet<>();
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (UserConfig.getInstance(a).isClientActivated()) {
                    loggedIn.add(String.valueOf(UserConfig.getInstance(a).getClientUserId()));
                }
            }
            boolean found = false;
            String own = getUserConfig().isClientActivated() ? String.valueOf(getUserConfig().getClientUserId()) : null;
            for (android.accounts.Account account : am.getAccountsByType(type)) {
                if (!loggedIn.contains(account.name)) {
                    am.removeAccountExplicitly(account);
                } else if (account.name.equals(own)) {
                    found = true;
                }
            }
            if (own != null && !found) {
                am.addAccountExplicitly(new android.accounts.Account(own, type), "", null);
            }
        } catch (Exception e) {
            FileLog.e("checkAppAccount: " + e);
        }
    }

    /**
     * Deletes every contact on the server (contacts.deleteContacts) and here, then posts
     * contactsDidLoad and runs onDone on the UI thread (also when the request failed, with the
     * contacts left as they were).
     */
    public void deleteAllContacts(Runnable onDone) {
        TLRPC.TL_contacts_deleteContacts req = new TLRPC.TL_contacts_deleteContacts();
        for (TLRPC.TL_contact contact : new ArrayList<>(contacts)) {
            TLRPC.User user = getMessagesController().getUser(contact.user_id);
            if (user != null) {
                req.id.add(getMessagesController().getInputUser(user));
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                for (TLRPC.TL_contact contact : contacts) {
                    TLRPC.User user = getMessagesController().getUser(contact.user_id);
                    if (user != null) {
                        user.contact = false;
                        user.mutual_contact = false;
                    }
                }
                contacts.clear();
                contactsDict.clear();
                buildContactsSectionsArrays(true);
                getNotificationCenter().postNotificationName(NotificationCenter.contactsDidLoad);
            }
            if (onDone != null) {
                onDone.run();
            }
        }));
    }

    /** The phone-book entries of the last import that no user on the app matched (to be invited). */
    public final ArrayList<Contact> phoneBookContacts = new ArrayList<>();

    /** Keeps, from an imported list, the contacts that got no user, once each and in list order. */
    @SuppressWarnings("rawtypes")
    void keepPhoneBookContacts(ArrayList imported) {
        for (Object item : imported) {
            Contact contact = (Contact) item;
            int index = indexOfPhoneBookContact(contact);
            if (contact.user == null && !contact.phones.isEmpty() && index < 0) {
                phoneBookContacts.add(contact);
            } else if (contact.user != null && index >= 0) {
                phoneBookContacts.remove(index);
            }
        }
    }

    private int indexOfPhoneBookContact(Contact contact) {
        for (int i = 0; i < phoneBookContacts.size(); i++) {
            Contact kept = phoneBookContacts.get(i);
            if (kept == contact || contact.key != null && contact.key.equals(kept.key)) {
                return i;
            }
        }
        return -1;
    }
}
