/*
 * Groups joined person-device rows into one PersonDeliveryPerson per person id. The first row for
 * a person creates the entry, and each later row's device is merged into it.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonDeliveryPersonMap
{
    private Map<Long, PersonDeliveryPerson> personMap = new HashMap<Long, PersonDeliveryPerson>();

    public PersonDeliveryPersonMap(List<PersonDeliveryPersonDeviceData> personDeviceData)
    {
        if (personDeviceData != null)
        {
            for (PersonDeliveryPersonDeviceData d : personDeviceData)
            {
                // Example: rows (person 7, device 1), (person 7, device 2) and (person 8, no
                // device) give two entries, person 7 with devices 1 and 2 and person 8 with none.
                // Rows built without a person id report 0 and so share key 0.
                if (personMap.containsKey(d.getPersonId()))
                {
                    if (d.getDevice() != null)
                    {
                        PersonDeliveryPerson person = personMap.get(d.getPersonId());
                        person.addDevice(d.getDevice().getDeviceId(), d.getDevice());
                    }
                }
                else
                {
                    personMap.put(d.getPersonId(), new PersonDeliveryPerson(d));
                }
            }
        }
    }

    public Map<Long, PersonDeliveryPerson> getPersonMap()
    {
        return personMap;
    }
}
