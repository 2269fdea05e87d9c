/*
 * A callback that receives the Response of a finished request.
 */
package com.dornenor.client.supplychain.activities.common;

import com.dornenor.client.supplychain.remote.Response;

public interface ThreadListener {
	public void onPostExecute(Response response) ;
}
