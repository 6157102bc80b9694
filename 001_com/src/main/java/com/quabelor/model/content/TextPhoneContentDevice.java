/*
 * Content device that also carries a country code for its phone.
 */
package com.quabelor.model.content;

public interface TextPhoneContentDevice extends ContentDevice
{

    String getCountryCode();

}
