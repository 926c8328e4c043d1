package com.elbelor.sdk.util.vphttpclient;

/**
 * Does nothing on either answer; subclasses override what they need.
 */
public class ResponseSimpleListener implements IResponseListener {

	@Override
	public void onSuccess(IVPHttpClient client, Response response) {
	}

	@Override
	public void onFail(IVPHttpClient client, Response response) {
	}
}
