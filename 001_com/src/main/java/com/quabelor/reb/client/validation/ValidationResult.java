/*
 * Holds one validation outcome: an optional context id (null means global), a category type, an
 * index, a status and an optional message key with string arguments. Instances start from a
 * Builder whose defaults describe a successful PROPERTY result with no key and an empty argument
 * list, and the public constructors only override the context and the type. The addErrorMessage
 * methods then turn that same instance into an error, and throwAsValidationException converts such
 * an error into a checked ValidationException. equals, hashCode and toString cover all six fields,
 * so two results are equal only when every field matches.
 */
package com.quabelor.reb.client.validation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.quabelor.reb.exceptions.ValidationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data object describing a single validation outcome.
 */
public class ValidationResult implements Serializable {

    private static final long serialVersionUID = 2605864614705681893L;

    /**
     * Throws only for ERROR status; SUCCESS, WARNING and INFO results return normally. The
     * argument must not be null, since its status is read straight away.
     */
    public static void throwAsValidationException(ValidationResult validationResult)
            throws ValidationException {
        if (validationResult.isError()) {
            throw new ValidationException(validationResult);
        }
    }

    /**
     * Each constant carries a display label that toString returns, so printing APPLICATION yields
     * "engine" rather than the constant name; name() still gives the constant name.
     */
    public static enum Type {
        PROPERTY("properties"),
        RECIPIENT("recipients"),
        DEVICEFILTER("deviceFilter"),
        APPLICATION("engine"),
        FLOW_CANVAS("flow"),
        MESSAGE_PANEL("form"),
        RESPONSE_CHOICE("response choice"),
        VOICE_STEPS("voice steps"),
        EMAIL_TEMPLATES("email messages"),
        SMS_TEMPLATES("text messages"),
        SITES("sites"),
        CONFERENCE_BRDIGE("conference bridge"),
        PERSON("person"),
        INTEGRATION("integration");

        private final String type;

        private Type(String type) {
            this.type = type;
        }

        public String toString() {
            return this.type;
        }
    }

    public static enum Status {
        SUCCESS, WARNING, ERROR, INFO
    }

    /**
     * Null marks a result that belongs to no particular context; toString prints such a context as
     * "Global (null)".
     */
    private static final String GLOBAL_ID = null;
    private String id;
    private Type type;
    private int index;
    private Status status;
    private ValidationMessageKey key;
    private List<String> messageArgs;

    public ValidationResult() {
        this(new Builder());
    }

    public ValidationResult(String context) {
        this(new Builder().id(context));
    }

    public ValidationResult(String context, Type type) {
        this(new Builder().id(context).type(type));
    }

    /**
     * Copies each builder field as it stands, so the result holds the same messageArgs list object
     * the builder held.
     */
    private ValidationResult(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.index = builder.index;
        this.status = builder.status;
        this.key = builder.key;
        this.messageArgs = builder.messageArgs;
    }

    /**
     * Feeds the current values back into a new Builder so a caller can change a few fields and
     * build a separate result; the argument list reference is passed along as it is.
     */
    public Builder toBuilder() {
        return new Builder().id(this.id).type(this.type)
                .index(this.index).status(this.status).key(this.key)
                .messageArgs(this.messageArgs);
    }

    /**
     * Context is an identifier that can be used in your view to pick out where the message should be shown.
     */
    public String getContext() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public ValidationMessageKey getKey() {
        return this.key;
    }

    public Status getStatus() {
        return this.status;
    }

    public List<String> getMessageArgs() {
        return this.messageArgs;
    }

    /**
     * Options are <code>Success, Warning, Error, and Info.</code>
     */
    public boolean isSuccess() {
        return Status.SUCCESS == this.getStatus();
    }

    public boolean isWarning() {
        return Status.WARNING == this.getStatus();
    }

    public boolean isError() {
        return Status.ERROR == this.getStatus();
    }

    public boolean isInfo() {
        return Status.INFO == this.getStatus();
    }

    /**
     * Type is an extra data point that can be used when you dump validationResults to a single
     * piece of screen real estate. The real estate will have a category set and the type it to determine
     * if it goes there.  Optional, null is supported.
     */
    public Type getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValidationResult) {
            ValidationResult that = (ValidationResult) o;
            // Objects.equal on the int index boxes both sides and compares by value, and the list
            // comparison uses List.equals, so arguments must match element by element and in
            // order.
            return Objects.equal(this.id, that.id)
                    && Objects.equal(this.type, that.type)
                    && Objects.equal(this.index, that.index)
                    && Objects.equal(this.status, that.status)
                    && Objects.equal(this.key, that.key)
                    && Objects.equal(this.messageArgs, that.messageArgs);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, type, index, status, key, messageArgs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("ValidationResult")
                .add("context", (id == null) ? "Global (null)" : id).add("type", type)
                .add("index", index).add("status", status).add("key", key)
                .add("messageArgs", messageArgs).toString();
    }

    /**
     * Each addErrorMessage overload switches the status to ERROR in place, so a result created as
     * a success can later become an error without building a new object.
     */
    public ValidationResult addErrorMessage(ValidationMessageKey key) {
        this.status = Status.ERROR;
        this.key = key;
        return this;
    }

    public ValidationResult addErrorMessage(ValidationMessageKey key, List<String> messageArgs) {
        this.status = Status.ERROR;
        this.key = key;
        this.messageArgs = messageArgs;
        return this;
    }

    /**
     * Unlike the other overloads this one returns nothing and cannot be chained; the varargs are
     * wrapped with Arrays.asList, which gives a fixed-size list backed by the array.
     */
    public void addErrorMessage(ValidationMessageKey key, String... messages) {
        this.status = Status.ERROR;
        this.key = key;
        this.messageArgs = Arrays.asList(messages);
    }

    /**
     * An error with a plain message and no key; the message is kept as the only argument.
     */
    public ValidationResult addErrorMessage(String message) {
        // Any key set earlier is left as it was; only the status and the arguments change.
        this.status = Status.ERROR;
        this.messageArgs = new ArrayList<>(Arrays.asList(message));
        return this;
    }

    /**
     * With no setter called, build() gives a success result of type PROPERTY with global context,
     * index 0, no key and an empty mutable argument list, which is exactly what the no-argument
     * constructor produces.
     */
    public static class Builder {

        private String id = GLOBAL_ID;
        private Type type = Type.PROPERTY;
        private int index = 0;
        private Status status = Status.SUCCESS;
        private ValidationMessageKey key = null;
        private List<String> messageArgs = new ArrayList<>();

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder index(int index) {
            this.index = index;
            return this;
        }

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder key(ValidationMessageKey key) {
            this.key = key;
            return this;
        }

        public Builder messageArgs(List<String> messageArgs) {
            this.messageArgs = messageArgs;
            return this;
        }

        public Builder messageArgs(String... messageArgs) {
            this.messageArgs = Arrays.asList(messageArgs);
            return this;
        }

        /**
         * Each call creates a new result from the builder's current values, so one builder can
         * produce several results.
         */
        public ValidationResult build() {
            return new ValidationResult(this);
        }

    }

}
