/*
 * Collects per-operation data in two Gson JSON objects: properties, which always hold the service
 * and operation names, and metric values. When closed, it hands itself to a close callback. The
 * builder supplies the names, the callback and an optional factory. createSubMetrics derives a
 * child whose properties are a copy of the parent's and whose operation name is the parent's plus
 * a dotted suffix. toJsonObject returns deep copies of both objects under "metrics" and
 * "properties", which is the layout FormatToSplunkMetrics reads. The JSON objects are mutable and
 * unlocked, so each instance is meant for the thread that created it.
 */
package com.mitebex.apex.component.scheduling.metrics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import javax.validation.constraints.NotNull;

public final class DefaultMetrics implements Metrics, Jsonable
{

    /**
     * Property key read by getServiceName and written by setServiceName; sub metrics inherit it
     * through the property copy.
     */
    private static final String METRIC_SERVICE_NAME = "service";

    private static final String METRIC_OPERATION_NAME = "operation";

    /**
     * A single shared Gson instance performs the serialize-and-parse round trip in copyJson.
     */
    private static final Gson GSON = new Gson();

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Invoked with this Metrics object when it is closed; may be null
     */
    private final Consumer<Jsonable> closeFunction;

    /**
     * Used to create sub metrics; when null a default strategy is used
     */
    private final MetricsFactory<DefaultMetrics> factory;

    /**
     * Metrics are mutable, but only safe for use within the specific thread
     * that it was created.
     */
    private JsonObject metrics;

    /**
     * Properties are mutable, but only safe for use within the specific thread
     * that it was created
     */
    private JsonObject properties;

    /**
     * Both JSON objects must exist before the names are set, because setServiceName and
     * setOperationName write into properties through putProperty.
     */
    private DefaultMetrics(final Builder builder)
    {
        this.metrics = new JsonObject();
        this.properties = new JsonObject();
        this.closeFunction = builder.closeFunction;
        this.factory = builder.factory;
        this.setServiceName(builder.service);
        this.setOperationName(builder.operation);
    }

    //------------------------------------------//
    //--Metrics--//
    //------------------------------------------//

    @Override
    public void putProperty(@NotNull final String name, @NotNull final String value)
    {
        this.properties.addProperty(name, value);
    }

    @Override
    public void putStringMetric(@NotNull final String name, @NotNull final String value)
    {
        this.metrics.addProperty(name, value);
    }

    @Override
    public void putNumberMetric(@NotNull final String name, long value)
    {
        this.metrics.addProperty(name, value);
    }

    @Override
    public void putNumberMetric(@NotNull final String name, double value)
    {
        this.metrics.addProperty(name, value);
    }

    /**
     * Adds count to an existing numeric value under name; otherwise it stores count alone,
     * replacing any non-numeric value. For example, error 0 then error 1 leaves 1, and a string
     * metric "x" followed by a count of 2 becomes 2. getAsLong truncates a stored double, so 2.5
     * plus 3 gives 5.
     */
    @Override
    public void addCountMetric(@NotNull final String name, @NotNull final long count)
    {
        long valueToSet = count;

        if(this.metrics.has(name))
        {
            JsonElement jsonElement = this.metrics.get(name);

            if(jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isNumber())
            {
                valueToSet += jsonElement.getAsLong();
            }

        }

        this.putNumberMetric(name, valueToSet);
    }

    @Override
    public String getServiceName()
    {
        return this.properties.get(METRIC_SERVICE_NAME).getAsString();
    }

    @Override
    public String getOperationName()
    {
        return this.properties.get(METRIC_OPERATION_NAME).getAsString();
    }

