package com.mitebex.apex.services.b2c;

/**
 * Interface for determining the rate limit capacity of an individual client.
 */
public interface CApiRateLimitService {

    /**
     * Get the allowable rate limit of notifications submissions per minute to the API. This value is driven by available capacity in the system and a
     * clients service level. If the system has capacity then all clients are allowed to submit at the max rate regardless of service level. If the system
     * is stressed then each client is limited by their assigned rate limit for their service level. By combining a limit for capacity and for service
     * level, both the smooth and protection of the system are achieved.
     *
     * @param clientId
     *            unique identifier for the client
     * @return the rate limit as the number of notifications per minute.
     */
    public int getRateLimit(String clientId);
}
