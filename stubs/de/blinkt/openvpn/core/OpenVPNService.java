// Stand-in for OpenVPN for Android's OpenVPNService: stopping reports NOPROCESS; it tunnels nothing.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import java.util.Locale;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    /**
     * Hands out the binder for every intent, whereas the library's service returns it only for the
     * START_SERVICE action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    //"512 B", "1.5 kB", "2.0 MB" ..., per second when speed.
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String perSecond = speed ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + perSecond;
        }
        double value = bytes;
        int exp = 0;
        while (value >= 1024 && exp < 6) {
            value /= 1024;
            exp++;
        }
        return String.format(Locale.getDefault(), "%.1f %sB%s", value, "kMGTPE".charAt(exp - 1), perSecond);
    }
}
