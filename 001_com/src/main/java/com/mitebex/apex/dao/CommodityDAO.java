package com.mitebex.apex.dao;

import com.mitebex.apex.component.communication.Commodity;

/**
 * Commodity record CRUD operations
 */
public interface CommodityDAO {
    /**
     * Saves or updates a commodity record
     * @param commodity Commodity record
     */
    void saveOrUpdateCommodity(Commodity commodity);

    /**
     * Retrieves a commodity record
     *
     * @param commodityId Reference to a commodity record
     *
     * @return Commodity record
     */
    Commodity getCommodity(long commodityId);

    /**
     * Deletes a commodity record
     *
     * @param commodity Commodity record
     */
    void deleteCommodity(Commodity commodity);
}
