package com.elbelor.sdk.util.vphttpclient;

/**
 * One HTTP request under way; the listener it was started with hears how it ended.
 */
public interface IVPHttpClient {
}
