/*
 * Specialises EnumUserType for BridgeTypeSetting by passing the enum class to its constructor.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;

public class BridgeTypeSettingUserType extends EnumUserType<BridgeTypeSetting> {
    public BridgeTypeSettingUserType() {
        super(BridgeTypeSetting.class);
    }
}
