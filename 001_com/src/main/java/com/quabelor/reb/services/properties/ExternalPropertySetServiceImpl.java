/*
 * Service layer for external property sets that mostly forwards to the DAO, adding checks only
 * around saving and deleting. Deletion and the panel-name report both walk the set's panel-section
 * links. Delete refuses while any link exists and reports the sorted section titles. The name
 * report maps each link to its message panel's name through the panel DAO. Both DAOs are injected
 * through setters.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.ExternalPropertySetInUseException;
import com.quabelor.reb.client.properties.ExternalPropertyItem;
import com.quabelor.reb.client.properties.ExternalPropertySet;
import com.quabelor.reb.client.properties.ExternalPropertySetResponse;
import com.quabelor.reb.client.properties.PanelSectionExternalPropertySetItem;
import com.quabelor.reb.services.panel.MessagePanelDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.validation.constraints.NotNull;

public class ExternalPropertySetServiceImpl extends AlarmPointObject implements ExternalPropertySetService {

    /**
     * Every method reaches this DAO, directly or through getById, and it stays null until
     * setExternalPropertySetDAO is called.
     */
    ExternalPropertySetDAO externalPropertySetDAO;
    /**
     * Only getMessagePanelNamesUsingEPS reads this, to turn a panel id into a display name.
     */
    MessagePanelDAO messagePanelDAO;

    @Override
    public ExternalPropertySet getById(long id) {
        return externalPropertySetDAO.getExternalPropertySetById(id);
    }

    @Override
    public ExternalPropertyItem getExternalPropertyItemById(final long propertyId) {
        return externalPropertySetDAO.getExternalPropertyItemById(propertyId);
    }

    public void setExternalPropertySetDAO(ExternalPropertySetDAO externalPropertySetDAO) {
        this.externalPropertySetDAO = externalPropertySetDAO;
    }

    public void setMessagePanelDAO(MessagePanelDAO messagePanelDAO) {
        this.messagePanelDAO = messagePanelDAO;
    }

    @Override
    public void saveOrUpdate(ExternalPropertySet externalPropertySet) {
        if (externalPropertySet == null) {
            // A null set is rejected with an exception here, unlike the item save, which passes
            // null on to a DAO that ignores it.
            throw new AlarmPointCouldNotSaveOrUpdateException(logString(LogMessages.INVALID_EXTERNAL_PROPERTY_SET));
        }
        externalPropertySetDAO.saveOrUpdate(externalPropertySet);
    }

    @Override
    public void deleteEPSById(long externalPropertySetId) throws ExternalPropertySetInUseException {
        // A missing id returns quietly, matching the DAO's own delete.
        final ExternalPropertySet externalPropertySet = getById(externalPropertySetId);
        if (externalPropertySet == null) {
            return;
        }
        // If the set is used by panel sections then it cannot be deleted.
        if (!externalPropertySet.getPanelSectionExternalPropertySetItems().isEmpty()) {
            // Collect the titles of the sections using this set so they can be shown to the user
            List<String> associatedFormNames = new ArrayList<String>();
            Iterator<PanelSectionExternalPropertySetItem> panelSectionEPSItemIterator
                = externalPropertySet.getPanelSectionExternalPropertySetItems().iterator();
            while (panelSectionEPSItemIterator.hasNext()) {
                associatedFormNames.add(panelSectionEPSItemIterator.next().getPanelSection().getTitle());
            }
            // Titles are sorted in natural String order, so sections titled "Zeta" and "Alpha"
            // reach the exception as [Alpha, Zeta].
            Collections.sort(associatedFormNames);
            throw new ExternalPropertySetInUseException(associatedFormNames);
        }
        // This point is reached only when the set's link collection is empty.
        externalPropertySetDAO.deleteEPSById(externalPropertySetId);
    }

    @Override
    public List<String> getMessagePanelNamesUsingEPS(long externalPropertySetId) {
        final ExternalPropertySet externalPropertySet = getById(externalPropertySetId);
        if (externalPropertySet == null) {
            // Null, not an empty list, is returned both for an unknown id and for a set no panel
            // uses, so callers must check for null.
            return null;
        }
        // If the external property set is being used by message panels
        if (!externalPropertySet.getPanelSectionExternalPropertySetItems().isEmpty()) {
            List<String> associatedFormNames = new ArrayList<String>();
            Iterator<PanelSectionExternalPropertySetItem> panelSectionEPSItemIterator
                = externalPropertySet.getPanelSectionExternalPropertySetItems().iterator();
            while (panelSectionEPSItemIterator.hasNext()) {
                // There is one entry per link, so a panel with two sections using the set appears
                // twice in the sorted result.
                associatedFormNames.add(messagePanelDAO.getPanelNameById(panelSectionEPSItemIterator.next().getPanelSection().getMessagePanelId()));
            }
            Collections.sort(associatedFormNames);
            return associatedFormNames;
        }
        return null;
    }

    @Override
    public ExternalPropertySet findExternalPropertySetByName(final String name, final long applicationId) {
        return externalPropertySetDAO.findExternalPropertySetByName(name, applicationId);
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByApplicationId(long applicationId) {
        return externalPropertySetDAO.retrieveEPSListByApplicationId(applicationId);
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByMessagePanelId(long messagePanelId) {
        return externalPropertySetDAO.retrieveEPSListByMessagePanelId(messagePanelId);
    }

    @Override
    public void saveOrUpdate(ExternalPropertyItem externalPropertyItem) {
        // There is no null check here because the DAO ignores a null item.
        externalPropertySetDAO.saveOrUpdate(externalPropertyItem);
    }

    @Override
    public List<ExternalPropertySet> retrieveEPSListByIntrSvcId(long intrSvcId) {
        return externalPropertySetDAO.retrieveEPSListByIntrSvcId(intrSvcId);
    }

    @Override
    public void refresh(ExternalPropertySet externalPropertySet) {
        // The DAO ignores a null set, so none is checked here.
        externalPropertySetDAO.refresh(externalPropertySet);
    }

    @Override
    public void saveOrUpdateResponse(ExternalPropertySetResponse response) {
        externalPropertySetDAO.saveOrUpdateResponse(response);

    }

    @Override
    public ExternalPropertySetResponse retrieveEPSResponseByResponseUuid(String responseUuid) {
        return externalPropertySetDAO.getExternalPropertySetResponseByUuid(responseUuid);
    }

	@Override
	public boolean isParameterNameUsed(long propertySetId, long excludeItemId, @NotNull String name, boolean isInput) {
		// The name is passed straight through, and the DAO lowercases it and compares it against
		// lowercased stored names.
		return externalPropertySetDAO.isParameterNameUsed(propertySetId, excludeItemId, name, isInput);
	}

}
