package com.fenvino.megapayment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory and limits every socket it makes to TLS 1.2. Cipher suites pass
 * through unchanged.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the socket's whole list, so only TLS 1.2 can be negotiated and
     * peers without it fail the handshake.
     */
    private static final String[] enabledProtocols = new String[]{
            "TLSv1.2"
    };
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Plain sockets that are not SSLSocket are returned untouched.
     */
    private Socket applyEnabledProtocols(Socket socket) {
        if (socket instanceof SSLSocket)
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);

        return socket;
    }


    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {

        // This layers TLS over an existing connected socket and applies the same protocol limit.
        Socket createdSocket = delegate.createSocket(s, host, port, autoClose);
        applyEnabledProtocols(createdSocket);
        return createdSocket;
    }

    /**
     * Returns the names of the cipher suites that are enabled by default. Normally this is the same
     * set of values returned from supported cipher suites, however it can be changed by platform
     * policies.
     *
     * @return the names of the cipher suites that are enabled by default.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    /**
     * Returns the names of the cipher suites that are supported by the underlying provider.
     *
     * @return the names of the cipher suites that it is possible to enable for the
     * created sockets
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Every createSocket overload must apply the limit, or sockets made through that overload
        // keep the platform defaults.
        Socket createdSocket = delegate.createSocket(host, port);
        applyEnabledProtocols(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket createdSocket = delegate.createSocket(host, port, localHost, localPort);
        applyEnabledProtocols(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket createdSocket = delegate.createSocket(host, port);
        applyEnabledProtocols(createdSocket);
        return createdSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket createdSocket = delegate.createSocket(host, port, localAddress, localPort);
        applyEnabledProtocols(createdSocket);
        return createdSocket;
    }
}
