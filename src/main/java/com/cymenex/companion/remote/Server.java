/*
 * Holds the process-wide Config and Proxy that Handler reads through static getters, and can start
 * a standalone XML-RPC web server that hosts RemoteAPIServlet. start(Config, Proxy) replaces both
 * statics before starting, while main starts with the defaults, DefaultConfig and LoggingProxy.
 * setProxy lets a servlet listener swap the proxy and get the previous one back.
 */
package com.cymenex.companion.remote;

import com.cymenex.companion.remote.config.Config;
import com.cymenex.companion.remote.config.DefaultConfig;
import com.cymenex.companion.remote.proxy.LoggingProxy;
import com.cymenex.companion.remote.proxy.Proxy;

import org.apache.xmlrpc.webserver.ServletWebServer;
import org.apache.xmlrpc.webserver.XmlRpcServlet;

/** Entry point for the API Service. */
// TODO Errors not logged.
public class Server {
    private static Config config = new DefaultConfig();
    private static Proxy proxy = new LoggingProxy();

    public static Config getConfig() {
        return config;
    }

    public static Proxy getProxy() {
        return proxy;
    }

    /**
     * Returns the replaced proxy so the caller can restore it later, as ProxyInstaller does.
     */
    public static Proxy setProxy(Proxy proxy) {
        Proxy oldProxy = getProxy();
        Server.proxy = proxy;
        return oldProxy;
    }

    private Server() {
    }

    public static void start(Config config, Proxy proxy) {
        Server.config = config;
        Server.proxy = proxy;
        Server.start();
    }

    private static void start() {
        // The web server is built and started on its own named thread, so start returns at once. A
        // failure such as the port being taken is rethrown on that thread and never reaches the
        // caller.
        new Thread(() -> {
            XmlRpcServlet servlet = new RemoteAPIServlet();
            try {
                ServletWebServer webServer = new ServletWebServer(servlet, config.getPort());
                webServer.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }, "Cymenex XML-RPC Server").start();

    }

    public static void main(String[] args) throws Exception {
        start();
    }
}
