/*
 * Declares an empty service class that has no fields or methods.
 */
package com.mitebex.apex.services.timing;

public class TimingReportService {
}
