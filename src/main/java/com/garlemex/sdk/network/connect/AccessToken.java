package com.garlemex.sdk.network.connect;

import android.text.TextUtils;

/**
 * Private helper POJO class holding an access token and its expiry date.
 *
 */
final class AccessToken {

	/* The access token */
	private String token;
	/* Expiry date (in milliseconds since 1970) specifying how long this token is valid */
	private long expiryTime;
	
	
	private AccessToken() {
		// Uses -1 as the expiry, which isValid() treats as invalid, so a token built this way is
		// never valid.
		this(null, -1);
	}
	
	public AccessToken(String token, long expiryTime) {
		this.token = token;
		this.expiryTime = expiryTime;
	}

	/**
	 * Constructs an access token with an explicit expiry date.
	 * 
	 * @param token The access token.
	 * @param expires The time in seconds before expiration.
	 */
	public AccessToken(String token, String expires) {
		this.token = token;
		if (!TextUtils.isEmpty(expires)){
			try {
				// Integer.parseInt rejects values beyond the int range; the NumberFormatException
				// then leaves expiryTime at its default 0, which isValid() reads as never
				// expiring.
				long deltaTime = Integer.parseInt(expires);
				if (deltaTime > 0) {
					// The "expires" field is expressed as a relative time (in seconds)
					// We store the absolute value of the expiry time so we can quickly know
					// whether the token is still valid
					this.expiryTime = System.currentTimeMillis() + deltaTime * 1000;
				} else if (deltaTime == 0) {
					// The token never expires
					this.expiryTime = 0;
				} else {
					// Got a negative value for expiry date -> this token will be considered 
					// as invalid
					this.expiryTime = -1;
				}
			} catch (NumberFormatException e) {
				// The expiry time is left unchanged
			}
		} 
	}

	public final String getToken() {
		return this.token;
	}
	
	public final long getExpiryTime() {
		return this.expiryTime;
	}
	
	/**
	 * Test if the access token is valid.
	 * 
	 * @return true if the access token is still available.
	 */
	public final boolean isValid() {
		// -1 marks an invalid token and 0 a token that never expires; any other value is an
		// absolute time in milliseconds since 1970.
		if(TextUtils.isEmpty(token) || expiryTime == -1) {
			return false;
		}
		if(expiryTime == 0) {
			return true;
		}
		// Expiry is exclusive: at exactly expiryTime the token is no longer valid.
		if(System.currentTimeMillis() < expiryTime) {
			return true;
		}
		return false;
	}
}
