package com.mitebex.foundation.component.communication.mule;

import com.mitebex.foundation.component.communication.MessageBusComponent;

import org.mule.model.DynamicEntryPoint;
import org.mule.umo.UMODescriptor;
import org.mule.umo.model.ModelException;
import org.mule.umo.model.UMOEntryPoint;
import org.mule.umo.model.UMOEntryPointResolver;

/**
 * <code>MessageBusComponentEntryPointResolver</code> is responsible for resolving an
 * endpoint method to invoke on the component.
 * 
 */

public class MessageBusComponentEntryPointResolver implements UMOEntryPointResolver
{

    /**
     * Returns a MessageBusComponentDynamicEntryPoint for MessageBusComponents,
     * a plain DynamicEntryPoint otherwise.
     * 
     * @param descriptor the descriptor to extract the entry point from.
     * @return UMOEntryPoint
     */
    public UMOEntryPoint resolveEntryPoint(UMODescriptor descriptor)  throws ModelException
    {
        // The decision depends on the live component instance stored under "_instanceRef". If it
        // is missing, the component falls back to Mule's plain DynamicEntryPoint.
        if (descriptor.getProperties().get("_instanceRef") instanceof MessageBusComponent) {
            return new MessageBusComponentDynamicEntryPoint();
        } else {
            return new DynamicEntryPoint();
        }
    }

}
