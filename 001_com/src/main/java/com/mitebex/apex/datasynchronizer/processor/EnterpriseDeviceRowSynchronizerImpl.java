/*
 * Reads the staging column name and the current staging value of the field synchronizer registered
 * under DEVICE_NAME; that field must be mapped, or the lookup's null result fails both getters.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

public class EnterpriseDeviceRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl implements EnterpriseDeviceRowSynchronizer {
	
	public String getDeviceNameField() {
		FieldSynchronizer fieldSynchronizer = getFieldSynchronizers().get(DEVICE_NAME);
		return fieldSynchronizer.getStageFieldName();
	}

	public String getDeviceNameValue() {
		FieldSynchronizer fieldSynchronizer = getFieldSynchronizers().get(DEVICE_NAME);
		return fieldSynchronizer.getStageFieldValue();
	}
}
