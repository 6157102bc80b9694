/*
 * Marker type for SSO web credentials that adds nothing to WebCredential.
 */
package com.mitebex.apex.model;

public interface SSOCredential extends WebCredential {

}
