/*
 * Wraps the platform's default HTTPS socket factory so that every socket it creates also has
 * TLSv1.1 and TLSv1.2 enabled, when the default SSLContext supports them. The constructor checks
 * support once and keeps the answer in two final flags. Each createSocket overload lets the
 * delegate build the socket, then passes it through enableExtraProtocols before returning it.
 * Cipher-suite queries go straight to the delegate without change.
 */
package payment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    public final boolean tls11Enabled;
    public final boolean tls12Enabled;

    public TlsSocketFactory() {
        // Captured once, so a later change to the default HTTPS factory does not affect sockets
        // made by this instance.
        delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

        boolean tmpTls11Enabled = false;
        boolean tmpTls12Enabled = false;
        String[] supportedProtocols;
        try {
            supportedProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
        } catch (NoSuchAlgorithmException e) {
            // Without a default context no protocol is reported, both flags stay false, and
            // sockets keep exactly the protocols the delegate enabled.
            supportedProtocols = new String[0];
        }
        // Names must match exactly; any other protocol string is ignored.
        for (String protocol : supportedProtocols) {
            if (protocol.equals("TLSv1.1")) {
                tmpTls11Enabled = true;
            } else if (protocol.equals("TLSv1.2")) {
                tmpTls12Enabled = true;
            }
        }
        tls11Enabled = tmpTls11Enabled;
        tls12Enabled = tmpTls12Enabled;
    }

    public final Socket enableExtraProtocols(Socket socket) {
        // A socket that is not an SSLSocket has no protocol list, so it is returned as is.
        if (!(socket instanceof SSLSocket)) {
            return socket;
        }

        SSLSocket sslSocket = (SSLSocket) socket;
        // Starting from the protocols already enabled keeps them on, and the set stops a protocol
        // that is already enabled from being added twice. The array built from the set follows
        // HashSet order, not the socket's original order.
        Set<String> enabledProtocols = new HashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));

        // Enable TLS 1.1 and 1.2 if available
        if (tls11Enabled) {
            enabledProtocols.add("TLSv1.1");
        }

        if (tls12Enabled) {
            enabledProtocols.add("TLSv1.2");
        }

        sslSocket.setEnabledProtocols(enabledProtocols.toArray(new String[0]));

        return sslSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int i, boolean b) throws IOException {
        // Layered socket over an existing connection; it gets the same protocol widening as the
        // other overloads.
        return enableExtraProtocols(delegate.createSocket(socket, host, i, b));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableExtraProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableExtraProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableExtraProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableExtraProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
