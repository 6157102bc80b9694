package com.quabelor.reb.client.user;

import java.util.List;
import java.util.Map;

public class UsersExport15DTO extends UsersExportDTO {

    public UsersExport15DTO(List<String> deviceNames, List<String> customPropertyNames) {
        super(deviceNames, customPropertyNames);
        // Runs after the parent constructor, so UUID becomes the last default column.
        DEFAULT_HEADERS.add(COL_UUID);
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
        // The key matches COL_UUID, so addUser finds the value for that header.
        m.put("UUID", String.valueOf(person.getUuid()));

        return m;
    }
}
