package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the answer of a request, parsed into the SDK's models: a list (<code>data</code>, with
 * <code>next</code> when more pages follow) becomes a {@link PaginatedList}, an object its model
 * by its <code>type</code>.
 */
public abstract class JsonRequestListener {

	/**
	 * Called with the raw answer of the request; parses it and hands it on.
	 * 
	 * @param response
	 *            The body of the answer.
	 * @param requestId
	 *            The id of the request.
	 */
	public void onRequestResult(final String response, final Object requestId) {
		final Object result;
		try {
			// Any JSONException, an unknown type included, goes to onUnparsedResult with the raw
			// body. onResult only ever gets a parsed model or list.
			result = parse(new JSONObject(response));
		} catch (JSONException e) {
			onUnparsedResult(response, requestId);
			return;
		}
		onResult(result, requestId);
	}

	private static Object parse(final JSONObject json) throws JSONException {
		// A list is known by its data key before any type is read. Items follow the same rules, so
		// an item holding data becomes a nested PaginatedList.
		if (json.has("data")) {
			final PaginatedList<Object> list = new PaginatedList<Object>(
					json.isNull("next") ? null : json.getString("next"));
			final JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				list.add(parse(data.getJSONObject(i)));
			}
			return list;
		}
		final String type = json.getString("type");
		if ("track".equals(type)) {
			return new Track(json);
		} else if ("episode".equals(type)) {
			return new Episode(json);
		}
		// One item of unknown type fails the whole answer, not just that item.
		throw new JSONException("Unknown type " + type);
	}

	/**
	 * @param result
	 *            The parsed answer: a model or a {@link PaginatedList} of models.
	 */
	public abstract void onResult(Object result, Object requestId);

	/**
	 * The answer could not be parsed.
	 */
	public abstract void onUnparsedResult(String unparsedResult, Object requestId);

	/**
	 * The request failed: an IOException or a {@link DeezerError}.
	 */
	public abstract void onException(Exception e, Object requestId);
}
