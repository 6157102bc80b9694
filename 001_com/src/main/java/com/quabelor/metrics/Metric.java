package com.quabelor.metrics;

import com.mitebex.foundation.utility.StringUtility;

/**
 * Model of the information that can be shared with a metrics server.
 *
 */
public class Metric {

    private MetricType type;
    private String name;

    public Metric(MetricType type, String name) {
        // An empty suffix is skipped by appendSuffix, so the name is kept unchanged.
        this(type, name, "");
    }

    /**
     * The suffixes are cleaned and joined with "." by appendSuffix, so the stored name already
     * contains them.
     */
    public Metric(MetricType type, String name, String... nameSuffixes) {
        this.type = type;
        this.name = appendSuffix(name, nameSuffixes);
    }

    public MetricType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Helper method to append the specified suffix(es) to a metric name.
     *
     * @param metricName Metric name.
     * @param args Vararg of suffixes that should be added to the metric name.
     * @return The resulting metric name with the suffix(es) appended.
     */
    public static String appendSuffix(String metricName, String... args) {

        // Example: appendSuffix("a.b", "my host", "x/y.z") gives "a.b.myhost.x_y_z". Null or empty
        // suffixes are skipped, and a null args array leaves the name unchanged.
        StringBuilder name = new StringBuilder(metricName);

        if (args != null) {
            for (String arg : args) {
                if(!StringUtility.isEmptyString(arg)) {

                    String replaced = arg;
                    try {
                        // Replace all the whitespaces with empty string.
                        replaced = arg.replaceAll("\\s", "")
                                // Replace . and / with underscore.
                                .replaceAll("[\\./]", "_");
                    } catch(Exception ex) {
                        // Suppress the exception as it will rarely happen.
                    }

                    // Append the replaced arg to the final metric name.
                    name.append(".");
                    // A dot or slash inside a suffix becomes "_" so it does not add extra levels
                    // to the dotted StatsD name.
                    name.append(replaced);

                }
            }
        }

        return name.toString();

    }

}
