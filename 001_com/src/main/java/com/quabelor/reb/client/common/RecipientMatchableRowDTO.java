/*
 * A serializable result row pairing a recipient id, boxed so it may be null, with a primitive
 * matchable id.
 */
package com.quabelor.reb.client.common;

import java.io.Serializable;

public interface RecipientMatchableRowDTO extends Serializable {

    Long getRecipientId();

    long getMatchableId();

}