    /**
     * Both paths start the child either from the factory's product or from a builder copy of this
     * object's close handler and service. The child's properties are then replaced and its
     * operation renamed, so parent operation "job" and name "load" give "job.load". Metrics are
     * not copied, so the child starts with none.
     */
    @Override
    public Metrics createSubMetrics(String newOperationName)
    {
        DefaultMetrics subMetrics;

        if(this.factory != null)
        {
            subMetrics = this.makeSubMetricsWithGivenFactory();
        }
        else
        {
            subMetrics = this.makeSubMetricsWithDefaultStrategy();
        }

        // Must run before the rename, because the copy replaces the child's whole properties
        // object, including the operation name that the rename sets.
        this.copyPropertiesOverTo(subMetrics);
        this.modifyOperationNameFor(subMetrics, newOperationName);
        return subMetrics;
    }

    //------------------------------------------//
    //--Jsonable--//
    //------------------------------------------//

    @Override
    public JsonObject toJsonObject()
    {
        // Returning copies keeps callers from changing this object's state through the tree they
        // receive.
        JsonObject container = new JsonObject();
        JsonObject metricsBlock = this.copyJson(this.metrics);
        JsonObject propertiesBlock = this.copyJson(this.properties);
        container.add("metrics", metricsBlock);
        container.add("properties", propertiesBlock);
        return container;
    }

    //------------------------------------------//
    //--Helpers--//
    //------------------------------------------//

    /**
     * Closes this Metrics object by invoking the closeFunction supplied to its
     * builder, if any.
     */
    @Override
    public void close()
    {
        // Without a handler, closing does nothing; the handler receives this live object rather
        // than a copy.
        if(this.closeFunction == null)
        {
            return;
        }

        this.closeFunction.accept(this);
    }

    /**
     * Deep-copies by serializing to a JSON string and parsing it back, so no nested object is
     * shared between the copy and the source.
     */
    private JsonObject copyJson(JsonObject json)
    {
        return GSON.fromJson(GSON.toJson(json), JsonElement.class).getAsJsonObject();
    }

    private DefaultMetrics makeSubMetricsWithGivenFactory()
    {
        return this.factory.createMetrics();
    }

    /**
     * No operation name is set here because createSubMetrics overwrites the properties and the
     * operation name right afterwards.
     */
    private DefaultMetrics makeSubMetricsWithDefaultStrategy()
    {
        return DefaultMetrics.builder().withCloseHandler(this.closeFunction)
                .withServiceName(this.getServiceName()).build();
    }

    private void copyPropertiesOverTo(DefaultMetrics newMetrics)
    {
        newMetrics.properties = this.copyJson(this.properties);
    }

    private void modifyOperationNameFor(DefaultMetrics newMetrics, String newOpName)
    {
        String modifiedOpName = this.makeSubMetricsOperationName(newOpName);
        newMetrics.setOperationName(modifiedOpName);
    }

    private void setOperationName(String opName)
    {
        this.putProperty(METRIC_OPERATION_NAME, opName);
    }

    private void setServiceName(String serviceName)
    {
        this.putProperty(METRIC_SERVICE_NAME, serviceName);
    }

    private String makeSubMetricsOperationName(String newOpName)
    {
        return this.getOperationName() + "." + newOpName;
    }

    public static class Builder
    {

        /**
         * Both names default to empty strings, so a metrics object built without them still has
         * both properties present.
         */
        private String service = "";

        private String operation = "";

        private Consumer<Jsonable> closeFunction;

        /**
         * When left null, createSubMetrics falls back to the builder-based strategy.
         */
        private MetricsFactory<DefaultMetrics> factory;

        private Builder()
        {
        }

        public Builder withCloseHandler(@NotNull final Consumer<Jsonable> closeFunction)
        {
            this.closeFunction = closeFunction;
            return this;
        }

        public Builder withServiceName(@NotNull final String name)
        {
            this.service = name;
            return this;
        }

        public Builder withOperationName(@NotNull final String name)
        {
            this.operation = name;
            return this;
        }

        public Builder withFactory(MetricsFactory<DefaultMetrics> factory)
        {
            this.factory = factory;
            return this;
        }

        public DefaultMetrics build()
        {
            return new DefaultMetrics(this);
        }

    }

}
