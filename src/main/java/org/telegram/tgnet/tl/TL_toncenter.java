package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * TL types of the blockchain API that the messenger's servers proxy for the wallet: a request names
 * an API endpoint and its query string, and the answer carries the API's JSON text.
 */
public class TL_toncenter {

    public static class apiResponse extends TLObject {
        public TLRPC.TL_dataJSON response;
    }

    public static class performApiRequest extends TLMethod<apiResponse> {
        public String endpoint;
        public String query;
    }
}
