package com.elbelor.sdk.util.vphttpclient;

public interface IResponseListener {

	/**
	 * The server answered with a 2xx status.
	 */
	void onSuccess(IVPHttpClient client, Response response);

	/**
	 * The server answered with another status, or the request failed; response may be null.
	 */
	void onFail(IVPHttpClient client, Response response);
}
