package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;

import java.util.List;

/**
 * Interface for the paging system associated with the device entity.
 * 
 * DevicePages are returned from paging/filter searches for devices.  
 * The page contains the list of devices that match the search parameters for the current page, as well as 
 * page metrics.  See the implementing class for documentation on the difference between "Total" and "Number 
 * of Pages"
 *
 */
public interface DevicesPage
{

	/**
	 * @return list of devices for the page.
	 */
	public List<Device> getDevices();
	
	
	/** 
	 * @param devices list of devices for the page
	 */
	public void setDevices(List<Device> devices);
	
	
	/**
	 * @return total number of pages.
	 */
	public int getNumberOfPages();
	
	
	/** 
	 * @param totalPages total number of pages
	 */
	public void setNumberOfPages(int totalPages);
	
	/**
	 * @return total number of results
	 */
	public int getTotal();
	
	/** 
	 * @param total total number of results
	 */
	public void setTotal(int total);
	
}
