/*
 * Builds single-line log strings from Apache HttpClient requests and responses by collecting
 * fields into insertion-ordered maps and rendering them with Map.toString, so entries appear in
 * the order they were added.
 */
package com.quabelor.utility;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

public abstract class HttpLogHelper {

	public static String getRequestLogString(HttpUriRequest request) {
		Map<String,Object> trace = new LinkedHashMap<>();
		trace.put("HTTP Method", request.getMethod());
		trace.put("HTTP Path", request.getURI());

		// Left out of the trace when the request has no params object.
		HttpParams params = request.getParams();
		if (params != null)
			trace.put("HTTP Query String", params);

		// Header values are keyed by name, so a repeated header keeps only its last value but
		// stays at the position of its first occurrence.
		Map<String,Object> headers = new LinkedHashMap<>();
		for (Header header : request.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		if (!headers.isEmpty()) {
			trace.put("HTTP Request Headers", headers);
		}
		return trace.toString();
	}

	public static String getResponseLogString(HttpResponse request) {
		Map<String,Object> trace = new LinkedHashMap<>();
		trace.put("HTTP Request Status", request.getStatusLine());
		
		Map<String,Object> headers = new LinkedHashMap<>();
		for (Header header : request.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		if (!headers.isEmpty()) {
			trace.put("HTTP Response Headers", headers);
		}
		return trace.toString();
	}
}
