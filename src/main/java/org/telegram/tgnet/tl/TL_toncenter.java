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

    /** A service that sells grams for money (an onramp): its id, the coins it sells, whether it takes fiat. */
    public static class onrampProviderInfo extends TLObject {
        public String id;
        public String name;
        public boolean supports_base_currencies;
        public java.util.ArrayList<String> crypto_currencies = new java.util.ArrayList<>();
    }

    public static class onrampProviders extends TLObject {
        public java.util.ArrayList<onrampProviderInfo> objects = new java.util.ArrayList<>();
    }

    public static class getOnrampProviders extends TLMethod<onrampProviders> {
    }

    /** Starts buying crypto_currency for address with base_currency at provider; answers the page to open. */
    public static class createOnrampSession extends TLMethod<onrampSession> {
        public String address;
        public String crypto_currency;
        public String base_currency;
        public String provider;
    }

    public static class onrampSession extends TLObject {
        public String url;
    }
}
