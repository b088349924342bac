package com.garlemex.sdk;

/**
 * A login dialog, as {@link AuthDialogFactory} makes it.
 */
public interface AuthDialog {

	/**
	 * Shows the dialog; the result goes to the listener it was made with.
	 */
	void show();
}
