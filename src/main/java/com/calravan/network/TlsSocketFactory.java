/*
 * Wraps another SSLSocketFactory. Each socket returned by the five overridden createSocket methods
 * is limited to TLS 1.2 before the caller gets it. Cipher suite queries pass straight through to
 * the wrapped factory. A socket from the delegate that is not an SSLSocket is returned unchanged.
 */
package com.calravan.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Enables TLS v1.2 for Socket connections made using the SSLSocketFactory.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * setEnabledProtocols enables exactly the listed versions, so every other protocol version is
     * turned off, including TLS 1.3 where the platform offers it.
     */
    private static final String[] enabledProtocols = new String[]{"TLSv1.2"};
    /**
     * Opens every connection; this class only adjusts the sockets it hands back.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Changes the socket in place. The callers ignore the return value and return their own
     * reference, which is the same object.
     */
    private Socket enableTls(Socket socket) {

        // The instanceof check lets a non-SSL socket pass through instead of failing the cast.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over the already-connected socket s; autoClose decides whether closing the
        // returned socket also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        // Protocols have to be set before the handshake, which starts on first I/O or on
        // startHandshake, so setting them here, before the socket leaves the factory, is early
        // enough.
        enableTls(socket);
        return socket;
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
    public Socket createSocket(String host, int port)
            throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls(socket);
        return socket;
    }
}
