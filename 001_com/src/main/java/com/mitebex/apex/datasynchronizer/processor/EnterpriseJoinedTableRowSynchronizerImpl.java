package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseJoinedTableFieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Row handler for a joined table. It only copies values into a collection model object and never
 * persists anything itself.
 */
public class EnterpriseJoinedTableRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl implements
        EnterpriseJoinedTableRowSynchronizer {
	
	
	private Map<String, EnterpriseJoinedTableFieldSynchronizer> joinedTableFieldSynchronizers;
	
    private long orgId;
    
    /**
     * Constructor of this class.
     */
    public EnterpriseJoinedTableRowSynchronizerImpl() {
    	
    }
    
	@Override
	public void processRow(ResultSet resultSet) throws SQLException {

		// The base class field synchronizers are ignored; only the joined-table field
		// synchronizers are read for each row.
		for (FieldSynchronizer fieldSynchronizer : getJoinedTableFieldSynchronizers().values()) {
			// The audit factory's field name and value are updated for each field, so an audit
			// raised during the copy names the field being processed.
			SynchronizerAuditEventFactory.setFieldName(fieldSynchronizer.getStageFieldName());

            // Only the joined table field synchronizers are processed; each copies
            // its extracted staging value into the model object it was given.

			fieldSynchronizer.extractStagingValue(resultSet);
			SynchronizerAuditEventFactory.setFieldValue(fieldSynchronizer.getStageFieldValue());
			fieldSynchronizer.copyStagingToModel();
		}
		

	}

    /**
     * @inheritDoc
    */
    
    public long getOrgId() {
        return orgId;
    }

    /**
     * @inheritDoc
    */
    public void setOrgId(final long orgId) {
        // Every joined field synchronizer receives the org id as well, so the map must already be
        // set when this is called.
        this.orgId = orgId;
		for (FieldSynchronizer fieldSynchronizer : getJoinedTableFieldSynchronizers().values()) {
            // The joined table field synchronizers also need the orgId.
			fieldSynchronizer.setOrgId(orgId);
		}
    }
    
    @Override
    public void commitResults() {
    	// No need to do anything, Collections are handled by the main table synchronizer.
    	// Do not call performRowValidation(), it will dereference a null partner.
    }

	public Map<String, EnterpriseJoinedTableFieldSynchronizer> getJoinedTableFieldSynchronizers() {
		return joinedTableFieldSynchronizers;
	}

	public void setJoinedTableFieldSynchronizers(
			Map<String, EnterpriseJoinedTableFieldSynchronizer> joinedTableFieldSynchronizers) {
		this.joinedTableFieldSynchronizers = joinedTableFieldSynchronizers;
	}

}
