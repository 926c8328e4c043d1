package com.elbelor.sdk.event;

import org.json.JSONObject;

/**
 * One event: its data, how often sending it failed, and what runs once it was sent.
 */
public class DataModel {
	private final JSONObject data;
	private final Runnable afterAction;
	private int retryCount = 0;

	public DataModel(JSONObject data, Runnable afterAction) {
		this.data = data;
		this.afterAction = afterAction;
	}

	public JSONObject getData() {
		return data;
	}

	public Runnable getAfterAction() {
		return afterAction;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void increaseRetryCount() {
		retryCount++;
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
