/*
 * Runs one remote request as a Callable so it can execute off the UI thread while a progress
 * dialog is shown. call runs the request, fills the progress bar, pauses and returns the response.
 * A failure is logged and rethrown wrapped in a RuntimeException. In both cases the dialog is
 * dismissed in finally.
 */
package com.dornenor.client.supplychain.activities.common;

import android.app.ProgressDialog;
import android.util.Log;

import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;

import java.util.concurrent.Callable;

public class ThreadHelper implements Callable<Response> {
	private Request request;
	private ProgressDialog progressDialog;

    public ThreadHelper(ProgressDialog progressDialog, Request request) {
        this.progressDialog = progressDialog;
        this.request = request;
    }

    @Override
    public Response call() throws Exception {
        try {
            RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
            Response response = remoteManager.execute(request);
            progressDialog.setProgress(100);
            // The 200 ms pause keeps the full bar visible briefly before the dialog closes.
            Thread.sleep(200);
            return response;
        } catch (Exception ex) {
            Log.e("ThreadHelper", ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } finally {
            // Dismissing fires the dialog's OnDismissListener, which is where callers read the
            // result from their Future.
            progressDialog.dismiss();
        }
    }
}
