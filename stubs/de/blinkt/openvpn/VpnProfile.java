// Stand-in for OpenVPN for Android's VpnProfile: the profile fields the app and ConfigParser use.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    private final UUID mUuid = UUID.randomUUID();
    public String mName, mUsername, mPassword, mKeyPassword, mServerName, mServerPort;

    public UUID getUUID() {
        return mUuid;
    }
}
