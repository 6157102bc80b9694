/*
 * Provides one shared, stateless Cast whose cast checks that an object is a Node.
 */
package com.mitebex.foundation.interpreter.sablecc.node;

@SuppressWarnings("rawtypes")
public class NodeCast implements Cast {
	public static final NodeCast instance = new NodeCast();

	private NodeCast() {
		// Singleton
	}

	public Object cast(Object o) {
		// A non-Node object throws ClassCastException, and null passes through unchanged.
		return (Node) o;
	}
}
