/*
 * Holds a resource category type alongside a resource item as a mutable pair; the setters store
 * values as given, without checking that the category matches the item.
 */
package com.mitebex.apex.component.broker.resource;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.resource.ResourceCategoryType;
import com.mitebex.apex.model.resource.ResourceItem;

public class ResourceItemByType extends AlarmPointObject {

	private ResourceCategoryType categoryType;

	private ResourceItem resourceItem;

	public ResourceCategoryType getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(ResourceCategoryType categoryType) {
		this.categoryType = categoryType;
	}

	public ResourceItem getResourceItem() {
		return resourceItem;
	}

	public void setResourceItem(ResourceItem resourceItem) {
		this.resourceItem = resourceItem;
	}

}
