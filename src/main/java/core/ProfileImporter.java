/*
 * Builds OpenVPN profile text from a fixed template and hands it to OpenVPNService.import_profile.
 * The trimmed template is followed by one proto line and one remote line per port, all pointing at
 * the same host.
 */
package core;

import net.openvpn.openvpn.OpenVPNService;

import java.net.InetAddress;

/**
 * Writes an OpenVPN profile from the template, the protocol and the server's ports, and hands
 * it to the engine as its only profile.
 */
public class ProfileImporter {
    public static final String PROFILE_NAME = "Alrevia";
    private final String template;

    public ProfileImporter(String template) {
        this.template = template;
    }

    /** An empty host is this device, where the local tunnel listens. A null name takes PROFILE_NAME. */
    public void importProfile(String proto, String host, int[] ports, String name) {
        String remoteHost = host.isEmpty() ? InetAddress.getLoopbackAddress().getHostAddress() : host;
        // Example: template "client", proto "tcp", host "" and ports {1194, 443} give "client",
        // "proto tcp", then "remote" lines for the loopback address with 1194 and with 443; an
        // empty ports array gives a profile with no remote lines.
        StringBuilder profile = new StringBuilder(template.trim()).append("\nproto ").append(proto).append('\n');
        for (int port : ports) {
            profile.append("remote ").append(remoteHost).append(' ').append(port).append('\n');
        }
        OpenVPNService.import_profile(name != null ? name : PROFILE_NAME, profile.toString());
    }
}
