// Stand-in for Facebook's HttpMethod: the project only reads the Graph API.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; Facebook's HttpMethod also has POST and DELETE.
     */
    GET
}
