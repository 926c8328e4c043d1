package com.elbelor.sdk;

import com.elbelor.sdk.event.DataModel;
import com.elbelor.sdk.util.vphttpclient.IResponseListener;
import com.elbelor.sdk.util.vphttpclient.IVPHttpClient;
import com.elbelor.sdk.util.vphttpclient.VPHttpClient;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

/**
 * The SDK's calls to the event server, whose address is the core's EventServerUrl setting.
 */
public class ApiManager {

	private final ElbeLorCore core;

	ApiManager(ElbeLorCore core) {
		this.core = core;
	}

	/**
	 * POSTs the events as one JSON array on a background thread. The array is built before this
	 * returns, so the caller may change the list afterwards.
	 */
	public IVPHttpClient sendDataModelList(Collection<DataModel> list, Map<String, String> headers, IResponseListener listener) {
		JSONArray events = new JSONArray();
		for (DataModel dataModel : list) {
			events.put(dataModel.getData());
		}

		VPHttpClient client = new VPHttpClient(core.getConfig().getString("EventServerUrl"), headers, events.toString(), listener);
		client.start();
		return client;
	}
}
