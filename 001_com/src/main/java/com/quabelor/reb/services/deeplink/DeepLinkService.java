/*
 * Exposes one operation, purge, for removing stored deep links.
 */
package com.quabelor.reb.services.deeplink;

public interface DeepLinkService
{
    void purge();
}
