/*
 * Lists the two phone number kinds, TOLL and TOLL_FREE, each with a fixed integer id; toEnum scans
 * values() for a matching id, so toEnum(2) gives TOLL_FREE while an unknown id such as 3 gives
 * null.
 */
package com.quabelor.reb.client.conference;

import java.io.Serializable;

public enum PhoneNumberType implements Serializable {
    TOLL(1), TOLL_FREE(2);
    
    private int id;
    
    private PhoneNumberType(int id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        return this.getName();
    }
    
    public String getName() {
        return this.name();
    }
    
    public int getId() {
        return id;
    }

    
    public static PhoneNumberType toEnum(int id) {
        for (PhoneNumberType type : PhoneNumberType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        
        return null;
    }
}
