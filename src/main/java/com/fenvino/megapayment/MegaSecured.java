/*
 * Mutable holder pairing a URL path with an HTTP method name. RequestClient appends the path to
 * its endpoint host and upper-cases the method before sending.
 */
package com.fenvino.megapayment;

public class MegaSecured {
    private String path;
    private String method;

    public MegaSecured(String path, String method) {
        this.path = path;
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MegaSecured() {
    }
}
