package com.elbelor.sdk.util.vphttpclient;

/**
 * The HTTP status and the body of an answer; -1 and the error's text when no answer came.
 */
public class Response {

	private final int code;
	private final String message;

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
