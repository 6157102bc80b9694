/*
 * Notification subtype for persons that adds no methods beyond the base notification contract.
 */
package com.quabelor.model.content;

public interface ContentPersonNotification extends ContentNotification
{
}
