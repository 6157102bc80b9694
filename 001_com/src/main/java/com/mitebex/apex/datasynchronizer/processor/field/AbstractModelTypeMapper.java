package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;

public abstract class AbstractModelTypeMapper
			implements ModelTypeMapper
{
	private AuditSyncService auditSyncService;
		
		public AuditSyncService getAuditSyncService() {
			return this.auditSyncService;
		}
		
		public void setAuditSyncService( final AuditSyncService auditSyncService_p ) {
			this.auditSyncService = auditSyncService_p;
		}
		
	/**
	 * Logs a PARTIAL_FAILURE warning for the field currently set on the audit factory; it does not
	 * throw.
	 */
	protected void warnMapFailure( final String value_p, final String message_p )
	{
		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(
				AlarmPointSyncAuditEventType.INVALID_VALUE,
				SynchronizerAuditEventFactory.getFieldName( ),
				value_p );

		sae.setAuditMessage( message_p );
		sae.setStatus( AlarmPointSyncStatusType.PARTIAL_FAILURE );

		getAuditSyncService().logWarnAuditEvent( sae );
	}

	/**
	 * Logs a NOT_FOUND warning for a reference value that could not be resolved.
	 */
	protected void warnMissingReferenceEvent( final String value_p )
	{
		final StringBuilder sb = new StringBuilder( );
		sb.append( "Cannot locate referenced object: " );
		sb.append( value_p );

		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(
				AlarmPointSyncAuditEventType.NOT_FOUND,
				SynchronizerAuditEventFactory.getFieldName( ),
				value_p );

		sae.setStatus( AlarmPointSyncStatusType.WARNING );
		sae.setAuditMessage( sb.toString() );

		getAuditSyncService().logWarnAuditEvent( sae );
	}

	/*
	 * This method appends a comma delimited list of string values to a given
	 * StringBuilder. It assumes that the given values are enum values from
	 * a larger enum, and for every value that is not the first added, the ", "
	 * delimiter is used.
	 *
	 * At the end the StringBuilder a . terminator is appended.
	 */
	protected void appendCommaDelimitedEnums( final StringBuilder sb_p, final Object[] values_p )
	{
		boolean addComma = false;

		// An empty array appends only the "." terminator.
		for ( Object obj : values_p )
		{
			if ( addComma )
			{
				sb_p.append( ", " );
			}
			else
			{
				addComma = true;
			}

			sb_p.append( obj.toString() );
		}

		sb_p.append( "." );
	}
}
