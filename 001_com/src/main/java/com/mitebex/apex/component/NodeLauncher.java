package com.mitebex.apex.component;

import com.mitebex.foundation.application.ApplicationLauncher;

/**
 * Program entry of a server node: starts the controller and the node's application thread.
 * The node property file is the first argument, or the system property <code>node.properties</code>.
 */
public class NodeLauncher extends ApplicationLauncher {

	public static void main(String[] args) {
		String nodePropertyFile = args.length > 0 ? args[0] : System.getProperty(NodeApplication.NODE_PROPERTIES);
		setApplicationFactory(new NodeApplicationFactory(nodePropertyFile, NodeApplication.CONTEXT));
		start();
	}
}
