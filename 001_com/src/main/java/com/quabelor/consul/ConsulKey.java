package com.quabelor.consul;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * Represents a Consul Key
 */
public class ConsulKey implements Serializable {

    private static final long serialVersionUID = 8519433032971487860L;
    final String envName;
    final String envType;
    final String organization;
    final String name;

    /**
     * Create a full key.
     *
     * @param envName      The environment name
     * @param envType      The environment type (e.g. dev, aws)
     * @param organization The organization
     * @param name         The name of the key (e.g. "server")
     */
    public ConsulKey(String envName, String envType, String organization, @NotNull String name) {
        this.envName = envName;
        this.envType = envType;
        this.organization = organization;
        this.name = name;
    }

    /**
     * Generate a Consul key from a path (i.e. "/" delimited string).
     * The last part is always the name. With two or more parts the first part is the
     * environment name, with three or more the second part is the environment type, and
     * with four or more the third part is the organization.
     *
     * @param path The path, which represents the key to generate
     */
    public ConsulKey(@NotNull String path) {
        // Because split drops trailing empty strings, "a/b/" gives two parts. A leading "/" leaves
        // parts[0] empty and is rejected.
        String[] parts = path.split("/");
        if (parts.length < 1 || parts[0] == null || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Invalid path " + path);
        }
        // The last part is always the name, so "a/b/c/d/e" loses "d" while "a", "b" and "c" fill
        // the other fields.
        name = parts[parts.length - 1];

        envName = (parts.length >= 2 ? parts[0] : null);
        envType = (parts.length >= 3 ? parts[1] : null);
        organization = (parts.length >= 4 ? parts[2] : null);

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConsulKey consulKey = (ConsulKey) o;

        // All fields compare without regard to case, and hashCode uppercases each one so that keys
        // equal here produce equal hashes.
        if (envName != null ? !envName.equalsIgnoreCase(consulKey.envName)
                : consulKey.envName != null) {
            return false;
        }
        if (envType != null ? !envType.equalsIgnoreCase(consulKey.envType) : consulKey.envType != null) {
            return false;
        }
        // The name is never null after path parsing, but the other constructor does not check it,
        // so a null name throws here.
        if (!name.equalsIgnoreCase(consulKey.name)) {
            return false;
        }
        if (organization != null ? !organization.equalsIgnoreCase(consulKey.organization)
                : consulKey.organization != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = envName != null ? envName.toUpperCase().hashCode() : 0;
        result = 31 * result + (envType != null ? envType.toUpperCase().hashCode() : 0);
        result = 31 * result + (organization != null ? organization.toUpperCase().toUpperCase().hashCode() : 0);
        result = 31 * result + name.toUpperCase().hashCode();
        return result;
    }

    /**
     * Null fields are left out with their separator, so "a/b" reads back as envName "a" and name
     * "b".
     */
    public String toPath() {
        StringBuilder b = new StringBuilder();
        if (envName != null) {
            b.append(envName).append('/');
        }
        if (envType != null) {
            b.append(envType).append('/');
        }
        if (organization != null) {
            b.append(organization).append('/');
        }
        b.append(name);
        return b.toString();
    }

}
