/*
 * Recipient contract for a person, with first and last name, preferred and site language codes,
 * org id and current country id.
 */
package com.quabelor.model.content;

public interface ContentPerson extends ContentRecipient
{

    String getFirstName();

    String getLastName();

    String getPreferredLanguageCode();

    String getSiteLanguageCode();

    long getOrgId();

    long getCurrentCountryId();
}
