package com.dornenor.client.supplychain.activities.common;

import android.util.Log;

import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;

import java.util.concurrent.Callable;

/**
 * Runs one remote request off the UI thread and hands the Response, or null after an exception,
 * to the listener on that same worker thread.
 */
public class ThreadAid implements Callable<Response> {
	private ThreadListener listener;
	private Request request;

	public ThreadAid(ThreadListener listener, Request request) {
		this.listener = listener;
		this.request = request;
	}

	@Override
	public Response call() {
		Response response = null;
		try {
			response = RemoteManager.getFullFeatureRemoteManager().execute(request);
		} catch (Exception ex) {
			Log.e("ThreadAid", ex.getMessage(), ex);
		}
		listener.onPostExecute(response);
		return response;
	}
}
