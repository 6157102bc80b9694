package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

/**
 * Marks staging_table rows with the result of the transaction as part of a method interception.
 */
public class RowStagingTableUserSupervisorMarker extends RowStagingTableMarker {

	/**
	 * The SQL to locate and update the row being processed is built on the user_external_key instead
	 * of the normal external_key that other RowSynchronizers use.
	 * */
	@Override
	protected String makeStagingSQL(EnterpriseRowSynchronizer object) {
		return new StringBuilder()
			.append("UPDATE ")
			.append(object.getTableName())
			.append(" SET ")
			.append("alarmpoint_action")
			.append(" = ? ,")
			.append(LAST_CHANGE_FIELD)
			.append(" = ?  WHERE ")
			.append(((FieldSynchronizer) object.getFieldSynchronizers().get("user_external_key"))
					.getStageFieldName())
			.append(" = ?" )
			.toString();
	}
}
