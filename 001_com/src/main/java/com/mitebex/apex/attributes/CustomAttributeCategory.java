/*
 * Attribute category that can also be synchronised with an outside source.
 */
package com.mitebex.apex.attributes;

import com.mitebex.apex.model.SynchronizableModelObject;

public interface CustomAttributeCategory
    extends AttributeCategory, SynchronizableModelObject {

}
