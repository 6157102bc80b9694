/*
 * Mutable pair of long values, an annotation count and the age of the latest annotation, both 0
 * until set and with no behaviour of their own.
 */
package com.quabelor.reb.server.annotation;

public class EventAnnotationActivity {
	private long annotationCount;
	private long latestAnnotationAge;

	public long getAnnotationCount() {
		return annotationCount;
	}
	
	public void setAnnotationCount(long annotationCount) {
		this.annotationCount = annotationCount;
	}

	public long getLatestAnnotationAge() {
		return latestAnnotationAge;
	}

	public void setLatestAnnotationAge(long latestAnnotationAge) {
		this.latestAnnotationAge = latestAnnotationAge;
	}

}
