/*
 * Supplies the port the standalone server listens on and the password from which Handler derives
 * its checksum key.
 */
package com.cymenex.companion.remote.config;

public interface Config {
    public int getPort();

    public String getPassword();
}
