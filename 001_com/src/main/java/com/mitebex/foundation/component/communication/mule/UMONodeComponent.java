package com.mitebex.foundation.component.communication.mule;

import org.mule.impl.UMODescriptorAware;
import org.mule.umo.lifecycle.Callable;
import org.mule.umo.lifecycle.Disposable;
import org.mule.umo.lifecycle.Initialisable;
import org.mule.umo.lifecycle.Startable;
import org.mule.umo.lifecycle.Stoppable;

/**
 * The most basic of mule components that handles a
 * single request, returns a single response and has a customizable lifecycle.
 */

public interface UMONodeComponent extends Callable, Initialisable, Startable, Stoppable, Disposable, UMODescriptorAware 
{

}
