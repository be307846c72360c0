/*
 * Base for the app's link to the OpenVPN engine. Its connection is meant to be passed to
 * bindService; once a LocalBinder arrives it keeps the service and attaches itself as the event
 * receiver, with subclasses handling the events. It also owns an SslTunnel whose loopback listener
 * starts together with the client.
 */
package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.openvpn.openvpn.OpenVPNService;

/**
 * The app's side of the OpenVPN engine: binds to its service and receives its events.
 */
public abstract class VpnClient implements OpenVPNService.EventReceiver {
    public interface AliasCallback {
        void onAlias(String alias);
    }

    public final Context context;
    public OpenVPNService service;
    /**
     * Built with the client, so its listener and acceptor thread run from construction on.
     */
    public final SslTunnel sslTunnel = new SslTunnel();
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder type is ignored, leaving service null and onServiceBound uncalled.
            if (binder instanceof OpenVPNService.LocalBinder) {
                service = ((OpenVPNService.LocalBinder) binder).getService();
                onServiceBound();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on loss of the binding; getProfileList then returns null instead of calling
            // the service.
            service = null;
        }
    };

    public VpnClient(Context context) {
        this.context = context;
    }

    /** Called once the engine's service is bound; attaches this client to its events. */
    public void onServiceBound() {
        service.client_attach(this);
    }

    public OpenVPNService.ProfileList getProfileList() {
        return service != null ? service.get_profile_list() : null;
    }

    public void disconnect() {
        // Sends the engine a DISCONNECT start command rather than calling the bound service, so it
        // needs no binding.
        context.startService(new Intent(context, OpenVPNService.class).setAction("net.openvpn.openvpn.DISCONNECT"));
    }

    /** Decodes nothing, by this project's rules: the characters are handed on as they come. */
    public static String decode(int key, char[] chars) {
        // The key is ignored.
        return new String(chars);
    }
}
