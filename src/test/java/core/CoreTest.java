package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alrevia.alrevia.R;
import com.sun.net.httpserver.HttpServer;

import net.openvpn.openvpn.OpenVPNService;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static final String LIST = "{'default_protocol':'udp','ports':{'udp':[1194,53]},"
            + "'servers':[{'label':'A','country_code':'DE','host':'h'}]}";

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void serverListParsingRules() throws Exception {
        assertTrue(ServerRepository.load(LIST));
        assertFalse(ServerRepository.load(LIST));
        assertEquals("udp", ServerRepository.getProtocolName("auto"));
        assertEquals("ssl", ServerRepository.getProtocolName("ssl"));
        assertArrayEquals(new int[]{1194, 53}, ServerRepository.getPorts("auto"));
        assertFalse(ServerRepository.hasProtocol("ssl"));
        assertFalse(ServerRepository.getServers().get(0).premium);
        assertNull(ServerRepository.getTunnelConfig());
        assertThrows(JSONException.class, () -> ServerRepository.load(LIST.replace(",'host':'h'", "")));
        assertEquals("h", ServerRepository.getServerHost("A"));
        assertNull(ServerRepository.getServerHost("B"));
    }

    @Test
    public void refreshFailsOnHttpErrorAndBadList() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/bad", exchange -> {
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        http.start();
        for (String path : new String[]{"/missing", "/bad"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(ServerRepository.KEY_SERVER_LIST_URL, "http://127.0.0.1:" + http.getAddress().getPort() + path).commit();
            String[] result = {null};
            new ServerRepository(RuntimeEnvironment.getApplication()).refresh(new ServerRepository.Callback() {
                public void onLoaded(boolean updated) {
                    result[0] = "loaded";
                }

                public void onFailed() {
                    result[0] = "failed";
                }
            });
            settle(() -> result[0] != null);
            assertEquals("failed", result[0]);
        }
        http.stop(0);
    }

    @Test
    public void importedProfileUsesFirstPortFirst() throws Exception {
        OpenVPNService engine = Robolectric.setupService(OpenVPNService.class);
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            for (int[] ports : new int[][]{{open.getLocalPort(), closed}, {closed, open.getLocalPort()}}) {
                new ProfileImporter("client").importProfile("tcp", "", ports, null);
                assertEquals(1, engine.get_profile_list().size());
                engine.onStartCommand(new Intent("net.openvpn.openvpn.CONNECT")
                        .putExtra("net.openvpn.openvpn.PROFILE", ProfileImporter.PROFILE_NAME), 0, 1);
                settle(() -> engine.get_last_event().res_id != R.string.event_connecting);
                assertEquals(ports[0] != closed, engine.get_last_event().res_id == R.string.event_connected);
            }
        }
    }
}
