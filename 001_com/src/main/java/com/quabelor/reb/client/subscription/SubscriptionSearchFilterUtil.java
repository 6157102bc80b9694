/*
 * Turns a SubscriptionSearchFilter into extra SQL conditions and binds their values on a Hibernate
 * Query. buildFilterClause appends one " and ..." condition with named placeholders for each
 * non-empty filter field. setFilterParameters must then be called with the same filter on the
 * query built from that text, because it binds exactly those placeholders under the same emptiness
 * tests and the same numbering of subscriber names. The aliases sb, sd, ed, ap, mp and sa must be
 * defined by the query the clause is appended to.
 */
package com.quabelor.reb.client.subscription;

import com.quabelor.reb.client.validation.ValidationHelper;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;

/**
 * [ UTIL ]
 * [ CLASS DETAILS ] Utility class for subscription search functions
 */
public class SubscriptionSearchFilterUtil{

    private static final String SUBSCRIBER_NAME="subscriberName";
    private static final String TARGET_NAME="targetName";
    private static final String DEVICE_NAME="deviceName";

    /**
     * Substring match: the value is wrapped in % on both sides and both sides are lowercased, so
     * "sales" matches "Q3 Sales Team".
     */
    private static final String SUBSCRIPTION_NAME_FILTER =" and lower(sb.name) like lower(concat('%', concat(:name, '%')))";

    private static final String SUBSCRIPTION_DESC_FILTER =" and lower(sb.description) like lower(concat('%', concat(:description, '%')))";

    /**
     * One :domainName placeholder appears four times, and a match in any of the four joined names
     * is enough.
     */
    private static final String SUBSCRIPTION_DOMAIN_NAME_FILTER =" and (lower(sd.name) like lower(concat('%', concat(:domainName, '%'))) or lower(ed.name) like lower(concat('%', concat(:domainName, '%'))) or lower(ap.name) like lower(concat('%', concat(:domainName, '%'))) or lower(mp.name) like lower(concat('%', concat(:domainName, '%'))))";

    private static final String SUBSCRIPTION_ASSIGNED_FILTER = " and sa.assigned= :type";

    private static final String SUBSCRIPTION_MANAGER_NAME_FILTER = " and exists(select 1 from sub_managers sm join recipients rp on sm.person_id = rp.recipient_id where sm.sub_id = sb.sub_id and lower(rp.target_name) like lower(concat('%', concat(:managerName, '%'))))";

    private static final String SUBSCRIPTION_OWNER_NAME_FILTER =" and exists(select 1 from recipients rp where rp.recipient_id = sb.owner_id and lower(rp.target_name) like lower(concat('%', concat(:ownerName, '%'))))";

    /**
     * Unlike the other text filters, the value is not wrapped in %, so it acts as a whole
     * case-insensitive LIKE pattern and the caller supplies any wildcards.
     */
    private static final String SUBSCRIPTION_SUBSCRIBER_NAME_FILTER =" and exists( select 1 from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sb.sub_id)) where lower(name) like lower(:subscriberName))";

    /**
     * For a device subscriber, this matches either a non-device member whose name equals the
     * target name, or a device member whose name is LIKE the target name and whose device name
     * equals the device part.
     */
    private static final String SUBSCRIPTION_DEVICE_SUBSCRIBER_NAME_FILTER =" and (exists( select 1 from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sb.sub_id)) where name = :targetName  and path not like 'DEVICE%') or "
                 + "exists( select 1 from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sb.sub_id)) mb join recipients rp on mb.recipient_id = rp.recipient_id join org_dvc_names od on od.org_dvc_name_id = rp.org_dvc_name_id "
                 + "where mb.name like :targetName and mb.path like 'DEVICE%' and od.name = :deviceName) )";


    /**
     * [ FUNCTION ]
     * [ DESCRIPTION ] String builder for the subscription search filter
     * @param SubscriptionSearchFilter filter
     * @return StringBuilder
     */

