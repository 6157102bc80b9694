package com.quabelor.gwt.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Settings marked with this annotation should be persisted across page loads.  Which place level settings 
 * should be persisted should only be indicated for Place level settings (the settings annotated with this does not matter,
 * the fact that they are annotated with this does).
 * Which of the global and view level settings should be persisted is already defined in the PersistProperties class and should not be changed.
 */
@Retention(RetentionPolicy.RUNTIME)  
public @interface PersistSetting
{
}
