package org.telegram.messenger;

/**
 * Reading of the machine-readable zone of an identity document. Here only its result, which the
 * camera scanner hands to CameraScanActivityDelegate.didFindMrzInfo.
 */
public class MrzRecognizer {

    public static class Result {
        public static final int TYPE_PASSPORT = 1;
        public static final int TYPE_ID = 2;
        public static final int TYPE_DRIVER_LICENSE = 3;

        public int type;
        public String firstName;
        public String lastName;
        public String number;
        public String nationality;
        public String issuingCountry;
        public int gender;
        public int birthDay;
        public int birthMonth;
        public int birthYear;
        public int expiryDay;
        public int expiryMonth;
        public int expiryYear;
    }
}
