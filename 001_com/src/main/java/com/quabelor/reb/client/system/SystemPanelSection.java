package com.quabelor.reb.client.system;

import com.quabelor.reb.client.panel.HasOrder;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section on a system panel.  This
 * includes the section title as well as which properties appear
 * in this section of the panel.
 */
public class SystemPanelSection extends AbstractModelWithUuid implements HasOrder {
    private static final long serialVersionUID = 8248255617528013109L;

    /**
     * Parent message panel id; a plain long, so zero is stored as-is and there is no unset null
     * value.
     */
    private long messagePanelId;
    /**
     * Starts at UNINITIALIZED_ORDER (-1) until a value is assigned through setOrderForDAO.
     */
    private short order = UNINITIALIZED_ORDER;
    private String title;
    private PanelSectionType sectionType;
    /**
     * The id of the scenario this panel section is added to, or null if this
     * panel section is a template.
     */
    private GwtFriendlyUuid currentScenarioId;
    private boolean collapsed;
    private boolean visible;

    private List<SystemPanelSectionItem> items = new ArrayList<SystemPanelSectionItem>();
    /**
     * Sentinel order meaning no position has been assigned yet; valid orders are expected to
     * differ from -1.
     */
    private static final short  UNINITIALIZED_ORDER = -1;

    /**
     * A list of the language ids that this panel supports.
     */
    private List<String> languages = new ArrayList<String>();

    /**
     * No-argument constructor for frameworks that build the object before filling fields;
     * sectionType stays null, so isVisible and setVisible would throw until it is set.
     */
    protected SystemPanelSection() {  //NOPMD
    }

    /**
     * Create a new SystemPanelSection object with the given parent message panel
     * and title and type.
     *
     * @param messagePanelId the id of the parent message panel
     * @param title the title of the section, can be null or empty
     * @param sectionType the type of section
     */
    public SystemPanelSection(long messagePanelId, String title, PanelSectionType sectionType) {
        this.messagePanelId = messagePanelId;
        this.sectionType = sectionType;
        this.title = title;
    }

    /**
     * Create a new SystemPanelSection object
     * with the given parent message panel and
     * title and default section type CUSTOM.
     *
     * @param messagePanelId the id of the parent message panel
     * @param title the title of the section, can be null or empty
     */
    public SystemPanelSection(long messagePanelId, String title) {
        // Delegates so that both constructors set fields in one place.
        this(messagePanelId, title, PanelSectionType.CUSTOM_SECTION);
    }

    // GETTERS / SETTERS ------------------------------------------------
    // Public.
    /**
     * @see com.quabelor.reb.client.panel.MessagePanel
     *
     * @param messagePanelId the id of the parent message panel
     */
    public void setMessagePanelId(long messagePanelId) {
        this.messagePanelId = messagePanelId;
    }

