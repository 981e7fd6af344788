/*
 * Builds java.net.URL objects by appending a request path to one of two fixed base addresses,
 * optionally with a port placed between them.
 */
package com.dx.ebillett.util;

import java.net.MalformedURLException;
import java.net.URL;

public class DXUrl {
        
    private static final String http = "https://main-host.example";
    private static final String https = "https://secure-host.example";
	    
    public static URL createUrl(String uri, int port) throws MalformedURLException {
        // Plain concatenation, e.g. uri "/ebs" with port 8090 gives base + ":8090/ebs", so uri
        // needs its leading slash.
        return new URL(String.format("%s:%d%s", http, port, uri));
    }
    
    public static URL createUrl(String uri) throws MalformedURLException {
        return new URL(String.format("%s%s", http, uri));
    }
    
    public static URL createSecureUrl(String uri) throws MalformedURLException {
        return new URL(String.format("%s%s", https, uri));
    }
}
