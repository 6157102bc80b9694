/*
 * Holds one configurable section of a subscription form for a subscription domain: its section
 * type, display order, visibility and collapsed state. The section type is an enum in memory but
 * is read and written as a short through getSectionTypeDBValue and setSectionTypeDBValue. The
 * display order is read and written only through the HasOrder accessors.
 */
package com.mitebex.apex.model;

import com.quabelor.reb.client.panel.HasOrder;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFormSection extends AbstractModelWithUuid implements HasOrder {

    private static final long serialVersionUID = -1;
    /**
     * Sentinel held in order until setOrderForDAO assigns a real position, so a freshly built
     * section reports -1.
     */
    private static final short UNINITIALIZED_ORDER = -1;
    private long subscriptionDomainId;

    private short order = UNINITIALIZED_ORDER;

    private SubscriptionFormSectionType sectionType;
    private boolean collapsed;
    private boolean visible;
    private List<String> languages = new ArrayList<String>();

    /**
     * The no-argument constructor leaves sectionType null, so getSectionTypeDBValue fails until
     * setSectionTypeDBValue has run; toString copes with the null through NullUtil.
     */
    private SubscriptionFormSection() {
    }

    public SubscriptionFormSection(long subscriptionDomainId, SubscriptionFormSectionType sectionType) {
        this.subscriptionDomainId = subscriptionDomainId;
        this.sectionType = sectionType;
    }

    public long getSubscriptionDomainId() {
        return subscriptionDomainId;
    }

    public void setSubscriptionDomainId(long subscriptionDomainId) {
        this.subscriptionDomainId = subscriptionDomainId;
    }

    @Override
    public short getOrderforDAO() {
        return order;
    }

    @Override
    public void setOrderForDAO(short order) {
        this.order = order;
    }

    public SubscriptionFormSectionType getSectionType() {
        return sectionType;
    }

    public short getSectionTypeDBValue() {
        return sectionType.getDBTypeId();
    }

    /**
     * Converts the stored short back to the enum; a short with no matching constant, such as 2,
     * raises IllegalArgumentException from createFromDbValue.
     */
    public void setSectionTypeDBValue(short sectionType) {
        this.sectionType = SubscriptionFormSectionType.createFromDbValue(sectionType);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();
        sb.append("SubscriptionFormSection");
        sb.append("{subscriptionDomainId=").append(subscriptionDomainId);
        sb.append(", order=").append(order);
        sb.append(", sectionType=").append(NullUtil.nullSafeToString(sectionType));
        sb.append(", collapsed=").append(collapsed);
        sb.append(", isVisible=").append(visible);
        sb.append(", languages=").append(languages);
        sb.append('}');
        return sb.toString();
    }
}
