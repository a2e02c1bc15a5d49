/*
 * The fixed Config that Server uses until start replaces it: port 8080 and a constant password
 * string.
 */
package com.cymenex.companion.remote.config;

public class DefaultConfig implements Config {

    private static final int DEFAULT_PORT = 8080;
    private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

    @Override
    public int getPort() {
        return DEFAULT_PORT;
    }

    @Override
    public String getPassword() {
        return DEFAULT_PASSWORD;
    }

}
