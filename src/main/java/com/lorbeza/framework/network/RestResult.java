package com.lorbeza.framework.network;

/**
 * httpStatus is the HTTP status, or -1 for a URL that could not be opened and -2 for a failed
 * request (see RestRequest). content holds the body of a 200 response.
 */
public class RestResult {
    public int httpStatus;
    public String content = "";
    public String error;
}