    public static StringBuilder buildFilterClause(final SubscriptionSearchFilter filter){
        StringBuilder queryString= new StringBuilder();
         if(!ValidationHelper.isEmpty( filter.getSubscriptionName())){
             queryString.append(SUBSCRIPTION_NAME_FILTER);
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionDomainName())){
              queryString.append(SUBSCRIPTION_DOMAIN_NAME_FILTER);
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionType())){
              queryString.append(SUBSCRIPTION_ASSIGNED_FILTER);

          }
          if(!ValidationHelper.isEmpty( filter.getManagerName())){
              queryString.append(SUBSCRIPTION_MANAGER_NAME_FILTER);
          }
          if(!ValidationHelper.isEmpty( filter.getOwnerName())){
              queryString.append(SUBSCRIPTION_OWNER_NAME_FILTER);
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionDesc())){
              queryString.append(SUBSCRIPTION_DESC_FILTER);

          }
         // The counter i rises only for non-empty names, matching setFilterParameters, so the nth
         // non-empty name gets suffix n. For example, ["Ann", "", "Bob|Desk"] yields
         // :subscriberName0 for Ann, and :targetName1 and :deviceName1 for Bob|Desk.
         if (filter.getSubscriberNames()!=null){
             int i=0;
             for (String name: filter.getSubscriberNames()){
                 if(!ValidationHelper.isEmpty(name)){
                     if(isDeviceSubscriber(name)){
                       // replaceAll renames every occurrence of the placeholder, so both exists
                       // branches share the same numbered :targetName.
                       String query= SUBSCRIPTION_DEVICE_SUBSCRIBER_NAME_FILTER.replaceAll(TARGET_NAME, TARGET_NAME+i).replaceAll(DEVICE_NAME, DEVICE_NAME+i);
                       queryString.append(query);
                     }
                     else {
                         queryString.append(SUBSCRIPTION_SUBSCRIBER_NAME_FILTER.replaceAll(SUBSCRIBER_NAME, SUBSCRIBER_NAME+i));
                     }
                     i++;
                 }

             }

         }

        return queryString;
    }

    /**
     * [ FUNCTION ]
     * [ DESCRIPTION ] set the parameters for the subscription search filter
     * @param SubscriptionSearchFilter filter
     * @return Query
     */

    public static Query setFilterParameters(final SubscriptionSearchFilter filter, final Query query){

          if(!ValidationHelper.isEmpty( filter.getSubscriptionName())){
              query.setString("name",filter.getSubscriptionName());
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionDomainName())){
              query.setString("domainName",filter.getSubscriptionDomainName());
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionType())){
              query.setString("type",filter.getSubscriptionType());
          }
          if(!ValidationHelper.isEmpty( filter.getManagerName())){
              query.setString("managerName",filter.getManagerName());
          }
          if(!ValidationHelper.isEmpty( filter.getOwnerName())){
              query.setString("ownerName",filter.getOwnerName());
          }
          if(!ValidationHelper.isEmpty( filter.getSubscriptionDesc())){
              query.setString("description",filter.getSubscriptionDesc());
          }
          // Must follow the same numbering as buildFilterClause; with ["Ann", "", "Bob|Desk"] this
          // binds subscriberName0="Ann", targetName1="Bob" and deviceName1="Desk".
          int i=0;
          if (filter.getSubscriberNames()!=null){
            for (String name: filter.getSubscriberNames()){
                if(!ValidationHelper.isEmpty(name)){
                    if(isDeviceSubscriber(name)){
                        String[] names = splitDeviceSubscriberName(name);
                        // Binding happens only when the split yields two parts; String.split drops
                        // a trailing empty part, so "Bob|" gives one part and nothing is bound
                        // here.
                        if (names!=null && names.length==2){
                            query.setString(TARGET_NAME+i,names[0]);
                            query.setString(DEVICE_NAME+i,names[1]);
                        }
                    }
                    else{
                        query.setString(SUBSCRIBER_NAME+i,name);
                    }
                    i++;
                }
            }
          }

        return query;
    }

    private static  boolean isDeviceSubscriber(String subscriberName){
        boolean result= false;
        if(!ValidationHelper.isEmpty( subscriberName)){
            // Exactly one "|" marks a device subscriber: "Bob|Desk" counts, while "a|b|c" and
            // "Bob" are treated as plain subscriber patterns.
            result=(StringUtils.countMatches(subscriberName, "|")==1);

        }
        return result;
    }

    private static String[] splitDeviceSubscriberName(String subscriberName){
        String[] names= null;
        if(!ValidationHelper.isEmpty( subscriberName)){
           // The bar is escaped because split takes a regex, and a bare | would split between
           // every character.
           names = subscriberName.split("\\|");
        }
        return names;

    }

}
