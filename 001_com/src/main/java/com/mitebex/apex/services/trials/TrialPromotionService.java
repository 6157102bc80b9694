/*
 * Declares operations that change an organization's account plan. Three promotion methods may
 * throw TrialPromotionException. The others are a conversion that declares no checked exception
 * and a method that schedules a free instance's expiry at a given instant.
 */
package com.mitebex.apex.services.trials;

import com.mitebex.apex.exceptions.TrialPromotionException;
import com.mitebex.apex.model.location.Organization;

import java.time.Instant;

public interface TrialPromotionService {
     void promoteTrialCompany(Organization organization) throws TrialPromotionException;
     void promoteTrialToPaid(Organization organization) throws TrialPromotionException;
     void promoteFreeToPaid(Organization organization) throws TrialPromotionException;
     void convertTrialToQuabelorForTeams(Organization organization);
     void scheduleFreeInstanceExpiry(Organization organization, Instant scheduledTime);
}
