/*
 * Collects import errors for one ImportJob into a list supplied by the caller, and formats their
 * messages through the given LogProxy; validators call formatMessage and then add. Each error is
 * linked to the job and stamped with the job's state as read at the moment add is called.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.dataimport.ImportError;
import com.mitebex.apex.model.dataimport.ImportJob;
import com.mitebex.foundation.log.LogMessages;
import com.mitebex.foundation.log.LogProxy;

import java.util.List;

class ImportErrorCollection {
		
		private ImportJob job;
		private List<ImportError> errors;
		private final LogProxy LOGGER;
		
		ImportErrorCollection(ImportJob job, List<ImportError> errors, LogProxy logger) {
			this.job = job;
			this.errors = errors;
			this.LOGGER = logger; 
		}
	
		/**
		 * Appends errors in call order with no deduplication; the file validator passes row -1 and
		 * a null field for file-wide errors.
		 */
		void add(long lineNumber, 
				String message, 
				String fieldName, 
				ErrorClassification classification) {
			
			ImportError err = buildError(lineNumber, message, fieldName, classification);
			errors.add(err);
		}

		String formatMessage(LogMessages logRef, Object... params) {
			return LOGGER.format(logRef, params);
		}
		
		int getErrorCount() {
			return errors.size();
		}
		
		/**
		 * Returns the list given to the constructor, so the caller also sees errors added later.
		 */
		List<ImportError> getErrors() {
			return errors;
		}
		
		boolean hasErrors() {
			return ! errors.isEmpty();
		}
		
	    private ImportError buildError(long row, 
	    		String errorMessage, 
	    		String fieldName, 
	    		ErrorClassification classification) {
	        
	        ImportError importError = new ImportError();
	        
	        importError.setRow(row);
	        importError.setError(errorMessage);
	        importError.setFieldName(fieldName);
	        importError.setParent(job);
	        importError.setState(job.getState());
	        importError.setClassification(classification);
	        return importError;
	    }

}
