/*
 * Declares node liveness updates: a regular keep-alive and an initial one.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.model.location.Node;

public interface KeepAliveService {

	public void keepAlive(Node node);
	
	public void initialKeepAlive(Node node);
}
