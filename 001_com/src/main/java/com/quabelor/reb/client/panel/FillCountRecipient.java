/*
 * A serializable row giving a recipient's id, target name, category, fill count and recipient
 * count. Instances sort by target name, ignoring case, and isGroupTypeRecipient reports whether
 * the category is one of the group-like kinds. Apart from those two methods and toString, the
 * class only holds values.
 */
package com.quabelor.reb.client.panel;

import com.mitebex.apex.model.RecipientCategory;

import java.io.Serializable;

public class FillCountRecipient implements Serializable, Comparable<FillCountRecipient> {

    private static final long serialVersionUID = -6906059977177122402L;

    private Long recipientId;
    private String targetName;
    private RecipientCategory recipientCategory;
    private Integer fillCount;
    private Integer recipientCount;

    public FillCountRecipient() {
    }

    public FillCountRecipient(Long recipientId, String targetName, RecipientCategory recipientCategory, Integer fillCount, Integer recipientCount) {
        this.recipientId = recipientId;
        this.targetName = targetName;
        this.recipientCategory = recipientCategory;
        this.fillCount = fillCount;
        this.recipientCount = recipientCount;
    }

    /**
     * Sets recipientCount to 0, not null, when no count is supplied.
     */
    public FillCountRecipient(Long recipientId, String targetName, RecipientCategory recipientCategory, Integer fillCount) {
        this(recipientId, targetName, recipientCategory, fillCount, 0);
    }

    @Override
    public String toString() {
        // Lists each field on its own line, prefixed with the class name and a leading newline,
        // for logging.
        StringBuilder result = new StringBuilder("\n").append(getClass().getName()).append("\n");
        result.append("recipientId: ").append(recipientId).append("\n");
        result.append("targetName: ").append(targetName).append("\n");
        result.append("recipientCategory: ").append(recipientCategory).append("\n");
        result.append("fillCount: ").append(fillCount).append("\n");
        result.append("recipientCount: ").append(recipientCount).append("\n");
        return result.toString();
    }

    @Override
    public int compareTo(final FillCountRecipient other) {
        int result;
        if (getTargetName() == null && other.getTargetName() == null) {
            result = 0;
        } else if (getTargetName() == null) {
            result = 1;
        } else if (other.getTargetName() == null) {
            result = -1;
        } else {
            result = getTargetName().compareToIgnoreCase(other.getTargetName());
        }
        return result;
    }

    /**
     * True only for GROUP, TEAM and DYNAMIC_TEAM; a null or any other category gives false.
     */
    public boolean isGroupTypeRecipient() {

        return recipientCategory != null
                && (recipientCategory == RecipientCategory.GROUP || recipientCategory == RecipientCategory.TEAM || recipientCategory == RecipientCategory.DYNAMIC_TEAM);
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public Integer getFillCount() {
        return fillCount;
    }

    public void setFillCount(Integer fillCount) {
        this.fillCount = fillCount;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public RecipientCategory getRecipientCategory() {
        return recipientCategory;
    }

    public void setRecipientCategory(RecipientCategory recipientCategory) {
        this.recipientCategory = recipientCategory;
    }

    public Integer getRecipientCount() {
        return recipientCount;
    }

    public void setRecipientCount(Integer recipientCount) {
        this.recipientCount = recipientCount;
    }
}
