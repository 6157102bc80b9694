package com.quabelor.reb.client.sharedlists;

import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.NullUtil;

/**
 * Pojo for a shared List Thin Dto.
 */
public class SharedListThinDTO extends AbstractModelWithId{
    private static final long serialVersionUID = 3684722969766447808L;

    private Long companyId;

    private String name;
    private String description;

    /**
     * [ DEFAULT CONSTRUCTOR ]
     */
    public SharedListThinDTO() {
        super();
    }

    /**
     * [ Constructor ]
     * @param sharedList SharedListThinDTO
     */
    protected SharedListThinDTO(SharedListThinDTO sharedList) {
        // Like SharedList's copy constructor, companyId is not copied.
        super(sharedList.getId());
        description = sharedList.description;
        name=sharedList.name;
    }

    /**
     * [ Constructor ]
     * @param name String
     */
    protected SharedListThinDTO(String name) {
        super();
        NullUtil.assertNotNull(name, "name");
        this.name=name;
    }

    /**
     * [ GETTER ]
     * @return description String
     */
    public String getDescription() {
        return NullUtil.nullCleanString( description );
    }
    /**
     * [ SETTER ]
     * @param description String
     */
    public void setDescription(String description) {
        // Unlike SharedList.setDescription, null is rejected here, while setName still accepts
        // null.
        NullUtil.assertNotNull(description, "description");
        this.description = description;
    }

    /**
     * [ GETTER ]
     * @return name String
     */
    public String getName() {
        return NullUtil.nullCleanString( name );
    }
    /**
     * [ SETTER ]
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * [ GETTER ]
     * @return companyId Long
     */
    public Long getCompanyId() {
        return this.companyId;
    }

    /**
     * [ SETTER ]
     * @param companyId Long
     */
    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }
}
