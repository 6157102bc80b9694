/*
 * Holds a mutable list of HTTP name-value parameters for a pager-style provider. As written here,
 * every parameter getter returns that same list, and the country code is ignored.
 */
package com.mitebex.apex.model.engines.providers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ParameterServiceProviderBase extends PagerServiceProvider implements HttpClientServiceProvider {

    private static final long serialVersionUID = 1L;
    /**
     * The getters hand out this list itself, so a caller that adds to it changes this provider's
     * parameters.
     */
    private List<NameValuePair> parameters = new ArrayList<>();

    @Override
    public List<NameValuePair> getParameters() {
        return parameters;
    }

    @Override
    public List<NameValuePair> getParameters(String countryCode) {
        return getParameters();
    }

    @Override
    public List<NameValuePair> getFullParameters(final String countryCode) {
        // Goes through the one-argument overload, so a subclass that overrides it also changes the
        // full list.
        return getParameters(countryCode);
    }

    public void setParameters(final List<NameValuePair> parameters) {
        this.parameters = parameters;
    }


}
