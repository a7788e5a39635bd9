package com.solvolia.twooranges.expert.net;

import org.json.JSONObject;

/**
 * Callback contract: handleError takes an int request code, handleResponse a JSONObject.
 */
public interface IJSONResponseCallback {
	public void handleError(int requestCode);

	public void handleResponse(JSONObject jsonObject);
}
