package com.mitebex.foundation.component.communication.mule;

import com.mitebex.foundation.component.communication.LogMessages;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.RemoteMessageBusMessage;
import com.mitebex.foundation.log.LogProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.mule.model.DynamicEntryPoint;
import org.mule.model.NoSatisfiableMethodsException;
import org.mule.umo.UMOEventContext;
import org.mule.umo.transformer.TransformerException;

/**
 * Entry point used for MessageBusComponents. It invokes the one public method of the
 * component that takes a single MessageBusMessage or RemoteMessageBusMessage parameter
 * accepting the transformed payload (deliveryFailed excluded). If there is not exactly
 * one such method, an InvocationTargetException is thrown.
 */

@SuppressWarnings("rawtypes")
public class MessageBusComponentDynamicEntryPoint extends DynamicEntryPoint
{

    private static final String DELIVERY_FAILED_METHOD_NAME = "deliveryFailed";
    
    public MessageBusComponentDynamicEntryPoint()
    {
        super();
    }


    @Override
    public Object invoke(Object component, UMOEventContext context)
        throws InvocationTargetException, IllegalAccessException, TransformerException
    {
        
        // A null transformed payload fails on getClass() with a NullPointerException.
        Object payload = context.getTransformedMessage();
        List<Method> entryPoints = getSatisfiableMethods(component.getClass(), payload.getClass());        

        if (entryPoints.size() == 1) {
            // The target is chosen from the runtime payload class.
            Method method = entryPoints.get(0);
            return method.invoke(component, payload);
        }
        
        // Zero matches and several matches both end here. Several matches happen when overloads
        // take a type and its supertype, since both accept the payload.
        throw new InvocationTargetException(new NoSatisfiableMethodsException(component.getClass(), payload.getClass()), 
            new LogProxy(MessageBusComponentDynamicEntryPoint.class).logString(LogMessages.DUPLI_ENTRY,
                    component.getClass().getName(), payload.getClass().getName()));
    }


    /**
     * Gets the candidate entry point list for the given messageBusComponent and payload. This will find any public method
     * with a single parameter of MessageBusMessage or RemoteMessageBusMessage type (or a subclass) that accepts the payload
     *
     * @param messageBusComponent the component class to interrogate
     * @param payloadClazz        the type of the payload
     * @return the list of found methods or an empty List if none are found
     */
    private List<Method> getSatisfiableMethods(Class messageBusComponent, Class payloadClazz)
    {        
        List<Method> entryPoints = new ArrayList<Method>();

        // getMethods() returns only public methods, including inherited ones. Inherited overloads
        // therefore count toward the single-match rule.
        Method[] methods = messageBusComponent.getMethods();
        Iterator it = Arrays.asList(methods).iterator();
        while (it.hasNext()) {
            Method method = (Method) it.next();
            Class[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 1 && (MessageBusMessage.class.isAssignableFrom(parameterTypes[0]) || 
                    RemoteMessageBusMessage.class.isAssignableFrom(parameterTypes[0]))) {
                // Condition 1:  It is a single parameter of type MessageBusMessage or RemoteMessageBusMessage (or a descendant)
                if (!method.getName().equals(DELIVERY_FAILED_METHOD_NAME)) {
                    // Condition 2:  It isn't handling deliveryFailed
                    if (parameterTypes[0].isAssignableFrom(payloadClazz)) {
                        // Condition 3:  The payload can be passed in to it
                        entryPoints.add(method);
                    }
                }
            }
        }

        return entryPoints;
    }
}
