/*
 * Wraps another SSLSocketFactory so that each TLS socket it hands out goes through a guard on
 * protocol selection. Every createSocket overload asks the wrapped factory for a socket and passes
 * it to wrap, which puts any SSLSocket inside a NoSslV3Socket and returns other sockets unchanged.
 * DelegatingSSLSocket forwards socket and TLS calls one-to-one to the socket it holds, so a
 * subclass only overrides what it changes. NoSslV3Socket overrides setEnabledProtocols alone and
 * turns a request for SSLv3 only into the socket's current protocols minus SSLv3. Cipher suite
 * queries go straight to the wrapped factory.
 */
package app.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kotlin.jvm.internal.Intrinsics;

public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Creates every underlying socket and answers the cipher suite queries; it is set at
     * construction and never replaced.
     */
    private final SSLSocketFactory delegate;

    /**
     * Rejects a null delegate at once, so later calls need no null check on it.
     */
    public TlsSocketFactory(SSLSocketFactory delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    /**
     * Base wrapper that holds one SSLSocket and forwards each method it overrides to that socket,
     * so the wrapper acts as that socket except where a subclass overrides a method. As an inner
     * class, each instance is tied to an enclosing factory instance.
     */
    public abstract class DelegatingSSLSocket extends SSLSocket {
        /**
         * Holds the real connection, streams and TLS session; the overridden methods act on this
         * socket rather than on the wrapper's own inherited socket state.
         */
        private final SSLSocket delegate;

        public DelegatingSSLSocket(SSLSocket delegate) {
            // super() only builds an unconnected SSLSocket base for the type, and the null check
            // after it throws before a null delegate can be stored.
            super();
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            this.delegate = delegate;
        }

        /**
         * Lets subclasses reach the wrapped socket directly, for example to read its enabled
         * protocols before changing them.
         */
        protected final SSLSocket getDelegate() {
            return this.delegate;
        }

        @Override // javax.net.ssl.SSLSocket
        public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            // The listener is registered on the wrapped socket, so that socket is the one that
            // fires handshake events.
            this.delegate.addHandshakeCompletedListener(listener);
        }

        @Override // java.net.Socket
        public void bind(SocketAddress localAddr) throws IOException {
            Intrinsics.checkNotNullParameter(localAddr, "localAddr");
            this.delegate.bind(localAddr);
        }

        @Override // java.io.Closeable, java.lang.AutoCloseable
        public synchronized void close() throws IOException {
            this.delegate.close();
        }

        @Override // java.net.Socket
        public void connect(SocketAddress remoteAddr) throws IOException {
            Intrinsics.checkNotNullParameter(remoteAddr, "remoteAddr");
            this.delegate.connect(remoteAddr);
        }

        @Override // java.net.Socket
        public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
            Intrinsics.checkNotNullParameter(remoteAddr, "remoteAddr");
            this.delegate.connect(remoteAddr, timeout);
        }

        @Override // java.lang.Object
        public boolean equals(Object o) {
            // Asks whether the wrapped socket equals o, so the result follows that socket's
            // equals; with identity equality, the wrapper equals the very socket it wraps.
            return Intrinsics.areEqual(this.delegate, o);
        }

        @Override // java.net.Socket
        public SocketChannel getChannel() {
            SocketChannel channel = this.delegate.getChannel();
            // In these getters the non-null checks turn a null from the wrapped socket into an
            // exception; for example, an unconnected socket reports a null address, and a socket
            // not opened through a channel has a null channel.
            Intrinsics.checkNotNullExpressionValue(channel, "getChannel(...)");
            return channel;
        }

        @Override // javax.net.ssl.SSLSocket
        public boolean getEnableSessionCreation() {
            return this.delegate.getEnableSessionCreation();
        }

        @Override // javax.net.ssl.SSLSocket
        public String[] getEnabledCipherSuites() {
            String[] enabledCipherSuites = this.delegate.getEnabledCipherSuites();
            Intrinsics.checkNotNullExpressionValue(enabledCipherSuites, "getEnabledCipherSuites(...)");
            return enabledCipherSuites;
        }

        @Override // javax.net.ssl.SSLSocket
        public String[] getEnabledProtocols() {
            // Reports the wrapped socket's current list, so after NoSslV3Socket has filtered a
            // request this shows the list without SSLv3.
            String[] enabledProtocols = this.delegate.getEnabledProtocols();
            Intrinsics.checkNotNullExpressionValue(enabledProtocols, "getEnabledProtocols(...)");
            return enabledProtocols;
        }

        @Override // java.net.Socket
        public InetAddress getInetAddress() {
            InetAddress inetAddress = this.delegate.getInetAddress();
            Intrinsics.checkNotNullExpressionValue(inetAddress, "getInetAddress(...)");
            return inetAddress;
        }

        @Override // java.net.Socket
        public InputStream getInputStream() throws IOException {
            // Reads go through the wrapped socket's TLS layer; the wrapper adds no buffering or
            // decryption of its own, and the same holds for the output stream.
            InputStream inputStream = this.delegate.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            return inputStream;
        }

        @Override // java.net.Socket
        public boolean getKeepAlive() throws SocketException {
            return this.delegate.getKeepAlive();
        }

        @Override // java.net.Socket
        public InetAddress getLocalAddress() {
            InetAddress localAddress = this.delegate.getLocalAddress();
            Intrinsics.checkNotNullExpressionValue(localAddress, "getLocalAddress(...)");
            return localAddress;
        }

        @Override // java.net.Socket
        public int getLocalPort() {
            return this.delegate.getLocalPort();
        }

        @Override // java.net.Socket
        public SocketAddress getLocalSocketAddress() {
            SocketAddress localSocketAddress = this.delegate.getLocalSocketAddress();
            Intrinsics.checkNotNullExpressionValue(localSocketAddress, "getLocalSocketAddress(...)");
            return localSocketAddress;
        }

        @Override // javax.net.ssl.SSLSocket
        public boolean getNeedClientAuth() {
            return this.delegate.getNeedClientAuth();
        }

        @Override // java.net.Socket
        public boolean getOOBInline() throws SocketException {
            return this.delegate.getOOBInline();
        }

        @Override // java.net.Socket
        public OutputStream getOutputStream() throws IOException {
            OutputStream outputStream = this.delegate.getOutputStream();
            Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
            return outputStream;
        }

        @Override // java.net.Socket
        public int getPort() {
            return this.delegate.getPort();
        }

        @Override // java.net.Socket
        public synchronized int getReceiveBufferSize() throws SocketException {
            return this.delegate.getReceiveBufferSize();
        }

        @Override // java.net.Socket
        public SocketAddress getRemoteSocketAddress() {
            SocketAddress remoteSocketAddress = this.delegate.getRemoteSocketAddress();
            Intrinsics.checkNotNullExpressionValue(remoteSocketAddress, "getRemoteSocketAddress(...)");
            return remoteSocketAddress;
        }

        @Override // java.net.Socket
        public boolean getReuseAddress() throws SocketException {
            return this.delegate.getReuseAddress();
        }

        @Override // java.net.Socket
        public synchronized int getSendBufferSize() throws SocketException {
            return this.delegate.getSendBufferSize();
        }

        @Override // javax.net.ssl.SSLSocket
        public SSLParameters getSSLParameters() {
            // SSL parameters pass straight through in both directions, so protocols set through
            // setSSLParameters reach the wrapped socket without the SSLv3 filtering that
            // setEnabledProtocols applies.
            return this.delegate.getSSLParameters();
        }

        @Override // javax.net.ssl.SSLSocket
        public void setSSLParameters(SSLParameters params) {
            this.delegate.setSSLParameters(params);
        }

        @Override // javax.net.ssl.SSLSocket
        public String getApplicationProtocol() {
            // The negotiated application protocol comes from the wrapped socket, which is the one
            // that ran the handshake.
            return this.delegate.getApplicationProtocol();
        }

        @Override // javax.net.ssl.SSLSocket
        public String getHandshakeApplicationProtocol() {
            return this.delegate.getHandshakeApplicationProtocol();
        }

        @Override // javax.net.ssl.SSLSocket
        public SSLSession getSession() {
            // Reading the session can start the handshake on the wrapped socket if it has not yet
            // run, so it uses whatever protocols are enabled at that moment.
            SSLSession session = this.delegate.getSession();
            Intrinsics.checkNotNullExpressionValue(session, "getSession(...)");
            return session;
        }

        @Override // java.net.Socket
        public int getSoLinger() throws SocketException {
            return this.delegate.getSoLinger();
        }

        @Override // java.net.Socket
        public synchronized int getSoTimeout() throws SocketException {
            return this.delegate.getSoTimeout();
        }

        @Override // javax.net.ssl.SSLSocket
        public String[] getSupportedCipherSuites() {
            // The wrapped socket's full supported list is returned, which can include protocols
            // and suites the enabled lists leave out.
            String[] supportedCipherSuites = this.delegate.getSupportedCipherSuites();
            Intrinsics.checkNotNullExpressionValue(supportedCipherSuites, "getSupportedCipherSuites(...)");
            return supportedCipherSuites;
        }

        @Override // javax.net.ssl.SSLSocket
        public String[] getSupportedProtocols() {
            String[] supportedProtocols = this.delegate.getSupportedProtocols();
            Intrinsics.checkNotNullExpressionValue(supportedProtocols, "getSupportedProtocols(...)");
            return supportedProtocols;
        }

        @Override // java.net.Socket
        public boolean getTcpNoDelay() throws SocketException {
            return this.delegate.getTcpNoDelay();
        }

        @Override // java.net.Socket
        public int getTrafficClass() throws SocketException {
            return this.delegate.getTrafficClass();
        }

        @Override // javax.net.ssl.SSLSocket
        public boolean getUseClientMode() {
            return this.delegate.getUseClientMode();
        }

        @Override // javax.net.ssl.SSLSocket
        public boolean getWantClientAuth() {
            return this.delegate.getWantClientAuth();
        }

        /**
         * State queries such as bound, closed, connected and shutdown all report the wrapped
         * socket, because the wrapper's inherited socket base is never connected.
         */
        @Override // java.net.Socket
        public boolean isBound() {
            return this.delegate.isBound();
        }

        @Override // java.net.Socket
        public boolean isClosed() {
            return this.delegate.isClosed();
        }

        @Override // java.net.Socket
        public boolean isConnected() {
            return this.delegate.isConnected();
        }

        @Override // java.net.Socket
        public boolean isInputShutdown() {
            return this.delegate.isInputShutdown();
        }

        @Override // java.net.Socket
        public boolean isOutputShutdown() {
            return this.delegate.isOutputShutdown();
        }

        @Override // javax.net.ssl.SSLSocket
        public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
            // Removal must name the same listener object that was added, since both calls go to
            // the same wrapped socket.
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.delegate.removeHandshakeCompletedListener(listener);
        }

        @Override // java.net.Socket
        public void sendUrgentData(int value) throws IOException {
            // The urgent byte is sent on the wrapped socket's connection.
            this.delegate.sendUrgentData(value);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setEnableSessionCreation(boolean flag) {
            this.delegate.setEnableSessionCreation(flag);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setEnabledCipherSuites(String[] suites) {
            // A null array is rejected here before it reaches the wrapped socket.
            Intrinsics.checkNotNullParameter(suites, "suites");
            this.delegate.setEnabledCipherSuites(suites);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setEnabledProtocols(String[] protocols) {
            Intrinsics.checkNotNullParameter(protocols, "protocols");
            this.delegate.setEnabledProtocols(protocols);
        }

        @Override // java.net.Socket
        public void setKeepAlive(boolean keepAlive) throws SocketException {
            this.delegate.setKeepAlive(keepAlive);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setNeedClientAuth(boolean need) {
            this.delegate.setNeedClientAuth(need);
        }

        @Override // java.net.Socket
        public void setOOBInline(boolean oobinline) throws SocketException {
            this.delegate.setOOBInline(oobinline);
        }

        @Override // java.net.Socket
        public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
            // The wrapped socket decides whether these preferences have any effect.
            this.delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
        }

        @Override // java.net.Socket
        public synchronized void setReceiveBufferSize(int size) throws SocketException {
            this.delegate.setReceiveBufferSize(size);
        }

        @Override // java.net.Socket
        public void setReuseAddress(boolean reuse) throws SocketException {
            this.delegate.setReuseAddress(reuse);
        }

        @Override // java.net.Socket
        public synchronized void setSendBufferSize(int size) throws SocketException {
            this.delegate.setSendBufferSize(size);
        }

        @Override // java.net.Socket
        public void setSoLinger(boolean on, int timeout) throws SocketException {
            // With on set to false, the timeout value is passed through but the linger option is
            // disabled on the wrapped socket.
            this.delegate.setSoLinger(on, timeout);
        }

        @Override // java.net.Socket
        public synchronized void setSoTimeout(int timeout) throws SocketException {
            this.delegate.setSoTimeout(timeout);
        }

        @Override // java.net.Socket
        public void setTcpNoDelay(boolean on) throws SocketException {
            this.delegate.setTcpNoDelay(on);
        }

        @Override // java.net.Socket
        public void setTrafficClass(int value) throws SocketException {
            this.delegate.setTrafficClass(value);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setUseClientMode(boolean mode) {
            // The wrapped socket requires the mode to be set before the handshake starts.
            this.delegate.setUseClientMode(mode);
        }

        @Override // javax.net.ssl.SSLSocket
        public void setWantClientAuth(boolean want) {
            this.delegate.setWantClientAuth(want);
        }

        @Override // java.net.Socket
        public void shutdownInput() throws IOException {
            this.delegate.shutdownInput();
        }

        @Override // java.net.Socket
        public void shutdownOutput() throws IOException {
            this.delegate.shutdownOutput();
        }

        @Override // javax.net.ssl.SSLSocket
        public void startHandshake() throws IOException {
            // Runs the handshake on the wrapped socket with the protocols enabled at that moment,
            // so any protocol change has to come before this call.
            this.delegate.startHandshake();
        }

        @Override // java.net.Socket
        public String toString() {
            // The text describes the wrapped socket, so logs show the underlying socket and not
            // the wrapper class.
            String sSLSocket = this.delegate.toString();
            Intrinsics.checkNotNullExpressionValue(sSLSocket, "toString(...)");
            return sSLSocket;
        }
    }

    // Keeps a socket from being limited to SSLv3 alone when other protocols are available
    private final class NoSslV3Socket extends TlsSocketFactory.DelegatingSSLSocket {
        /**
         * Only wrap creates these, and only for sockets already checked to be SSLSocket.
         */
        public NoSslV3Socket(SSLSocket delegate) {
            super(delegate);
            Intrinsics.checkNotNullParameter(delegate, "delegate");
        }

        /**
         * Replaces a request to enable SSLv3 alone with the socket's current protocols minus
         * SSLv3, and passes every other request through.
         */
        @Override // app.network.TlsSocketFactory.DelegatingSSLSocket, javax.net.ssl.SSLSocket
        public void setEnabledProtocols(String[] protocols) {
            Intrinsics.checkNotNullParameter(protocols, "protocols");
            // Any request other than exactly one entry equal to SSLv3 is forwarded as given; for
            // example [TLSv1.2] and [SSLv3, TLSv1] both pass unchanged.
            if (protocols.length != 1 || !Intrinsics.areEqual("SSLv3", protocols[0])) {
                super.setEnabledProtocols(protocols);
                return;
            }
            // Works from the protocols the socket has enabled right now, not from the caller's
            // array.
            String[] enabledProtocols = getDelegate().getEnabledProtocols();
            List asList = Arrays.asList((String[]) Arrays.copyOf(enabledProtocols, enabledProtocols.length));
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // remove.
            ArrayList arrayList = new ArrayList(asList);
            // Example: enabled [SSLv3, TLSv1, TLSv1.2] becomes [TLSv1, TLSv1.2]. With one entry or
            // none, the list is kept as it is, so enabled [TLSv1.2] stays [TLSv1.2] and the SSLv3
            // request is dropped, while enabled [SSLv3] stays [SSLv3].
            if (arrayList.size() > 1) {
                // remove(Object) takes out the first matching entry and leaves the list unchanged
                // when SSLv3 is absent; the message prints either way.
                arrayList.remove("SSLv3");
                System.out.println((Object) "Removed SSLv3 from enabled protocols");
            } else {
                System.out.println((Object) ("SSL stuck with protocol available for " + arrayList));
            }
            // Passing an empty array makes toArray allocate a String array of the list's size.
            protocols = (String[]) arrayList.toArray(new String[0]);
            // The filtered list replaces the caller's request on the wrapped socket.
            super.setEnabledProtocols(protocols);
        }
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getDefaultCipherSuites() {
        // Cipher suites are not filtered, so both lists are exactly the wrapped factory's.
        String[] defaultCipherSuites = this.delegate.getDefaultCipherSuites();
        Intrinsics.checkNotNullExpressionValue(defaultCipherSuites, "getDefaultCipherSuites(...)");
        return defaultCipherSuites;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public String[] getSupportedCipherSuites() {
        String[] supportedCipherSuites = this.delegate.getSupportedCipherSuites();
        Intrinsics.checkNotNullExpressionValue(supportedCipherSuites, "getSupportedCipherSuites(...)");
        return supportedCipherSuites;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(host, "host");
        Socket createSocket = this.delegate.createSocket(s, host, port, autoClose);
        Intrinsics.checkNotNullExpressionValue(createSocket, "createSocket(...)");
        return wrap(createSocket);
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(String host, int port) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        Socket createSocket = this.delegate.createSocket(host, port);
        Intrinsics.checkNotNullExpressionValue(createSocket, "createSocket(...)");
        return wrap(createSocket);
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        // A null local address is rejected here before the wrapped factory sees it.
        Intrinsics.checkNotNullParameter(localHost, "localHost");
        Socket createSocket = this.delegate.createSocket(host, port, localHost, localPort);
        Intrinsics.checkNotNullExpressionValue(createSocket, "createSocket(...)");
        return wrap(createSocket);
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        Socket createSocket = this.delegate.createSocket(host, port);
        Intrinsics.checkNotNullExpressionValue(createSocket, "createSocket(...)");
        return wrap(createSocket);
    }

    @Override // javax.net.SocketFactory
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Intrinsics.checkNotNullParameter(address, "address");
        // Both addresses must be non-null; port values are checked only by the wrapped factory.
        Intrinsics.checkNotNullParameter(localAddress, "localAddress");
        Socket createSocket = this.delegate.createSocket(address, port, localAddress, localPort);
        Intrinsics.checkNotNullExpressionValue(createSocket, "createSocket(...)");
        return wrap(createSocket);
    }

    /**
     * Only SSLSocket results are wrapped, and any other socket is returned without protocol
     * filtering. The return type is Socket, so callers reach the wrapper only through Socket or
     * SSLSocket methods.
     */
    private final Socket wrap(Socket socket) {
        if (socket instanceof SSLSocket) {
            return new NoSslV3Socket((SSLSocket) socket);
        }
        return socket;
    }
}
