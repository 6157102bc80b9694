package com.quabelor.reb.client.subscription;

import com.mitebex.apex.model.SubscriptionPermission;

import java.util.List;
import java.util.Map;

/**
 * [ UTIL ]
 * [ CLASS DETAILS ] Utility class for subscription permission functions
 */
public class SubscriptionPermissionUtil{

    /**
     * [ FUNCTION ]
     * [ DESCRIPTION ] in the rare case there are multiple collaborators,
     * this calculates the union of the permission set (stored in the first element)
     *
     * @param List<SubscriptionPermission> permissions
     * @return SubscriptionPermission
     */
    public static SubscriptionPermission getPermissionsUnion(final List<SubscriptionPermission> permissions){

        SubscriptionPermission permissionUnion=null;

        if (permissions!=null && !permissions.isEmpty()){

            // The union is written into the first element itself, so that caller's object is
            // changed. The loop also visits that element, which leaves its flags unchanged.
            permissionUnion=(SubscriptionPermission)permissions.get(0);

            for(SubscriptionPermission p:permissions){

                // Each flag is OR-ed, so one collaborator holding a permission grants it to the
                // union.
                permissionUnion.setSelfSubscribe(permissionUnion.isSelfSubscribe()|| p.isSelfSubscribe());

                permissionUnion.setSubscribeOthers(permissionUnion.isSubscribeOthers()||p.isSubscribeOthers());

                permissionUnion.setEditSub(permissionUnion.isEditSub()||p.isEditSub());

                permissionUnion.setViewRules(permissionUnion.isViewRules()||p.isViewRules());
            }

        }

        // Null for a null or empty list.
        return permissionUnion;

    }

    /**
     *  [ Function ]
     * [ DESCRIPTION ] to show people w/in parentheses
     * @param p permission to build the name for
     * @return String
     */

    public static String buildDisplayName(final SubscriptionPermission p){

        final StringBuffer name= new StringBuffer();

        // A person shows as "First Last (target)"; a role shows its role name; anything else
        // yields an empty string.
        if (p.isPerson()) {
            name.append(p.getPersonFirstName());
            name.append(" ");
            name.append(p.getPersonLastName());
            name.append(" (");
            name.append(p.getTargetName());
            name.append(")");
        } else if (p.isRole()) {
            name.append(p.getRoleName());
        }

         return name.toString();
    }

    /**
     * [UTIL]
     * [DESCRIPTION]For the subscriptionIds passed in, check to see if user has permission to carry out the actions specified
     * @param  List<Long> subscriptionIds
     * @param  Map <Long,List<SubscriptionPermission>> ids to perms
     * @return boolean hasPermission
     */

    public static boolean checkSubscriptionPermissions(final List<Long> subscriptionIds, final Map<Long,List<SubscriptionPermission>> permissionMap, final boolean checkSelfSubscribe,
            final boolean checkSubscribeOthers, final boolean checkViewRules, final boolean checkEditSub) {

        // Null or empty subscriptionIds, or no check requested, count as permitted.
        boolean hasPermission=true;

        if (subscriptionIds!=null && !subscriptionIds.isEmpty()){

            if (!checkSelfSubscribe && !checkSubscribeOthers && !checkViewRules && !checkEditSub){
              return hasPermission;
            }

            if (permissionMap!=null && !permissionMap.isEmpty()){
                for(Long subId : subscriptionIds){

                    if (permissionMap.containsKey(subId)){
                        // Merging also mutates the first permission stored in the map for this id.
                        SubscriptionPermission permission =getPermissionsUnion(permissionMap.get(subId));
                        if (permission!=null){

                            if (checkSelfSubscribe && !permission.isSelfSubscribe()){
                                hasPermission=false;
                                break;
                            }
                            if (checkSubscribeOthers && !permission.isSubscribeOthers()){
                                hasPermission=false;
                                break;
                            }
                            if (checkViewRules && !permission.isViewRules()){
                                hasPermission=false;
                                break;
                            }
                            if (checkEditSub && !permission.isEditSub()){
                                hasPermission=false;
                                break;
                            }
                        }
                        else{
                            hasPermission=false;
                            break;
                        }
                    }
                    else{
                        // An id with no entry in the map denies the whole request; checking stops
                        // at the first failure.
                        hasPermission=false;
                        break;
                    }
                }
            }
            else{
                // A missing or empty map denies any non-empty id list once at least one check is
                // requested.
                hasPermission=false;
            }

        }
        return hasPermission;
    }



}
