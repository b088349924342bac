/* Stand-in for Google Play services: thrown when Play services could be repaired by the user. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * This takes only a message; Play services' class also carries a status code and a repair
     * Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
