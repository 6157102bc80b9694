/*
 * Contract for listing an application's flow canvases and for saving a canvas, where saving may
 * fail validation.
 */
package com.quabelor.reb.services.flow;

import com.quabelor.model.flow.FlowCanvas;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;
import java.util.UUID;

public interface FlowService {

    List<FlowCanvas> getFlowCanvases(UUID applicationId);
    void save(FlowCanvas canvas) throws ValidationException;
    
}
