/*
 * Contract for turning raw response bytes, with their charset and a name argument, into a
 * Response.
 */
package com.dornenor.client.supplychain.remote.parser;

import com.dornenor.client.supplychain.remote.Response;

public interface ResponseParser {
	public Response parse(byte[] content, String charset, String cmdName);
}
