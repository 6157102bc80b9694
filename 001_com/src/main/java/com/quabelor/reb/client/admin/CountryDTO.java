package com.quabelor.reb.client.admin;

import java.io.Serializable;

/**
 * A country offered with a caller ID.
 */
public class CountryDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

}
