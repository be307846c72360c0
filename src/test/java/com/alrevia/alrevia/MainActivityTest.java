/*
 * Robolectric tests that drive MainActivity end to end over real loopback sockets. A local HTTP
 * server serves stubs/servers.json with its port arrays rewritten to point at test listeners, the
 * engine service is created by Robolectric and returned for bind calls, and service intents the
 * app starts are forwarded to it by hand. Tests call serve when they need a list, then start;
 * tearDown disconnects the engine and destroys the activity. settle polls the main looper because
 * list fetches, relays and the engine work on other threads.
 */
package com.alrevia.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.sun.net.httpserver.HttpServer;

import core.AppEvents;
import core.AppSettings;
import core.LocationsActivity;
import core.ProfileImporter;
import core.ServerRepository;
import core.UpdateCheckListener;

import net.openvpn.openvpn.OpenVPNService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer http;
    private OpenVPNService engine;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            // Disconnects and idles before destroying the activity, so the engine's resulting
            // callbacks reach a live activity; tests that never called start skip this and only
            // stop the HTTP server.
            engine.onStartCommand(new Intent("net.openvpn.openvpn.DISCONNECT"), 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(int tcpPort, int sslPort) throws Exception {
        // Rewrites the stub's port arrays: "[1194, 443]" becomes the single tcpPort and "[8443]"
        // becomes sslPort, or an empty array when sslPort is 0. Example: serve(5000, 0) serves
        // [5000] and [], so ssl then has no ports. The literal strings must appear in the stub
        // file for this to work.
        byte[] list = new String(Files.readAllBytes(Paths.get("stubs/servers.json")))
                .replace("[1194, 443]", "[" + tcpPort + "]").replace("[8443]", sslPort > 0 ? "[" + sslPort + "]" : "[]").getBytes();
        // Port 0 lets the system choose; the list URL is built from the bound port afterwards.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/servers.json", exchange -> {
            // The body length is sent up front, then the whole body is written and the exchange
            // closed.
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        http.start();
        setUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/servers.json");
    }

    private void setUrl(String url) {
        // commit writes synchronously, so the URL is stored before any refresh reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_list_url", url).commit();
    }

    private MainActivity start() {
        engine = Robolectric.setupService(OpenVPNService.class);
        // Binding MainActivity's bindService to this engine instance gives the activity the
        // engine's real binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                engine.onBind(new Intent("net.openvpn.openvpn.BIND")));
        // setup runs the activity through create, start and resume; idling then delivers the bind
        // callback and other posted work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity = controller.get();
    }

    /** Runs the main looper, handing started services to the engine, until done holds. */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. Each round forwards service intents the
        // app started, which Robolectric only records, to the engine and then runs queued
        // main-thread work; on timeout the assertion shows the status text as its message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                engine.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(status(), done.getAsBoolean());
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    private static String title() {
        // Reads the title of the most recent dialog, the MessageDialog the activity showed last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    private static void click(int button) {
        // Idles after the click so work that the handler posts has run before the next assertion.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void connect(String protocol) throws Exception {
        select(protocol);
        grantVpn();
    }

    /** Picks the first location on the locations screen, which starts the connection. */
    private void select(String protocol) throws Exception {
        // Stored before the locations screen opens, so the connection that the selection starts
        // uses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppSettings.KEY_PROTOCOL, protocol).commit();
        activity.findViewById(R.id.flagImage).performClick();
        // The locations intent is only recorded, so the test builds that activity itself from it.
        Intent locations = shadowOf(activity).getNextStartedActivity();
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, locations).setup().get();
        // Forces a fetch from the test server; the loading dialog's dismissal marks the fetch as
        // done.
        list.findViewById(R.id.refreshButton).performClick();
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Tapping row 0 posts LocationSelected and finishes the screen; the flag assertion checks
        // that MainActivity received that server.
        shadowOf((android.widget.ListView) list.findViewById(R.id.locationList)).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(R.drawable.de, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId());
    }

    private void connected(String protocol) throws Exception {
        connect(protocol);
        settle(() -> status().equals("CONNECTED"));
        // Both the signal icon and the button text confirm the connected state, not just the
        // status line.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.signalIcon1).getVisibility());
        assertEquals("DISCONNECT", ((TextView) activity.findViewById(R.id.connectButtonText)).getText().toString());
    }

    /** Answers the VPN permission request that the connection asks first. */
    private void grantVpn() {
        // Answers the permission request with -1, Activity.RESULT_OK, so the activity goes on to
        // connect.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
    }

    @Test
    public void startShowsNotConnectedWithBannerAndInterstitials() {
        start();
        assertEquals("NOT CONNECTED", status());
        assertEquals(R.drawable.world, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId());
        assertEquals("CONNECT", ((TextView) activity.findViewById(R.id.connectButton).findViewById(R.id.connectButtonText)).getText().toString());
        // Both interstitial holders have an ad loaded as soon as the activity starts.
        assertTrue(activity.connectedAdHolder.interstitialAd != null && activity.disconnectedAdHolder.interstitialAd != null);
    }

    @Test
    public void tcpConnectShowsAdThenDisconnectReturnsToNotConnected() throws Exception {
        // The listener's port becomes the only tcp port in the served list.
        try (ServerSocket remote = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            serve(remote.getLocalPort(), 1);
            start();
            InterstitialAd ad = activity.connectedAdHolder.interstitialAd;
            connected("auto");
            // Connecting replaced the interstitial held before.
            assertNotSame(ad, activity.connectedAdHolder.interstitialAd);
            // Selecting the second server while connected asks for a reconnect instead of
            // switching at once.
            EventBus.getDefault().post(new AppEvents.LocationSelected(ServerRepository.getServers().get(1)));
            assertEquals("RECONNECT", title());
            click(R.id.dialogPrimary);
            // Imports a tcp profile aimed at the listener on this device, then answers the next
            // permission request.
            new ProfileImporter("client\nmanagement-external-key").importProfile("tcp", "", new int[]{remote.getLocalPort()}, null);
            grantVpn();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Waits until every started service has reached the engine and the status is back to
            // CONNECTED.
            settle(() -> shadowOf(app).peekNextStartedService() == null && status().equals("CONNECTED"));
            // Tapping connect while connected asks for confirmation; the primary button confirms
            // the disconnect.
            activity.findViewById(R.id.connectButton).performClick();
            assertEquals("DISCONNECT", title());
            click(R.id.dialogPrimary);
            settle(() -> status().equals("NOT CONNECTED"));
        }
    }

    @Test
    public void updateAvailableStartsImmediateFlow() {
        start();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        // Makes the fake manager report an available update, which should lead the listener into
        // the immediate flow.
        fake.setUpdateAvailable(2);
        activity.updateManager = fake;
        fake.getAppUpdateInfo().addOnSuccessListener(new UpdateCheckListener(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible());
    }

    @Test
    public void drawerOpensLocationsAndSettings() throws Exception {
        start();
        NavigationView nav = activity.findViewById(R.id.navView);
        // performIdentifierAction runs the drawer's selection listener, which starts the matching
        // screen.
        nav.getMenu().performIdentifierAction(R.id.navLocations, 0);
        assertEquals(LocationsActivity.class.getName(), nextActivity());
        nav.getMenu().performIdentifierAction(R.id.navSettings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettings.class.getName(), settings.getComponent().getClassName());
        // Loads a list first, because AppSettings reads the protocols in onCreate and would
        // otherwise show only "auto".
        serve(1, 1);
        boolean[] loaded = {false};
        new ServerRepository(app).refresh(new ServerRepository.Callback() {
            public void onLoaded(boolean updated) {
                loaded[0] = true;
            }

            public void onFailed() {
            }
        });
        settle(() -> loaded[0]);
        android.view.ViewGroup group = Robolectric.buildActivity(AppSettings.class, settings).setup().get().findViewById(R.id.protocolGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Clicking the ssl button checks it, and its listener writes the preference that
            // getProtocol reads.
            if (((TextView) group.getChildAt(i)).getText().equals("ssl")) {
                group.getChildAt(i).performClick();
            }
        }
        assertEquals("ssl", AppSettings.getProtocol(app));
    }

    /** Android answers -1 for a group name it doesn't know; Robolectric's native stand-in answers 0. */
    @Implements(android.os.Process.class)
    public static class DeviceProcess extends ShadowProcess {
        @Implementation
        protected static int getGidForName(String name) {
            return -1;
        }
    }

    @Test
    @Config(shadows = DeviceProcess.class)
    public void premiumPromptOnFreeServer() throws Exception {
        try (ServerSocket remote = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            serve(remote.getLocalPort(), 1);
            start();
            connected("auto");
            // Pausing and resuming while connected brings up the announcement dialog.
            controller.pause().resume();
            assertEquals("ANNOUNCEMENT", title());
            click(R.id.dialogPrimary);
            // The primary button opens the locations screen with premium servers listed first.
            assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(LocationsActivity.EXTRA_PREMIUM_FIRST, false));
            // The tertiary button shows a toast and stores false under KEY_NOTIFY_PREMIUM_1, both
            // checked below.
            click(R.id.dialogTertiary);
            assertEquals("Okay, sure thing!", ShadowToast.getTextOfLatestToast());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("KEY_NOTIFY_PREMIUM_1", true));
        }
    }

    @Test
    public void sslConnectsThroughTunnel() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "k.p12");
        // Generates an RSA key pair into a temporary PKCS12 store with the JDK's keytool and
        // builds a TLS server context from it; keytool's certificate is self-signed, which the
        // tunnel accepts since it checks none.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=t").start().waitFor();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(store, "secret".toCharArray()), "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        try (ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Echoes each connection's bytes back until the peer closes; an error once the
                // server socket is closed ends the thread, any other error moves on to the next
                // accept.
                while (true) {
                    try (Socket peer = server.accept()) {
                        peer.getInputStream().transferTo(peer.getOutputStream());
                    } catch (IOException e) {
                        if (server.isClosed()) {
                            return;
                        }
                    }
                }
            }).start();
            // Only the ssl entry of the served list points at the echo server.
            serve(1, server.getLocalPort());
            start();
            connected("ssl");
            // Bytes written to the tunnel's loopback port reach the TLS echo server and come back,
            // so reading "ping" shows both directions relay.
            try (Socket local = new Socket(InetAddress.getLoopbackAddress(), activity.vpnServiceConnection.sslTunnel.localSocket.getLocalPort())) {
                local.getOutputStream().write("ping".getBytes());
                assertEquals("ping", new String(local.getInputStream().readNBytes(4)));
            }
        }
    }

    @Test
    public void authFailureOffersServerRefresh() {
        start();
        // Feeds an auth-failed event straight to the activity's client, with no engine connection
        // involved.
        activity.vpnServiceConnection.event(new OpenVPNService.EventMsg(R.string.event_auth_failed));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AUTHENTICATION", title());
        click(R.id.dialogSecondary);
        assertEquals(LocationsActivity.class.getName(), nextActivity());
    }

    @Test
    public void slowConnectionOpensTimeoutDialog() throws Exception {
        List<Socket> queued = new ArrayList<>();
        // Backlog 1 and no accept: the loop connects until the queue is full and a connect times
        // out after 300 ms, at most 8 tries, so later connections to this port stall.
        try (ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            try {
                while (queued.size() < 8) {
                    queued.add(new Socket());
                    queued.get(queued.size() - 1).connect(remote.getLocalSocketAddress(), 300);
                }
            } catch (IOException acceptQueueFull) {
            }
            serve(remote.getLocalPort(), 1);
            start();
            connect("tcp");
            settle(() -> status().equals("CONNECTING"));
            // Advances the main looper's clock 30 seconds, far enough for the timeout dialog to
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals("CONNECTION", title());
            // The secondary button hides the dialog; another 30 seconds bring it back.
            click(R.id.dialogSecondary);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The primary button opens the locations screen; the tertiary button on the same
            // dialog then ends with NOT CONNECTED.
            click(R.id.dialogPrimary);
            assertEquals(LocationsActivity.class.getName(), nextActivity());
            click(R.id.dialogTertiary);
            settle(() -> status().equals("NOT CONNECTED"));
        } finally {
            // Closes the queued clients even when an assertion fails.
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }

    @Test
    public void connectWithoutListShowsFailureToasts() throws Exception {
        start();
        // Port 1 on loopback refuses the connection, so the first tap fails to fetch the list and
        // shows the failure toast.
        setUrl("http://127.0.0.1:1/servers.json");
        activity.findViewById(R.id.connectButton).performClick();
        settle(() -> "Connection to server failed.".equals(ShadowToast.getTextOfLatestToast()));
        serve(1, 1);
        // With a list loaded now but no location chosen, the tap reports the location as
        // unavailable.
        activity.findViewById(R.id.connectButton).performClick();
        settle(() -> "Selected location not available.".equals(ShadowToast.getTextOfLatestToast()));
        // Stops the previous server before serving the new list, which has an empty ssl port
        // array.
        http.stop(0);
        serve(1, 0);
        select("ssl");
        // With no ssl ports the connection fails right after the selection, so the toast is
        // already there without settling.
        assertEquals("Connection failed.", ShadowToast.getTextOfLatestToast());
    }
}
