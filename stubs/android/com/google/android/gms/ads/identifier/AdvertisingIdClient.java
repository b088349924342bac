/*
 * Stand-in for Google Play services' advertising id client, as on a device without Play services:
 * asking for the id throws GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    /** Code Play services gives for "service missing". */
    private static final int SERVICE_MISSING = 1;

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /**
     * This Info has no isLimitAdTrackingEnabled, unlike the Play services one.
     */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
