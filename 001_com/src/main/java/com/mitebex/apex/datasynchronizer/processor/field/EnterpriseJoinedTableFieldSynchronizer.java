/*
 * Marker interface for joined-table field synchronizers that adds nothing to FieldSynchronizer.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

public interface EnterpriseJoinedTableFieldSynchronizer extends FieldSynchronizer {

}
