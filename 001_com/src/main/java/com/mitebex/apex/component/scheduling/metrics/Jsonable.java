package com.mitebex.apex.component.scheduling.metrics;

import com.google.gson.JsonObject;

import javax.annotation.concurrent.NotThreadSafe;
import javax.validation.constraints.NotNull;

/**
 * Thread safety depends on the use of the implementing class.
 */
@NotThreadSafe
public interface Jsonable
{

    /**
     * Result must be non-null; formatters read "metrics" and "properties" blocks from it.
     */
    @NotNull
    JsonObject toJsonObject();

}
