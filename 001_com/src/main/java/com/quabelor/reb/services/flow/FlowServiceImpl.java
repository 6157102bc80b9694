/*
 * Service layer that validates a flow canvas before handing it to FlowDAO for storage, and passes
 * canvas reads straight through. The DAO is supplied through setFlowDAO and must be set before
 * either method is called.
 */
package com.quabelor.reb.services.flow;

import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.model.flow.FlowCanvas;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

public class FlowServiceImpl implements FlowService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(FlowServiceImpl.class);
    private FlowDAO flowDAO;

    public FlowDAO getFlowDAO() {
        return flowDAO;
    }

    public void setFlowDAO(FlowDAO flowDAO) {
        this.flowDAO = flowDAO;
    }

    @Override
    public List<FlowCanvas> getFlowCanvases(UUID applicationId) {
        return flowDAO.getFlowCanvasesByAppId(applicationId);
    }

    @Override
    public void save(FlowCanvas canvas) throws ValidationException {
        // Validation runs first, so a canvas with errors throws before flowDAO.save and is never
        // persisted.
        assertCanvasIsValid(validator -> validator.validateFlowCanvas(canvas));
        flowDAO.save(canvas);
    }

    /**
     * Each call builds a new FlowCanvasValidator, and the function chooses which of its checks to
     * run. Any error becomes a ValidationException that carries the full results for the caller to
     * report.
     */
    private void assertCanvasIsValid(Function<FlowCanvasValidator, ValidationResults> getValidationResults)
            throws ValidationException {
        FlowCanvasValidator validator = new FlowCanvasValidator();
        ValidationResults results = getValidationResults.apply(validator);
        if (results.hasErrors()) {
            ValidationException ex = new ValidationException();
            ex.setValidationResults(results);
            throw ex;
        }
    }
    
}
