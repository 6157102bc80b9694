/*
 * Purges deep links by delegating to a DeepLinksDAO, which must be set through setDeepLinksDAO
 * before purge is called.
 */
package com.quabelor.reb.services.deeplink;

import com.mitebex.apex.dao.DeepLinksDAO;

public class DeepLinkServiceImpl implements DeepLinkService
{
    private DeepLinksDAO deepLinksDAO;

    public void setDeepLinksDAO(DeepLinksDAO value)
    {
        this.deepLinksDAO = value;
    }

    @Override
    public void purge()
    {
        deepLinksDAO.purge();
    }
}
