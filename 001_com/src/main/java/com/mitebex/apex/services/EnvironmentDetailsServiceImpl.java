/*
 * Holds environment values for a single-tenant deployment and always reports isMultiTenant as
 * false. The name and type setters URL-encode their input through QuabeLorUrlUtilities, while the
 * data center and region are stored exactly as given.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.services.view.EnvironmentDetailsService;
import com.quabelor.utility.QuabeLorUrlUtilities;

public class EnvironmentDetailsServiceImpl implements EnvironmentDetailsService {

    private String envName;
    private String envType;
    private String envDataCenter;
    private String region;

    @Override
    public String getEnvName() {
        return envName;
    }

    public void setEnvName(String envName) {
        // The value is stored encoded, so getEnvName returns the encoded form rather than the raw
        // string that was passed in. setEnvType below works the same way.
        this.envName = QuabeLorUrlUtilities.encode(envName);
    }

    @Override
    public String getEnvType() {
        return envType;
    }

    public void setEnvType(String envType) {
        this.envType = QuabeLorUrlUtilities.encode(envType);
    }

    @Override
    public String getEnvDataCenter() {
        return envDataCenter;
    }

    public void setEnvDataCenter(String envDataCenter) {
        this.envDataCenter = envDataCenter;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public boolean isMultiTenant() {
        return false;
    }
    
    public void setRegion(String region) {
        this.region = region;
    }

}
