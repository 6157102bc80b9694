package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;

/**
 * Value for an rebScenarioValueItem.
 */
public class RebScenarioValueItem extends AbstractModelWithUuid {
    private static final long serialVersionUID = 1L;
    private String listValue;

    /**
     * [ Default Constructor ]
     */
    public RebScenarioValueItem() {
        super();
    }

    /**
     * [ Constructor ]
     * @param listValue String
     */
    public RebScenarioValueItem(String listValue) {
        // Leaves the inherited uuid handling as the superclass default, the same as the
        // no-argument constructor; only the list value is set here.
        this.listValue = listValue;
    }

    /**
     * [ GETTER ]
     * @return  Returns the value.
     */
    public String getListValue() {
        return listValue;
    }
    /**
     * [ SETTER ]
     * @param value The value to set.
     */
    public void setListValue(String value) {
        this.listValue = value;
    }

}