    /**
     * @see com.quabelor.reb.client.panel.MessagePanel
     *
     * @return the id of the parent message panel
     */
    public long getMessagePanelId() {
        return this.messagePanelId;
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

    /**
     * Get the section type of this section.
     *
     * @return the section type.
     */
    public PanelSectionType getSectionType() {
        return sectionType;
    }

    public short getSectionTypeDBValue() {
        // Throws NullPointerException if sectionType has not been set.
        return sectionType.getDBTypeId();
    }

    public void setSectionTypeDBValue(short sectionType) {
        // Converts the stored database short back into the enum; the lookup itself is done by
        // PanelSectionType.
        this.sectionType = PanelSectionType.createFromDbValue(sectionType);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return true if not all of the items on this section are invisible or this
     * sections type is CUSTOM, false if all section items are invisible
     */
    public boolean isVisible() {
        // CUSTOM sections are always visible; other types derive visibility from their items and
        // fall back to the stored flag only when there are no items.
        switch (sectionType) {
        case CUSTOM_SECTION:
            return true;
        default:
            List<SystemPanelSectionItem> items = getItems();
            if (items != null && !items.isEmpty()) {
                for (SystemPanelSectionItem item : items) {
                    if (item.isVisible()) {
                        // Always true here, since the if only passes for visible items; the first
                        // visible item ends the search.
                        return item.isVisible();
                    }
                }
                // Items exist but none is visible, so the stored visible flag is ignored.
                return false;
            }
            // Reached only for a non-custom section with no items.
            return visible;
        }
    }

    /**
     * Sets all of the section items visibility to the provided flag.
     * @param visible the value to set all section items visibility to.
     */
    public void setVisible(boolean visible) {
        // A CUSTOM section is forced visible whatever flag is passed, which keeps it consistent
        // with isVisible.
        switch (sectionType) {
        case CUSTOM_SECTION:
            this.visible = true;
            break;
        default:
            final List<SystemPanelSectionItem> items = getItems();
            if (items != null) {
                for (final SystemPanelSectionItem item : items) {
                    item.setVisible(visible);
                }
            }
            // Stored as well so that isVisible can fall back to it when the section has no items.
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
     * Get a read only list of the SectionItem objects for this PanelSection
     *
     * @return Returns the sectionItems in order.
     */
    public List<SystemPanelSectionItem> getItems() {
        // Read-only view over the live list: later changes to the section show through, but
        // callers cannot change it directly.
        return Collections.unmodifiableList(items);
    }

    /**
     * Get a non-read only list of the SectionItem objects for this PanelSection
     *
     * @return Returns the sectionItems in order.
     */
    public List<SystemPanelSectionItem> getItemsForUpdate() {
        // Returns the backing list itself; changes made through it skip addItem, so the item's
        // panelSection back-reference is not set.
        return items;
    }

    /**
     * Add an item to the panel section's item list at particular position.
     * If the position is outside of the legal range the item is
     * added to the end of the list.
     *
     * @param position an int between 0 and the size of the list
     * @param contentItem the item to add, cannot be null
     */
    public void addItem(int position, SystemPanelSectionItem contentItem) {

        // Valid insert positions run from 0 to size inclusive; anything else is treated as an
        // append. For example, with 3 items, position 7 or -1 becomes 3.
        boolean positionIllegal = position < 0 || position > items.size();

        int adjustedPostion = positionIllegal ? items.size() : position;

        // Set the back-reference before inserting; a null contentItem throws here, before the list
        // is touched.
        contentItem.setPanelSection(this);
        items.add(adjustedPostion, contentItem);
    }

    /**
     *  Get the panel section item holding the provided property.
     * @param property the property to find the holding panel section item for.
     * @return the panel section item holding the property or null if the property is not
     * being held by any item of this section.
     */
    public SystemPanelSectionItem getPropertySectionItemHolding(Property property) {
        SystemPanelSectionItem returnValue = null;
        for (SystemPanelSectionItem item : items) {
            // Returns the first match only; a duplicate property in a later item is never found.
            if (item.getProperty().equals(property)) {
                returnValue = item;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Remove an item from the panel section's item list.
     * If the item is not present in this section's items, nothing happens.
     * Does not clean up the SectionItem's other references.
     *
     * @param contentItem the item to remove, can be null
     */
    public void removeItem(SystemPanelSectionItem contentItem) {
        // Uses the item's equals; only the first equal entry is removed.
        items.remove(contentItem);
    }

    public void cleanCollections() {
        // re-assign item as a new list
        items = new ArrayList<SystemPanelSectionItem>(items);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SystemPanelSection");
        sb.append("{messagePanelId=").append(messagePanelId);
        sb.append(", order=").append(order);
        sb.append(", title='").append(NullUtil.nullSafeToString(title)).append('\'');
        sb.append(", sectionType=").append(NullUtil.nullSafeToString(sectionType));
        sb.append(", collapsed=").append(collapsed);
        // Prints the raw flag, which can differ from isVisible() for non-custom sections.
        sb.append(", isVisible=").append(visible);
        sb.append(", items=");
        sb.append(", languages=").append(languages);
        // Items are separated by newlines, with no separator before the first.
        boolean firstOne = true;
        for (SystemPanelSectionItem item : items) {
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

    /**
     * Sets the id of the scenario this panel section is added to.
     * @param currentScenarioId the id of the scenario this panel section is added to
     */
    public void setCurrentScenarioId(GwtFriendlyUuid currentScenarioId) {
        this.currentScenarioId = currentScenarioId;
    }

    /**
     * Gets the id of the scenario this panel section belongs to.
     * @return the id of the scenario this panel section belongs to or
     * null if this is a panel section template
     */
    public GwtFriendlyUuid getCurrentScenarioId() {
        return currentScenarioId;
    }
}
