package com.quabelor.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class QuabeLorUrlUtilities {
    private static final String QUABELOR = "quabelor";
    /**
     * Group 2 is the host: everything after an optional scheme up to the first slash, port
     * included.
     */
    private static Pattern customerPattern = Pattern.compile("(http://|https://)?([^/]+).*");

	public static String getInstanceName(String webServerUrl) {

		Matcher matcher = customerPattern.matcher(webServerUrl);
		if (matcher.matches()) {
			return resolveCustomerFromDomain(matcher.group(2));
		} else {
			return resolveCustomerFromDomain(webServerUrl);
		}
	}
	
	public static String encode(String s) {
		try {
			// URLEncoder encodes spaces as "+", which is form encoding, so they are rewritten to
			// "%20".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Missing UTF-8 encoding", e);
		}
	}

    /**
     * e.g. "acme.hosted.quabelor.com" gives "acme", "acme.example.com" gives "acme".
     */
    private static String resolveCustomerFromDomain(String domain) {
        Assert.notNull(domain);
        String customer;
        
        Stack<String> parts = new Stack<>();
        parts.addAll(Arrays.asList(domain.split("\\.")));
        
        // Popping off unimportant domain elems to get to the customer id
        if (domain.contains(QUABELOR)) {
            while (!parts.peek().equals(QUABELOR)) {
                parts.pop();
            }
            parts.pop();
            // drop a known environment label directly in front of quabelor
            List<String> popTheseIfInFrontOfQuabelor = Arrays.asList("hosted", "hosted-dev", "shared-dev", "tst");
            if (popTheseIfInFrontOfQuabelor.contains(parts.peek()))
                parts.pop();
            
            // Throws EmptyStackException when no label precedes quabelor, as in "quabelor.com".
            customer = parts.pop();
        } else {
            // otherwise the first domain label is the customer
            customer = parts.elementAt(0);
        }
        
        // cs1 on a .com.au domain maps to cs1au
        if (customer.equals("cs1") && domain.endsWith(".com.au")) {
            customer = "cs1au";
        }
        
        return customer;
    }
}
