package com.garlemex.sdk.model;

import java.util.ArrayList;

/**
 * One page of a list the API answers in pages.
 * 
 * @param <T>
 *            The type of the items.
 */
public class PaginatedList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/** The URL of the next page, null on the last page. */
	private final String nextUrl;

	/**
	 * Starts empty; the parser adds the items after reading next.
	 */
	public PaginatedList(final String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public final String getNextUrl() {
		return this.nextUrl;
	}
}
