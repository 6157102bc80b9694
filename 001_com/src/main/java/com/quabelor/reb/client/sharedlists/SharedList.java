package com.quabelor.reb.client.sharedlists;

import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Pojo for a shared List.
 */
public class SharedList extends AbstractModelWithId{
	private static final long serialVersionUID = -4592675283782020617L;

	/**
	 * SharedList field name
	 */
	public static final String NAME_FIELD_ID = "nameLabel";
	/**
     * SharedList field description
     */
    public static final String DESCRIPTION_FIELD_ID = "descriptionLabel";
    /**
     * SharedList field value
     */
    public static final String VALUE_FIELD_ID = "sharedListValues";

    /**
     * name's maximum number of allowed characters
     */
    public static final int NAME_MAX_CHARS=100;

    /**
     * description's maximum number of allowed characters
     */
    public static final int DESCRIPTION_MAX_CHARS=2000;

	private Long companyId;

	private String name;
	private String description;
	private Collection<SharedListValue> values;

	/**
	 *  Default Constructor
	 */
	public SharedList() {
		super();

		//By default, the list of values is empty
        this.values = new ArrayList<SharedListValue>();
	}

	/**
	 *  Copy constructor (copies id, name and description)
	 * @param sharedList SharedList
	 */
	protected SharedList(SharedList sharedList) {
		// Copies id, name and description but not companyId or values, so a copy starts with both
		// null.
		super(sharedList.getId());
		description = sharedList.description;
	    name=sharedList.name;
	}

	/**
	 * [ Constructor ]
	 * @param name String
	 */
    protected SharedList(String name) {
        super();
        // A name is required at construction, but setName accepts null afterwards.
        NullUtil.assertNotNull(name, "name");
        this.name=name;
    }

    /**
     * [ GETTER ]
     * @return description String
     */
    public String getDescription() {
        // Callers get a cleaned string even though a null description may be stored.
        return NullUtil.nullCleanString( description );
    }
	/**
     * [ SETTER ]
     * @param description String
     */
    public void setDescription(String description) {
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
     * @return SharedListValues
     */
    public Collection<SharedListValue> getValues() {
		// Returns the live collection, so changes by the caller alter this list's values directly.
		return this.values;
	}

	/**
	 * [ SETTER ]
	 * @param values Collection
	 */
	public void setValues(Collection<SharedListValue> values) {
		this.values=values;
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
