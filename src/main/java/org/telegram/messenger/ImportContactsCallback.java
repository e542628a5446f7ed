/*
 * Carries the context of one contacts-import request until the server answers. The constructor
 * captures the controller, the request and its batch index, a notify flag, several maps, a
 * SparseArray and a list. run forwards all of them, plus the response and error, to
 * ContactsController.processImportContactsResponse. Every field is final and set once. The
 * collections are stored as references, not copies, so the processing step works on the same
 * objects the caller passed in.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class ImportContactsCallback implements RequestDelegate {
    public final ContactsController controller;
    public final HashMap contactsMap;
    public final SparseArray contactsArray;
    /**
     * Being an array, its elements can still be changed after construction even though the field
     * itself is final.
     */
    public final boolean[] resultFlags;
    public final HashMap phonesMap;
    public final TLRPC.TL_contacts_importContacts request;
    public final int batchIndex;
    public final HashMap importedMap;
    public final boolean notify;
    public final HashMap idsMap;
    public final ArrayList contactsList;
    public final HashMap cacheMap;

    public ImportContactsCallback(ContactsController controller, HashMap contactsMap, SparseArray contactsArray, boolean[] resultFlags, HashMap phonesMap, TLRPC.TL_contacts_importContacts request, int batchIndex, HashMap importedMap, boolean notify, HashMap idsMap, ArrayList contactsList, HashMap cacheMap) {
        this.controller = controller;
        this.contactsMap = contactsMap;
        this.contactsArray = contactsArray;
        this.resultFlags = resultFlags;
        this.phonesMap = phonesMap;
        this.request = request;
        this.batchIndex = batchIndex;
        this.importedMap = importedMap;
        this.notify = notify;
        this.idsMap = idsMap;
        this.contactsList = contactsList;
        this.cacheMap = cacheMap;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Response and error are both forwarded as received, and this class does not check which
        // one is set, leaving that to the processing step.
        ContactsController.processImportContactsResponse(this.controller, this.contactsMap, this.contactsArray, this.resultFlags, this.phonesMap, this.request, this.batchIndex, this.importedMap, this.notify, this.idsMap, this.contactsList, this.cacheMap, response, error);
    }
}
