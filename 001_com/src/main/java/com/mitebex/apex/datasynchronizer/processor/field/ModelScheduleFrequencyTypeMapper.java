/*
 * Converts schedule frequency text from the staging table into ScheduleFrequency enum constants
 * and back, matching names case-insensitively by upper-casing the input first.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.time.ScheduleFrequency;

public class ModelScheduleFrequencyTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper {

	public ModelScheduleFrequencyTypeMapper() {
		super();
	}
	
	public Class<com.mitebex.apex.model.time.ScheduleFrequency> getModelClass() {
		return com.mitebex.apex.model.time.ScheduleFrequency.class;		
	}

	public void setOrgId(long orgId) {
	}
	
	/**
	 * Any exception, including the NullPointerException a null value raises, is reported through
	 * warnMapFailure with the list of valid constants, and the method returns null instead of
	 * propagating it.
	 */
	public Object toModelObject(String value) {
		try {
			return com.mitebex.apex.model.time.ScheduleFrequency.valueOf(value.toUpperCase());	
		} catch(Exception e) {
			StringBuilder message=new StringBuilder();
			message.append(value).append(" is not a valid Schedule Frequency type. Try ");
			this.appendCommaDelimitedEnums(message, com.mitebex.apex.model.time.ScheduleFrequency.values());
			this.warnMapFailure(value, message.toString());
			return null;
		}
	}

	public String toStringValue(Object modelObject) {
		return modelObject.toString();
	}
}
