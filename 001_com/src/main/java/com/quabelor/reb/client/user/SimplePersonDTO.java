package com.quabelor.reb.client.user;

import java.io.Serializable;

/**
 * A person as a user list refers to it.
 */
public class SimplePersonDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
