/*
 * Holds what picks out a resource item (category, set type, domain, identifier, item type and org
 * id) along with its detail. The item constructor fills all of these except the item type.
 * registerMyEquates then passes category, set type, domain, the lower-cased identifier and item
 * type to createEquatesList.
 */
package com.mitebex.apex.component.broker.resource;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.resource.ResourceCategoryType;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemType;
import com.mitebex.apex.model.resource.ResourceSetType;

import java.util.List;

public class ResourceIdentifier extends AlarmPointObject {

	private ResourceCategoryType categoryType;

	private ResourceSetType setType;

	private ResourceItemDetail detail;

	private String domain;
	
	private String itemIdentifier;
	
	private ResourceItemType resourceItemType;
	
	private long orgId;

	public ResourceIdentifier() {
	}

	/**
	 * Copies detail, identifier, org id and domain from the item's detail, and maps the set and
	 * category type strings to enums by name. resourceItemType stays null here, and the item, its
	 * detail, set and category must be non-null.
	 */
	public ResourceIdentifier(ResourceItem item) {
		this.setDetail(item.getDetail());
		this.setItemIdentifier(item.getDetail().getResourceIdentifier());
		this.setSetType(ResourceSetType.getEnumByName(item.getResourceSet().getType()));
		
		this.setCategoryType(ResourceCategoryType.getEnumByName(item.getResourceSet().getResourceCategory().getType()));
		
		this.setOrgId(item.getDetail().getOrgId());
		
		this.setDomain(item.getDetail().getEventDomain());
	}

	public ResourceCategoryType getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(ResourceCategoryType categoryType) {
		this.categoryType = categoryType;
	}

	public ResourceSetType getSetType() {
		return setType;
	}

	public void setSetType(ResourceSetType setType) {
		this.setType = setType;
	}

	public ResourceItemDetail getDetail() {
		return detail;
	}

	public void setDetail(ResourceItemDetail detail) {
		this.detail = detail;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * A domain equal to NULL_DOMAIN is stored as null, so both inputs give the same stored value
	 * and the same equates.
	 */
	public void setDomain(String domain) {
		if (NULL_DOMAIN.equals(domain)) {
			domain = null;
		}
		this.domain = domain;
	}
	
	private static final String NULL_DOMAIN = "";

	public String getItemIdentifier() {
		return itemIdentifier;
	}

	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public ResourceItemType getResourceItemType() {
		return resourceItemType;
	}

	public void setResourceItemType(ResourceItemType resourceItemType) {
		this.resourceItemType = resourceItemType;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/**
	 * itemIdentifier must be set before this call because it is lower-cased here, so identifiers
	 * that differ only in case give the same list; orgId and detail are not passed.
	 */
	@Override
	public List<Object> registerMyEquates() {
		return createEquatesList(this.categoryType, this.setType, this.domain, this.itemIdentifier.toLowerCase(),
				this.resourceItemType);
	}

	
	public static int counter;

}
