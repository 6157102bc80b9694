package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.Organization;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

@SuppressWarnings("rawtypes")
public class OrganizationServiceLicenseInterceptor
    extends LicenseInterceptor
{

    private final static String[] STRINGS = new String[] { decode("01?/\u00151\b9"),
                                                           decode("H>T2\f["),
                                                           decode("\u0001^\b-`V"),
                                                           decode("B F`S"),
                                                           decode(""),
                                                           decode(""),
                                                           decode("c\u001bI*"),
                                                           decode("\u000e\tO>\u000biV"),
                                                           decode("\f\nI)"),
                                                           decode("`<ch* c\u001bI("),
                                                           decode("\u001e\nN*|ks(Ke\tQ(") };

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
                    mask = 16;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Verify organization count.
     * 
     * @throws Throwable
     *             the throwable
     */
    protected void verifyOrganizationCount()
    throws Throwable
    {
        Integer orgLicensedValue=getIntegerRegistryValue(LicensedComponent.NUMBER_OF_ORGS);       
        if (orgLicensedValue==null)
        {
            orgLicensedValue=1;
        }
        int orgCountInSystem=getOrganizationService().getSystemOrganizationCount();
              
        if (orgLicensedValue!=-1 && orgCountInSystem>=orgLicensedValue) // -1 means unlimited
        {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.ORG_EXCEED, new Object[] { orgLicensedValue.toString() }));
        }
    }

    protected void verifyEventDomainCount(final Collection<EventDomain> domains)
    throws Throwable
    {
        int extraAvailableEds =0;
        Integer edLicensedValue =getIntegerRegistryValue(LicensedComponent.NUMBER_OF_EVENT_DOMAINS);
        if (edLicensedValue !=null && edLicensedValue !=-1)
        {
            // the licensed value includes the six standard domains
            if (edLicensedValue >6) 
            {
                extraAvailableEds =edLicensedValue -6;
            }
            else
            {
                extraAvailableEds =0;
            }
        }
        
        int nrOfEds=0;
        for (EventDomain next:  domains)
        {
            if (!next.isStandardDomain())
            {
                nrOfEds++;
            }
        }
        
        if (edLicensedValue ==null || (edLicensedValue !=-1 && nrOfEds>extraAvailableEds))
        {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.CEDOMAIN_EXCEED, new Object[] { (edLicensedValue == null ? STRINGS[4] : Integer.toString(extraAvailableEds)) }));
        }
    }

    protected void verifyLanguageCount(final TreeSet<Language> languages)
    throws Throwable
    {
        boolean foundExcluded=false;
        Integer lngLicensedValue =getIntegerRegistryValue(LicensedComponent.NUMBER_OF_LANGUAGES);
        if (lngLicensedValue!=null && lngLicensedValue ==-1) // unlimited
        {
            return;
        }
        
        // one language with this name is not counted against the license
        for (final Language language: languages)
        {
            if (language.getName().equalsIgnoreCase(STRINGS[5]))
            {
                foundExcluded=true;
                break;
            }
        }
        
        if ((lngLicensedValue ==null && languages.size()-(foundExcluded?1:0)>0) || 
            (lngLicensedValue !=null && languages.size()-(foundExcluded?1:0)>lngLicensedValue))
        {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.LANGUAGE_EXCEED, new Object[] { (lngLicensedValue == null ? "" : lngLicensedValue.toString()) }));
        }
    }

    @SuppressWarnings("unchecked")
    public void before(final Method method, final Object[] args, final Object proxy)
    throws Throwable
    {
        if ((method.getName().equals(STRINGS[9])) || (method.getName().equals(STRINGS[10])) )
        {
            final Organization org=(Organization)args[0];
            // a new organization is checked against the organization count only
            if (org.isNew())
            {                
                verifyOrganizationCount();

            }
            //check editing of event domains
            else if (org.hasNewEventDomains())
            {
                verifyEventDomainCount(org.getEventDomains());    
            }
            return;
        }

        if (method.getName().equals(STRINGS[6]) || (method.getName().equals(STRINGS[8])))
        {
            verifyLanguageCount((TreeSet)args[1]); //language set
            return;
        }
        
        if (method.getName().equals(STRINGS[7]))
        {
            final EventDomainImpl ed=(EventDomainImpl)args[0];

            // only a domain without an id is new
            if (ed.getId()==0)
            {
                verifyEventDomainCount(ed.getOrganization().getEventDomains());
            }
        }
    }

    public void afterReturning(final Object proxy, final Method method, final Object[] args, final Object returnObj)
    throws Throwable
    {
        // remove the admin groups and roles not licensed by the current registry
        final String name = method.getName();

        if (name.equals(STRINGS[1])
        || name.equals(STRINGS[0])
        || name.equals(STRINGS[2]))
        {
            final Collection licenseIds = getLicenseService().getLicenseComponentRegistry().getAllLicenseIds();

            final Iterator it = ( ( Collection ) returnObj ).iterator();

            while (it.hasNext())
            {
                final AdministrativeGroup g = ( AdministrativeGroup ) it.next();

                if (g.isLicensed() && !g.isLicensedBy(licenseIds))
                {
                    it.remove();
                }
            }
            return;
        }

        if (name.equals(STRINGS[3]))
        {
            final Collection licenseIds = getLicenseService().getLicenseComponentRegistry().getAllLicenseIds();

            final Iterator it = ( ( Collection ) returnObj ).iterator();

            while (it.hasNext())
            {
                final OrgRole r = ( OrgRole ) it.next();

                if (r.isLicensed() && !r.isLicensedBy(licenseIds))
                {
                    it.remove();
                }
            }
        }
    }
}
