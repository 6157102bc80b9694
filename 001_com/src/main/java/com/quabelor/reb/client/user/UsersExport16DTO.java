package com.quabelor.reb.client.user;

import java.util.List;
import java.util.Map;

public class UsersExport16DTO extends UsersExport15DTO {

    public UsersExport16DTO(List<String> deviceNames, List<String> customPropertyNames) {
        super(deviceNames, customPropertyNames);
        // Added after UUID, so Stakeholder follows it at the end of the default columns.
        DEFAULT_HEADERS.add(COL_STAKEHOLDER);
    }

    /**
     * The mapping below is directly linked to the value of the DEFAULT_HEADERS.
     *
     * @param person
     * @return the person details as a Map.
     */
    @Override
    public Map<String, String> pesronDtoToMap(PersonDTO person){
        Map<String, String> m = super.pesronDtoToMap(person);
        // The Stakeholder column holds the person's UUID, the same value as the UUID column.
        m.put("Stakeholder", String.valueOf(person.getUuid()));

        return m;
    }
}
