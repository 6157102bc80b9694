/*
 * Declares the business operations on external property sets. These are lookup, save, delete with
 * an in-use check, and listing by application, panel or integration service. Responses are stored
 * and fetched by uuid, and there is a parameter-name uniqueness check.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.exceptions.ExternalPropertySetInUseException;
import com.quabelor.reb.client.properties.ExternalPropertyItem;
import com.quabelor.reb.client.properties.ExternalPropertySet;
import com.quabelor.reb.client.properties.ExternalPropertySetResponse;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Service for managing external property sets
 *
 */
public interface ExternalPropertySetService {

    public ExternalPropertySet getById(long propertySetId);

    public ExternalPropertyItem getExternalPropertyItemById(final long propertyId);

    public void saveOrUpdate(ExternalPropertySet externalPropertySet);

    /**
     * Throws ExternalPropertySetInUseException instead of deleting while the set is still attached
     * to panel sections.
     */
    public void deleteEPSById(long externalPropertySetId) throws ExternalPropertySetInUseException;

    /**
     * Gives the names of the message panels whose sections use the set.
     */
    public List<String> getMessagePanelNamesUsingEPS(long externalPropertySetId);

    public ExternalPropertySet findExternalPropertySetByName(final String name, final long applicationId);

    public List<ExternalPropertySet> retrieveEPSListByApplicationId(long applicationId);

    public List<ExternalPropertySet> retrieveEPSListByMessagePanelId(long messagePanelId);

    public void saveOrUpdate(ExternalPropertyItem externalPropertyItem);

    public List<ExternalPropertySet> retrieveEPSListByIntrSvcId(long intrSvcId);

    public void refresh(ExternalPropertySet externalPropertySet);

    public void saveOrUpdateResponse(ExternalPropertySetResponse response);

    public ExternalPropertySetResponse retrieveEPSResponseByResponseUuid(String responseUuid);

    /**
     * Reports whether the name is already used by another input or output parameter of the set,
     * depending on isInput.
     */
    public boolean isParameterNameUsed(long propertySetId, long excludeItemId, @NotNull String name, boolean isInput);
}
