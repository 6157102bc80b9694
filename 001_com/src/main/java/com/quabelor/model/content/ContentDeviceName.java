/*
 * Read-only contract with one name string, returned by each recipient's getDeviceName.
 */
package com.quabelor.model.content;

public interface ContentDeviceName
{

    String getName();

}
