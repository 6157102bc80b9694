/*
 * Marker interface with no methods; implementers must be Java-serializable.
 */
package com.mitebex.foundation.type;

import java.io.Serializable;

public interface Cacheable extends Serializable {
}
