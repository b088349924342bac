/* Stand-in for Google Play services: thrown when the device has no Play services. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        // The code only goes into the message; Play services' class keeps it in errorCode.
        super("Google Play services not available (" + errorCode + ")");
    }
}
