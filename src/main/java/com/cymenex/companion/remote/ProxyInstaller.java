/*
 * Installs the Proxy that Handler forwards to for the life of a web application, and puts the
 * previous one back when the application stops. On context start it builds a LoggingProxy as the
 * default. It replaces that default with the class named by the customerProxyClass context
 * parameter if the class loads and has a public no-argument constructor. The resulting proxy is
 * swapped into Server's static slot, and the displaced one is kept in oldProxy so contextDestroyed
 * can restore it.
 */
package com.cymenex.companion.remote;

import com.cymenex.companion.remote.proxy.LoggingProxy;
import com.cymenex.companion.remote.proxy.Proxy;

import java.lang.reflect.Constructor;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Servlet context listener to install the custom proxy for the web app. */
public class ProxyInstaller implements ServletContextListener {
    private static final Logger logger = LoggerFactory.getLogger(ProxyInstaller.class);

    /** The original proxy to restore after the web app stops. */
    private Proxy oldProxy;

    @Override
    public void contextInitialized(final ServletContextEvent servletContextEvent) {
        ServletContext context = servletContextEvent.getServletContext();
        // The default stays in place when there is no context, no parameter, or a failed load, so
        // setProxy always receives a non-null proxy.
        Proxy proxy = new LoggingProxy();
        if (context == null) {
            logger.warn("No servlet context available in web.xml.");
        } else {
            String proxyClass;
            if ((proxyClass = context.getInitParameter("customerProxyClass")) != null) {
                try {
                    Class<?> clazz = Class.forName(proxyClass);
                    Constructor<?> ctor = clazz.getConstructor();
                    // Any failure here lands in the catch below and keeps the LoggingProxy
                    // default: class not found, no public no-argument constructor, a constructor
                    // that throws, or a class that is not a Proxy (ClassCastException).
                    proxy = (Proxy) ctor.newInstance();
                } catch (Exception e) {
                    logger.warn("Failed to load customer proxy class " + proxyClass, e);
                }
            } else {
                logger.warn("Parameter customerProxyClass not defined as a context-param in web.xml.");
            }
        }

        // setProxy returns the proxy it displaced; keeping it is what lets contextDestroyed undo
        // this swap.
        oldProxy = Server.setProxy(proxy);
    }

    @Override
    public void contextDestroyed(final ServletContextEvent servletContextEvent) {
        /* Restore the old proxy. */
        Server.setProxy(oldProxy);
    }
}
