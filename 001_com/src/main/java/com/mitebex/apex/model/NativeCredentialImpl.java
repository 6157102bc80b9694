package com.mitebex.apex.model;

import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the actual non-LDAP credential which a user can have.
 * 
 */
public class NativeCredentialImpl extends WebCredentialImpl implements
		NativeCredential {
	private static final long serialVersionUID = -1519392767513072770L;
	
	/**
	 * Each constructor replaces null with an empty TreeSet, and the getter covers a later null set
	 * through the setter.
	 */
	private Set<HistoricalCredential> historicalCredentials = null;
	
	/**
     * Default Constructor
     */
    public NativeCredentialImpl() {
        super();
        // The type is set to NATIVE in every constructor, and getType always returns NATIVE
        // anyway, whatever a copy source held.
        setType(CredentialType.NATIVE);
        // TreeSet needs HistoricalCredential entries that can be compared, or adding them throws.
        historicalCredentials = new TreeSet<HistoricalCredential>();
    }
    
    /**
     * Creates a credential for the given person.
     */
    public NativeCredentialImpl(Person person) {
        super(person);
        setType(CredentialType.NATIVE);
        historicalCredentials = new TreeSet<HistoricalCredential>();
    }
    
    /**
     * A Constructor that accpts a WebCredential as an argument and will copy
     * the data from that into this new instance.
     * @param copyCredential The WebCredential to copy data from.
     */
    public NativeCredentialImpl(WebCredential copyCredential) {
    	// The base fields are copied from the source credential, but its history is not carried
    	// over; this one starts empty.
    	super(copyCredential);
    	setType(CredentialType.NATIVE);
        historicalCredentials = new TreeSet<HistoricalCredential>();
    }

	@Override
	public Set<HistoricalCredential> getHistoricalCredentials() {
		if ( null == historicalCredentials )
			historicalCredentials = new TreeSet<HistoricalCredential>();
		return historicalCredentials;
	}

	@Override
	public void setHistoricalCredentials(Set<HistoricalCredential> historicalCredentials) {
		// Stored without copying; a null here is replaced on the next read.
		this.historicalCredentials = historicalCredentials;
	}

	@Override
	public CredentialType getType() {
		return CredentialType.NATIVE;
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return NativeCredentialImpl.class;
	}

}
