/*
 * Checks how URLAliasImpl builds its alias URL from the base URL and key, and appends added
 * parameters to the target URL only when asked. It also checks that an expiry is set for a
 * lifetime of 60 but not for 0.
 */
package com.mitebex.apex.model.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class URLAliasImplTest {

    @Test
    public void aliasUrlAndTargetWithParameters() {
        URLAliasImpl alias = new URLAliasImpl("https://host/app/page?x=1", "https://host", 60);
        alias.setKey("abc123");
        alias.addParameter("notificationId", "42");
        alias.addParameter("response", "OK");

        assertEquals("https://host/ua/abc123", alias.getAliasUrl());
        assertEquals("notificationId=42&response=OK", alias.getQueryString());
        // The target already has a query string, so the parameters join it with & rather than ?.
        assertEquals("https://host/app/page?x=1&notificationId=42&response=OK", alias.getTargetUrl(true));
        assertEquals("https://host/app/page?x=1", alias.getTargetUrl(false));
        assertTrue(alias.getExpiryDate().getTime() > System.currentTimeMillis());
    }

    @Test
    public void contextEndingInSeparatorAndNoExpiry() {
        URLAliasImpl alias = new URLAliasImpl("https://host/t", "https://host", 0);
        alias.setKey("k");
        // With this context set and no parameters added, the target with parameters equals the
        // bare target, and the alias URL keeps the /ua/ form.
        alias.setUrlAliasContext(URLAlias.URL_ALIAS_REB_CONTEXT);

        assertEquals("https://host/ua/k", alias.getAliasUrl());
        assertEquals("https://host/t", alias.getTargetUrl(true));
        assertNull(alias.getExpiryDate());
    }
}
