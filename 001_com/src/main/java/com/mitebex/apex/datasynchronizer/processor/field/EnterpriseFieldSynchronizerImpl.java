/*
 * Concrete field synchronizer that inherits all its behaviour from AbstractFieldSynchronizer.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

public class EnterpriseFieldSynchronizerImpl extends AbstractFieldSynchronizer {

}
