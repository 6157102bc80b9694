/*
 * Declares persistence operations on top of the inherited generic DAO. It covers external property
 * sets, their items, the panel-section links that attach sets to panels, and stored set responses.
 * Lookups are keyed by numeric id, by name within an application, or by a string uuid for
 * responses.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.dao.GenericDAO;
import com.quabelor.reb.client.properties.ExternalPropertyItem;
import com.quabelor.reb.client.properties.ExternalPropertySet;
import com.quabelor.reb.client.properties.ExternalPropertySetResponse;
import com.quabelor.reb.client.properties.PanelSectionExternalPropertySetItem;

import java.util.List;

public interface ExternalPropertySetDAO extends GenericDAO {


    public ExternalPropertySet findExternalPropertySetByName(String name, long applicationId);

    public List<ExternalPropertySet> retrieveEPSListByApplicationId(long applicationId);

    public List<ExternalPropertySet> retrieveEPSListByMessagePanelId(long messagePanelId);

    public void deleteEPSById(long externalPropertySetId);

    public ExternalPropertySet getExternalPropertySetById(long id);

    public ExternalPropertyItem getExternalPropertyItemById(long propertyId);

    public void createOrUpdatePanelSectionExternalPropertySetItem(PanelSectionExternalPropertySetItem psepsi);

    public void saveOrUpdate(ExternalPropertyItem externalPropertyItem);

    public List<ExternalPropertySet> retrieveEPSListByIntrSvcId(long introSvcId);

    public void refresh(ExternalPropertySet externalPropertySet);

    public ExternalPropertySetResponse getExternalPropertySetResponseByUuid(String uuid);

    public void saveOrUpdateResponse(ExternalPropertySetResponse response);

    /**
     * The implementation in this package reads the period as milliseconds and rounds it up to
     * whole days.
     */
    public void purgeExternalPropertySetResponses(long archivePeriod);
    
    /**
     * Tells whether another item of the set, of the same input or output kind, already uses the
     * name.
     */
    public boolean isParameterNameUsed(long propertySetId, long excludeItemId, String propName, boolean isInput);
}
