/*
 * An XML-RPC servlet that publishes every public method of Handler to callers. The XmlRpcServlet
 * base asks newXmlRpcHandlerMapping for its method table. The override registers Handler under the
 * prefix "Handler", and the nested mapping then copies each entry so a method answers both as, for
 * example, "Handler.Balance" and as plain "Balance".
 */
package com.cymenex.companion.remote;

import com.cymenex.companion.remote.handler.Handler;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.XmlRpcServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** HTTP servlet to receive API calls to the Cymenex Remote APIs from Cymenex. */
public class RemoteAPIServlet extends XmlRpcServlet {
    private static final Logger logger = LoggerFactory.getLogger(RemoteAPIServlet.class);
    
    public RemoteAPIServlet() {
	logger.info("RemoteAPIServlet created!!");
    }
    
    @Override
    protected XmlRpcHandlerMapping newXmlRpcHandlerMapping() throws XmlRpcException {
        PropertyHandlerMapping mapping = new SimpleNamesHandlerMapping();
        // PropertyHandlerMapping.addHandler reaches registerPublicMethods below, which is where
        // the short names get added.
        mapping.addHandler("Handler", Handler.class);
        return mapping;
    }

    /** Mapping handler that publishes methods with short names. */
    private static class SimpleNamesHandlerMapping extends PropertyHandlerMapping {
        private static final String HANDLER = "Handler.";

        @Override
        protected void registerPublicMethods(String pKey, Class pType) throws XmlRpcException {
            super.registerPublicMethods(pKey, pType);
            Map<String, Object> handlerMap = this.handlerMap;
            this.handlerMap.putAll(
                    handlerMap.entrySet()
                            .stream()
                            .filter(e -> e.getKey().startsWith(HANDLER))
                            .collect(Collectors.toMap(e -> e.getKey().substring(HANDLER.length()), e -> e.getValue())));
        }
    }
}
