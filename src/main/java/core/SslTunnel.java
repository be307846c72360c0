/*
 * Relays TCP connections from a loopback listener to a remote TLS server. The constructor binds a
 * free loopback port and starts a daemon acceptor thread; each accepted connection gets its own
 * thread that opens a TLS socket to the current remoteHost and remotePort, optionally overriding
 * the server name, then copies bytes both ways until either side ends. The remote fields are
 * volatile and read as each connection arrives, so a caller sets them before the engine connects,
 * and reset clears them along with every open socket.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Listens on this device and relays each connection to remoteHost:remotePort over TLS, so that
 * the engine reaches ssl servers through a plain local TCP remote. OpenVPN authenticates the
 * server inside the tunnel, so the TLS layer takes any certificate; with useFakeSni the TLS
 * server name is sniHost.
 */
public class SslTunnel {
    /**
     * Bound to port 0, so the system picks a free port; callers read getLocalPort to point the
     * engine here.
     */
    public final ServerSocket localSocket;
    public volatile String remoteHost;
    public volatile int remotePort;
    public volatile boolean useFakeSni;
    public volatile String sniHost;
    /**
     * Holds the local and remote socket of every relay so reset can close them; only reset removes
     * entries.
     */
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());

    public SslTunnel() {
        try {
            // Wrapping the checked exception keeps the field final and lets the tunnel be built in
            // a field initializer, as VpnClient does.
            localSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread acceptor = new Thread(this::accept, "SslTunnel");
        // Daemon, so the blocking accept loop never keeps the process alive on its own.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Drops the open relays and the previous remote settings. */
    public void reset() {
        synchronized (sockets) {
            // Iterating a synchronized list requires holding its lock; otherwise a relay adding a
            // socket meanwhile could throw ConcurrentModificationException.
            for (Socket socket : sockets) {
                closeQuietly(socket);
            }
            sockets.clear();
        }
        remoteHost = null;
        remotePort = 0;
        useFakeSni = false;
        sniHost = null;
    }

    private void accept() {
        // Ends once localSocket is closed, and also on any accept failure, after which no further
        // connections are taken.
        while (!localSocket.isClosed()) {
            try {
                Socket local = localSocket.accept();
                sockets.add(local);
                new Thread(() -> relay(local), "SslTunnel relay").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket local) {
        SSLSocket remote = null;
        try {
            SSLContext tls = SSLContext.getInstance("TLS");
            // A new context per connection, given a trust manager that checks nothing; the null
            // key managers and random source take the defaults.
            tls.init(null, new TrustManager[]{new AnyCertificate()}, null);
            remote = (SSLSocket) tls.getSocketFactory().createSocket();
            sockets.add(remote);
            // Reads the volatile remote fields now; a null remoteHost makes InetSocketAddress
            // throw, which the catch turns into closing the local socket. Connecting gives up
            // after 10 seconds.
            remote.connect(new InetSocketAddress(remoteHost, remotePort), 10000);
            // The override applies only when useFakeSni is set and sniHost is non-empty; otherwise
            // the socket's default server name is sent.
            if (useFakeSni && sniHost != null && !sniHost.isEmpty()) {
                SSLParameters parameters = remote.getSSLParameters();
                parameters.setServerNames(Collections.singletonList(new SNIHostName(sniHost)));
                remote.setSSLParameters(parameters);
            }
            // Completing the handshake before the pumps start means a TLS failure closes the local
            // side before any data flows.
            remote.startHandshake();
            SSLSocket tlsSocket = remote;
            // A second thread copies local to remote while this thread copies remote to local, so
            // each direction blocks on its own reads.
            Thread upstream = new Thread(() -> pump(local, tlsSocket), "SslTunnel up");
            upstream.start();
            pump(tlsSocket, local);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            closeQuietly(local);
            if (remote != null) {
                closeQuietly(remote);
            }
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // 16 KiB per read; each chunk is flushed at once so small packets are not held back.
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            // Closing both sockets when either direction ends makes the other pump's blocking read
            // fail, so both threads finish.
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static final class AnyCertificate implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
