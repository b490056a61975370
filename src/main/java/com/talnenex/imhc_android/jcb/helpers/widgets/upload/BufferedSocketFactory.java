/*
 * Creates plain TCP sockets that all get the same send buffer size, given once to the constructor.
 * Each createSocket overload builds a java.net.Socket with the matching constructor and passes it
 * through applyBufferSize, which sets the size and returns that same socket.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.upload;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public class BufferedSocketFactory extends SocketFactory {
    private int sendBufferSize;

    public BufferedSocketFactory(final int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * For the overloads that take a host, the Socket constructor has already connected, so the
     * size is set on a connected socket; the no-argument overload sets it before any connect call.
     */
    private Socket applyBufferSize(final Socket socket) throws SocketException {
        socket.setSendBufferSize(this.sendBufferSize);
        return socket;
    }

    @Override
    public Socket createSocket() throws SocketException {
        return applyBufferSize(new Socket());
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return applyBufferSize(new Socket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port,
            final InetAddress localAddress, final int localPort) throws IOException {
        return applyBufferSize(new Socket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return applyBufferSize(new Socket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port,
            final InetAddress localAddress, final int localPort) throws IOException {
        return applyBufferSize(new Socket(host, port, localAddress, localPort));
    }
}
