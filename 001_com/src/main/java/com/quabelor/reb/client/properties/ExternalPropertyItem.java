package com.quabelor.reb.client.properties;

import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * A request or response parameter of an external property set, stored under its own id.
 */
public class ExternalPropertyItem extends AbstractModelWithId {

	private static final long serialVersionUID = 1L;

}
