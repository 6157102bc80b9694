/*
 * Adapts SenderOverridesType to the generic EnumUserType by handing it the enum class.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;

public class SenderOverridesUserType extends EnumUserType<SenderOverridesType> {
    public SenderOverridesUserType() {
        super(SenderOverridesType.class);
    }
}
