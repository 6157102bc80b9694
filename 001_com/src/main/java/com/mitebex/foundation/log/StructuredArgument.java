package com.mitebex.foundation.log;

public class StructuredArgument {
    private final String key;
    private final Object value;

    public StructuredArgument(String key, Object value) {
        super();
        this.key = key;
        this.value = value;
    }

    /**
     * A null key gives a null argument, which the metadata builder ignores; a null value is kept
     * but is left out of META.
     */
    public static StructuredArgument keyValue(String key, Object value) {
        if (key == null) {
            return null;
        }
        return new StructuredArgument(key, value);
    }

    /**
     * Synonymous for {@link #keyValue(String, Object)}, this static method instantiates a StructuredArgument with
     * provided key and value
     *
     * @param key   The key of the key value pair that will show up in the meta field in the log
     * @param value The value of the key value pair that will show up in the meta field in the log
     * @return inline structured argument
     */
    public static StructuredArgument v(String key, Object value) {
        return StructuredArgument.keyValue(key, value);
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Used when the argument is written as part of a message placeholder.
        return key + ": '" + value + "'";
    }
}
