/*
 * Stand-in for the publisher's COS SDK entry point (not available here). It only holds the
 * domains that DomainManager hands it; the activity SDK does its uploads itself.
 */
package com.wpsdk.cos.api;

public class CosManager {

    private static final CosManager instance = new CosManager();
    private String domain;
    private String checkDomain;

    public static CosManager getInstance() {
        return instance;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCheckDomain(String checkDomain) {
        this.checkDomain = checkDomain;
    }
}
