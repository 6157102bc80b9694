/*
 * Names of job parameters, most of which carry a default period in milliseconds through
 * defaultLongValue. Calling that method on a constant without an override, such as BEAN_NAME,
 * throws.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public enum JobParameter {

	BEAN_NAME,

	ARCHIVE_RUNTIME_DATA_PERIOD {
		@Override
		public long defaultLongValue() {
			return 604800000; // one week
		}
	},
	PURGE_ARCHIVE_DATA_PERIOD {
		@Override
		public long defaultLongValue() {
			// 2,592,000,000 is 30 × 86,400,000 ms and is larger than the int maximum, which is why
			// it needs the L suffix. The one-week value of 604,800,000 still fits in an int.
			return 2592000000L; // 30 days
		}
	},
	EXPIRED_COVERAGES_RETENTION_PERIOD {
		@Override
		public long defaultLongValue() {
			return 604800000; // one week
		}
	},
	REVISION_DATA_RETENTION_PERIOD {
		@Override
		public long defaultLongValue() {
			return 31536000000L; // 365 days
		}
	},
	EXPIRED_STATISTICS_RETENTION_PERIOD {
		@Override
		public long defaultLongValue() {
			return 2592000000L; // 30 days
		}
	},
	RECIPIENT_PERFORMANCE_RETENTION_PERIOD {
		@Override
		public long defaultLongValue() {
			return 31536000000L; // 365 days
		}
	},
	EXPIRED_SECURITY_WEBSERVICE_AUDIT_RETENTION_PERIOD {
		@Override
		public long defaultLongValue() {
			return 7776000000L; // 90 days
		}
	},
	;

	public long defaultLongValue() {
		throw new AlarmPointRuntimeException("Invalid Default value.");
	}
}
