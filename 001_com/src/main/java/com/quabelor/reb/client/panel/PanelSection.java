/*
 * Models one section of a message panel form: its type, title, order, collapse and visibility
 * flags, and an ordered list of items, each tied to a property. Items join through addItem, which
 * also points the item back at this section, and leave through removeItem. Readers get an
 * unmodifiable view of the list, while getItemsForUpdate hands out the live list. For every type
 * other than CUSTOM_SECTION, visibility comes from the items rather than only from the stored
 * flag.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.properties.PanelSectionExternalPropertySetItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PanelSection extends AbstractModelWithUuid implements HasOrder {
    private static final long serialVersionUID = -1858101060047667827L;

    private long messagePanelId;
    /**
     * Stays at -1 until the order is set through setOrderForDAO.
     */
    private short order = UNINITIALIZED_ORDER;

    private PanelSectionType sectionType;

    private GwtFriendlyUuid currentScenarioId;
    private String title;

    private boolean collapsed;

    private boolean visible;

    private static final short UNINITIALIZED_ORDER = -1;

    private List<PanelSectionItem> items = new ArrayList<PanelSectionItem>();

    private PanelSectionExternalPropertySetItem panelSectionExternalPropertySetItem;

    private List<String> languages = new ArrayList<String>();

    private Long eventId;
    private Id eventTemplateId;

    private String panelSectionUuid;

    private PanelSection() {
    }

    /**
     * Generates a fresh lowercase uuid for panelSectionUuid. The two-argument constructor makes a
     * CUSTOM_SECTION.
     */
    public PanelSection(long messagePanelId, String title, PanelSectionType sectionType) {
        this.messagePanelId = messagePanelId;
        this.sectionType = sectionType;
        this.title = title;
        this.panelSectionUuid = UuidGeneratorHelper.uuid().toLowerCase();
    }

    public PanelSection(long messagePanelId, String title) {
        this(messagePanelId, title, PanelSectionType.CUSTOM_SECTION);
    }

    public long getMessagePanelId() {
        return messagePanelId;
    }

    public void setMessagePanelId(long messagePanelId) {
        this.messagePanelId = messagePanelId;
    }

    @Override
    public short getOrderforDAO() {
        return order;
    }

    @Override
    public void setOrderForDAO(short order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public PanelSectionType getSectionType() {
        return sectionType;
    }

    public short getSectionTypeDBValue() {
        return this.sectionType.getDBTypeId();
    }

    /**
     * Maps the stored code back to its type, so 3 gives DEVICE_FILTER. A code with no matching
     * type makes createFromDbValue throw IllegalArgumentException.
     */
    public void setSectionTypeDBValue(short sectionType) {
        this.sectionType = PanelSectionType.createFromDbValue(sectionType);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A CUSTOM_SECTION is always visible. Other types fall back to the stored flag only when there
     * are no items. Otherwise the section is visible if at least one item is: items visible as
     * [false, true] give true, and [false, false] give false.
     */
    public boolean isVisible() {
        switch (sectionType) {
            case CUSTOM_SECTION:
                return true;
            default:
                List<PanelSectionItem> items = getItems();
                if (items == null || items.isEmpty()) {
                    return visible;
                } else {
                    for (PanelSectionItem item : items) {
                        if (item.isVisible()) {
                            return item.isVisible();
                        }
                    }
                    return false;
                }
        }
    }

    /**
     * For a CUSTOM_SECTION the argument is ignored and the flag is forced to true. For other types
     * the value is first pushed into every item, so a later isVisible call returns what was set.
     */
    public void setVisible(boolean visible) {
        switch (sectionType) {
            case CUSTOM_SECTION:
                this.visible = true;
                break;
            default:
                List<PanelSectionItem> items = getItems();
                if (items != null) {
                    for (PanelSectionItem item : items) {
                        item.setVisible(visible);
                    }
                }
                this.visible = visible;
        }
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * The view shows later changes made through getItemsForUpdate, addItem or removeItem. Any
     * attempt to change the list through the view throws UnsupportedOperationException.
     */
    public List<PanelSectionItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public List<PanelSectionItem> getItemsForUpdate() {
        return this.items;
    }

    /**
     * With three items, position 1 inserts between the first and second item, while positions 3, 7
     * and -1 all put the item at index 3. The back-reference is set before the item is inserted.
     */
    public void addItem(final int position, final PanelSectionItem contentItem) {
        // Out-of-range positions append the item at the end
        final boolean positionIllegal = position < 0 || position > items.size();
        final int adjustedPostion = positionIllegal ? items.size() : position;

        contentItem.setPanelSection(this);
        items.add(adjustedPostion, contentItem);
    }

    /**
     * Returns the first item whose property equals the argument, with equals called on each item's
     * property, or null when no item matches.
     */
    public PanelSectionItem getPropertySectionItemHolding(Property property) {
        PanelSectionItem returnValue = null;
        for (PanelSectionItem item : items) {
            if (item.getProperty().equals(property)) {
                returnValue = item;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Removes the item using the items' equals and leaves the item's back-reference to this
     * section in place.
     */
    public void removeItem(final PanelSectionItem contentItem) {
        items.remove(contentItem);
    }

    /**
     * Swaps in a new ArrayList with the same items in the same order, so the section no longer
     * shares a list object with the list it held before.
     */
    public void cleanCollections() {
        items = new ArrayList<PanelSectionItem>(items);
    }

    public PanelSectionExternalPropertySetItem getPanelSectionExternalPropertySetItem() {
        return panelSectionExternalPropertySetItem;
    }

    public void setPanelSectionExternalPropertySetItem(PanelSectionExternalPropertySetItem eps) {
        this.panelSectionExternalPropertySetItem = eps;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PanelSection");
        sb.append("{messagePanelId=").append(messagePanelId);
        sb.append(", order=").append(order);
        sb.append(", title='").append(NullUtil.nullSafeToString(title)).append('\'');
        sb.append(", sectionType=").append(NullUtil.nullSafeToString(sectionType));
        sb.append(", collapsed=").append(collapsed);
        sb.append(", isVisible=").append(visible);
        sb.append(", items=");
        sb.append(", languages=").append(languages);
        boolean firstOne = true;
        for (PanelSectionItem item : items) {
            if (firstOne) {
                firstOne = false;
            } else {
                sb.append("\n");
            }
            sb.append(item);
        }
        sb.append('}');
        return sb.toString();
    }

    public void setCurrentScenarioId(GwtFriendlyUuid currentScenarioId) {
        this.currentScenarioId = currentScenarioId;
    }

    public GwtFriendlyUuid getCurrentScenarioId() {
        return currentScenarioId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }

    public Id getEventTemplateId() {
        return eventTemplateId;
    }

    public void setEventTemplateId(final Id eventTemplateId) {
        this.eventTemplateId = eventTemplateId;
    }

    public String getPanelSectionUuid() {
        return panelSectionUuid;
    }

    public void setPanelSectionUuid(String panelSectionUuid) {
        this.panelSectionUuid = panelSectionUuid;
    }
}
