/*
 * Push device contract with a registration id and an account id; unlike the Apple variant it does
 * not extend ContentDevice.
 */
package com.quabelor.model.content;

public interface GcmPushContentDevice
{

    String getRegistrationId();

    String getAccountId();
}
