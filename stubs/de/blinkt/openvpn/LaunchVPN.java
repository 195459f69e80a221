// Stand-in for OpenVPN for Android's LaunchVPN: "connects" the profile it is given by reporting CONNECTED.
// It tunnels nothing.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(this, getIntent().getStringExtra("de.blinkt.openvpn.shortcutProfileUUID"));
        if (profile != null) {
            VpnStatus.updateStateString("CONNECTED", "Connected to " + profile.mServerName, 0, ConnectionStatus.LEVEL_CONNECTED);
        }
        finish();
    }
}
