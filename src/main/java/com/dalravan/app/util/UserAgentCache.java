/*
 * Process-wide holder for the User-Agent string that AuthRequest builds once and reuses.
 */
package com.dalravan.app.util;

public class UserAgentCache {
    public static String userAgent = null;
}
