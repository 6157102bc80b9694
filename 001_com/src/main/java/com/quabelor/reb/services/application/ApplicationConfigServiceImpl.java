/*
 * Returns, for any orgId, a new list holding one freshly constructed Application, with no database
 * lookup.
 */
package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;

import java.util.ArrayList;
import java.util.List;

public class ApplicationConfigServiceImpl implements ApplicationConfigService
{
    @Override
    public List<Application> retrieveApplications(Long orgId)
    {
        List<Application> temp = new ArrayList<Application>();
        temp.add(new Application());
        return temp;
    }
}
