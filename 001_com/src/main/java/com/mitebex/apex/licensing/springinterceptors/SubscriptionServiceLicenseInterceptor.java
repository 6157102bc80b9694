package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.services.view.SubscriptionService;

import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class SubscriptionServiceLicenseInterceptor
    extends LicenseInterceptor
{

    private final static String[] STRINGS = new String[] { decode("I\u0014?n/Q)\u0011Ah("),
                                                           decode("E\u0001<C%cu.Q;"),
                                                           decode("Sh+O|!P\u000e)W?]") };

    /**
     * Reverses the character masking of the stored literals.
     */
    private static String decode(final String masked)
    {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            final int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @SuppressWarnings("unchecked")
    public void before(final Method method, final Object[] args, final Object proxy)
    throws Throwable
    {
        if (method.getName().equals(STRINGS[1]))
        {
            final SubscriptionDomain domain=(SubscriptionDomain)args[0];

            if (domain!=null)
            {
                //new domain
                if (domain.getId()==0)
                {
                    Integer subLicensedValue=getIntegerRegistryValue(LicensedComponent.NUMBER_OF_SUBSCRIPTION_PANELS);    
                    if (subLicensedValue==null)
                    {
                        throw new AlarmPointLicenseViolatedException(logString(LogMessages.SUBDOMAIN_EXCEED, new Object[] { (subLicensedValue == null ? STRINGS[0] : subLicensedValue.toString()) }));
                    }
                    else if (subLicensedValue==-1)
                    {
                        return; //available for unlimited
                    }
                    if (getSubscriptionService().getSystemActiveSubscriptionDomainCount(domain.getOrganization())>=subLicensedValue)
                    {
                        throw new AlarmPointLicenseViolatedException(logString(LogMessages.SUBDOMAIN_EXCEED, new Object[] { (subLicensedValue == null ? STRINGS[0] : subLicensedValue.toString()) }));
                    }                    
                }                
            }
        }
    }

    public void afterReturning(final Object proxy, final Method method, final Object[] args, final Object returnObj)
    throws Throwable
    {
        // We do not need to do anything here.
    }

    public SubscriptionService getSubscriptionService()
    {
        return (SubscriptionService)getBean(STRINGS[2]);
    }
}
