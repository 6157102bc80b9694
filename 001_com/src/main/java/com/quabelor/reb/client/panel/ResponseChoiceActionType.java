/*
 * Binds the generic EnumUserType base to ResponseChoiceAction by passing that enum class on
 * construction.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;

public class ResponseChoiceActionType extends EnumUserType<ResponseChoiceAction>
{
    public ResponseChoiceActionType()
    {
        super(ResponseChoiceAction.class);
    }
}
