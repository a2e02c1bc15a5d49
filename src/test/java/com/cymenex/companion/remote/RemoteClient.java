package com.cymenex.companion.remote;

import com.cymenex.companion.companioncommon.util.CryptUtils;
import com.cymenex.companion.remote.config.Config;
import com.cymenex.companion.remote.proxy.NullProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/** Test helper: starts the server once on a free port and calls it over XML-RPC. */
public final class RemoteClient {
    /**
     * 0 until the server has been reached once; after that, every test shares that server.
     */
    private static int port;

    private RemoteClient() {
    }

    /** Starts the server, once per test run, with a Config of the tests' own; returns its port. */
    public static synchronized int start() throws Exception {
        if (port == 0) {
            int freePort;
            // The socket is bound to port 0 and then closed, only to learn a port that is free at
            // that moment.
            try (ServerSocket socket = new ServerSocket(0)) {
                freePort = socket.getLocalPort();
            }
            Server.start(new Config() {
                @Override
                public int getPort() {
                    return freePort;
                }

                @Override
                public String getPassword() {
                    return "test password";
                }
            }, new NullProxy());
            // Waits until the port accepts connections: up to 101 tries, 50 ms apart (about 5 s),
            // then the last IOException is thrown.
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket("localhost", freePort)) {
                    break;
                } catch (IOException e) {
                    if (tries == 100)
                        throw e;
                    Thread.sleep(50);
                }
            }
            // Set only once the server is reachable, so a failed start leaves 0 and the next
            // start() tries again.
            port = freePort;
        }
        return port;
    }

    /** The checksum of a call with the configured password. */
    public static String sign(String name, Object... args) {
        return CryptUtils.checksum(CryptUtils.getMac(Server.getConfig().getPassword()), name, args);
    }

    /** Calls a method, as "Handler.X" or "X", with its arguments followed by their checksum. */
    public static Map<String, Object> call(int port, String method, Object... args) throws Exception {
        // The checksum goes last, after the arguments it covers.
        Object[] params = Arrays.copyOf(args, args.length + 1);
        // "Handler.Alive" signs as "Alive". A name with no dot gives indexOf -1 and is signed
        // whole.
        params[args.length] = sign(method.substring(method.indexOf('.') + 1), args);
        return execute(port, method, params);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> execute(int port, String method, Object... params) throws Exception {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://localhost:" + port + "/"));
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        return (Map<String, Object>) client.execute(method, params);
    }

    /** What the action writes to System.err, where the logs go. */
    public static String errOf(Action action) throws Exception {
        return capture(System.err, System::setErr, action);
    }

    /** What the action writes to System.out. */
    public static String outOf(Action action) throws Exception {
        return capture(System.out, System::setOut, action);
    }

    private static String capture(PrintStream stream, Consumer<PrintStream> setStream, Action action) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer straight away.
        setStream.accept(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // The original stream is restored even if the action throws.
            setStream.accept(stream);
        }
        // Decoded with the platform default charset.
        return out.toString();
    }

    public interface Action {
        void run() throws Exception;
    }
}
