/*
 * Holds one entry of a Consul key/value listing: its key, its cleartext value, its flags and its
 * lock, create and modify indexes. Instances are immutable and are made only through
 * ConsulValueBuilder, whose build() requires a key. ConsulValueSerializerDeserializer fills the
 * builder from JSON and reads the getters back when writing JSON. equals and hashCode cover all
 * six fields, so two entries that differ only in modifyIndex are unequal.
 */
package com.quabelor.consul;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Models the information returned from Consul
 */
public class ConsulValue {
	private final long lockIndex;
	private final String key;
	private final int flags;
	private final String value;
	private final long createIndex;
	private final long modifyIndex;

	/**
	 * Copies the builder's fields at build time, so later builder calls do not change this
	 * instance.
	 */
	private ConsulValue(ConsulValueBuilder builder) {
		this.lockIndex = builder.lockIndex;
		this.key = builder.key;
		this.flags = builder.flags;
		this.value = builder.value;
		this.createIndex = builder.createIndex;
		this.modifyIndex = builder.modifyIndex;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also rejects null; the identity check after it only skips the field
		// comparison.
		if (!(obj instanceof ConsulValue)) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		ConsulValue that = (ConsulValue) obj;

		return new EqualsBuilder()
				.append(this.lockIndex, that.lockIndex)
				.append(this.key, that.key)
				.append(this.flags, that.flags)
				.append(this.value, that.value)
				.append(this.createIndex, that.createIndex)
				.append(this.modifyIndex, that.modifyIndex)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal instances get equal hash codes.
		return new HashCodeBuilder().
				append(lockIndex).
				append(key).
				append(flags).
				append(value).
				append(createIndex).
				append(modifyIndex).
				toHashCode();

	}

	@Override
	public String toString() {
		// The value is printed in cleartext.
		return MoreObjects.toStringHelper(ConsulValue.class)
				.add("Lock Index", lockIndex)
				.add("Key", key)
				.add("Flags", flags)
				.add("Value", value)
				.add("Create Index", createIndex)
				.add("Modify Index", modifyIndex).toString();
	}

	public long getLockIndex() {
		return lockIndex;
	}

	public String getKey() {
		return key;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Returns the content of the ConsulValue as a cleartext String.
	 *
	 * @return The content of the ConsulValue as a String.
	 */
	public String getValue() {
		return value;
	}

	public long getCreateIndex() {
		return createIndex;
	}

	public long getModifyIndex() {
		return modifyIndex;
	}

	/**
	 * Assists with the generation of ConsulValues.
	 */
	public static class ConsulValueBuilder {
		/**
		 * Fields left unset keep Java defaults: zero for the numbers and null for the key and
		 * value.
		 */
		private long lockIndex;
		private String key;
		private int flags;
		private String value;
		private long createIndex;
		private long modifyIndex;

		public static ConsulValueBuilder newBuilder() {
			return new ConsulValueBuilder();
		}
		public ConsulValueBuilder withLockIndex(long lockIndex) {
			this.lockIndex = lockIndex;
			return this;
		}

		public ConsulValueBuilder withKey(String key) {
			this.key = key;
			return this;
		}

		public ConsulValueBuilder withFlags(int flags) {
			this.flags = flags;
			return this;
		}

		/**
		 * Note that this is a cleartext String value.
		 *
		 * @param value the value to set on the {@link ConsulValue}
		 * @return The {@link ConsulValueBuilder} that will generate the ConsulValue
		 */
		public ConsulValueBuilder withValue(String value) {
			this.value = value;
			return this;
		}

		public ConsulValueBuilder withCreateIndex(long createIndex) {
			this.createIndex = createIndex;
			return this;
		}

		public ConsulValueBuilder withModifyIndex(long modifyIndex) {
			this.modifyIndex = modifyIndex;
			return this;
		}

		public ConsulValue build() {
			// A null key fails here with NullPointerException; a null value is allowed and stands
			// for a JSON null Value.
			Preconditions.checkNotNull(key);
			return new ConsulValue(this);
		}
	}
}
