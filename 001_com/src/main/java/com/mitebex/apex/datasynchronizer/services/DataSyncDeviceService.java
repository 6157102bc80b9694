package com.mitebex.apex.datasynchronizer.services;

/**
 * Marker interface identifying the Device Data Sync service.
 * 
 */
public interface DataSyncDeviceService {
	
	
}
