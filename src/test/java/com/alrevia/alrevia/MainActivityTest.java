package com.alrevia.alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.sun.net.httpserver.HttpServer;

import core.AppSettings;
import core.LocationsActivity;
import core.UpdateCheckListener;

import net.openvpn.openvpn.OpenVPNService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
            controller.pause().stop().destroy();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(int tcpPort, int sslPort) throws Exception {
        byte[] list = new String(Files.readAllBytes(Paths.get("stubs/servers.json")))
                .replace("[1194, 443]", "[" + tcpPort + "]").replace("[8443]", "[" + sslPort + "]").getBytes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/servers.json", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        http.start();
        setUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/servers.json");
    }

    private void setUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_list_url", url).commit();
    }

    private MainActivity start() {
        engine = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                engine.onBind(new Intent("net.openvpn.openvpn.BIND")));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity = controller.get();
    }

    /** Runs the main looper, handing started services to the engine, until done holds. */
    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                engine.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void connect(String protocol) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppSettings.KEY_PROTOCOL, protocol).commit();
        activity.findViewById(R.id.flagImage).performClick();
        Intent locations = shadowOf(activity).getNextStartedActivity();
        LocationsActivity list = Robolectric.buildActivity(LocationsActivity.class, locations).setup().get();
        settle(() -> ((android.widget.ListView) list.findViewById(R.id.locationList)).getCount() == 3);
        shadowOf((android.widget.ListView) list.findViewById(R.id.locationList)).performItemClick(0);
        assertTrue(list.isFinishing());
        grantVpn();
        settle(() -> status().equals("CONNECTED"));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.signalIcon1).getVisibility());
    }

    /** Answers the VPN permission request that the connection asks first. */
    private void grantVpn() {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
    }

    @Test
    public void startShowsNotConnectedWithBannerAndInterstitials() {
        start();
        assertEquals("NOT CONNECTED", status());
        assertEquals(R.drawable.world, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId());
        assertEquals("CONNECT", ((TextView) activity.findViewById(2131296383).findViewById(R.id.connectButtonText)).getText().toString());
        assertTrue(activity.connectedAdHolder.interstitialAd != null && activity.disconnectedAdHolder.interstitialAd != null);
    }

    @Test
    public void tcpConnectShowsAdThenDisconnectReturnsToNotConnected() throws Exception {
        try (ServerSocket remote = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            serve(remote.getLocalPort(), 1);
            start();
            InterstitialAd ad = activity.connectedAdHolder.interstitialAd;
            connect("auto");
            assertNotSame(ad, activity.connectedAdHolder.interstitialAd);
            activity.findViewById(2131296383).performClick();
            assertEquals("DISCONNECT", title());
            click(R.id.dialogPrimary);
            settle(() -> status().equals("NOT CONNECTED"));
        }
    }

    @Test
    public void updateAvailableStartsImmediateFlow() {
        start();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        fake.setUpdateAvailable(2);
        activity.updateManager = fake;
        fake.getAppUpdateInfo().addOnSuccessListener(new UpdateCheckListener(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible());
    }

    @Test
    public void drawerOpensLocationsAndSettings() {
        start();
        NavigationView nav = activity.findViewById(R.id.navView);
        nav.getMenu().performIdentifierAction(R.id.navLocations, 0);
        assertEquals(LocationsActivity.class.getName(), nextActivity());
        nav.getMenu().performIdentifierAction(R.id.navSettings, 0);
        assertEquals(AppSettings.class.getName(), nextActivity());
    }

    @Test
    public void connectWithoutListShowsFailureToasts() throws Exception {
        start();
        setUrl("http://127.0.0.1:1/servers.json");
        activity.findViewById(2131296383).performClick();
        settle(() -> "Connection to server failed.".equals(ShadowToast.getTextOfLatestToast()));
        serve(1, 1);
        activity.findViewById(2131296383).performClick();
        settle(() -> "Selected location not available.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
