/*
 * Carries one tenant's identity and environment data: domain, instance name, optional customer id,
 * environment name and type, Consul environment and multinode version. Instances are made only
 * through the nested TenantInfoBuilder. Its with* calls may run in any order and return the
 * builder for chaining, and build then copies the collected values into the final fields.
 */
package com.mitebex.apex.dao.datasource;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.concurrent.Immutable;

@Immutable
public class TenantInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String domainName;
    private final String instanceName;
    private final UUID customerId;
    private final String envName;
    private final String consulEnv;
    private final String envType;
    private final String multinodeVersion;

    /**
     * Copies the builder's current values, so later with* calls on the same builder do not change
     * this instance. Values that were never set stay null.
     */
    private TenantInfo(TenantInfoBuilder builder) {
        this.domainName = builder.domainName;
        this.instanceName = builder.instanceName;
        this.customerId = builder.customerId;
        this.envName = builder.envName;
        this.envType = builder.envType;
        this.consulEnv = builder.consulEnv;
        this.multinodeVersion = builder.multinodeVersion;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    /**
     * Customer id is the only field wrapped in Optional; a null id becomes Optional.empty().
     */
    public Optional<UUID> getCustomerId() {
        return Optional.ofNullable(customerId);
    }

    public String getEnvName() {
        return envName;
    }

    public String getEnvType() {
        return envType;
    }

    public String getConsulEnv() {
        return consulEnv;
    }

    public String getMultinodeVersion() {
        return multinodeVersion;
    }

    /**
     * A mutable builder with no validation, so any field may be null in the result. Each call to
     * build makes a separate TenantInfo from the values set so far.
     */
    public static class TenantInfoBuilder {
        private String domainName;
        private String instanceName;
        private UUID customerId;
        private String envName;
        private String envType;
        private String consulEnv;
        private String multinodeVersion;

        public static TenantInfoBuilder newBuilder() {
            return new TenantInfoBuilder();
        }

        public TenantInfoBuilder withDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public TenantInfoBuilder withInstanceName(String instanceName) {
            this.instanceName = instanceName;
            return this;
        }

        public TenantInfoBuilder withCustomerId(UUID customerId) {
            this.customerId = customerId;
            return this;
        }

        public TenantInfoBuilder withEnvName(String envName) {
            this.envName = envName;
            return this;
        }

        public TenantInfoBuilder withEnvType(String envType) {
            this.envType = envType;
            return this;
        }

        public TenantInfoBuilder withConsulEnv(String consulEnv) {
            this.consulEnv = consulEnv;
            return this;
        }

        public TenantInfoBuilder withMultinodeVersion(String multinodeVersion) {
            this.multinodeVersion = multinodeVersion;
            return this;
        }
        public TenantInfo build() {
            return new TenantInfo( this );
        }
    }

    /**
     * Lists every field, including the null ones, for logging.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TenantInfo.class)
                .add("domainName", domainName)
                .add("instanceName", instanceName)
                .add("customerId", customerId)
                .add("envName", envName)
                .add("envType", envType)
                .add("consulEnv", consulEnv)
                .add("multinodeVersion", multinodeVersion)
                .toString();
    }
}
