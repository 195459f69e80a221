// Stand-in for OpenVPN for Android's VpnStatus: the connection state and byte counts, told to listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Keeps state and byte counts in static fields only; the library's VpnStatus also keeps a log with
 * log listeners, which this stub leaves out.
 */
public class VpnStatus {
    private static final ArrayList<StateListener> stateListeners = new ArrayList<>();
    private static final ArrayList<ByteCountListener> byteCountListeners = new ArrayList<>();
    private static String state = "NOPROCESS", message = "";
    private static int resId;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(state, message, resId, level, null);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String newState, String msg, int localizedResId, ConnectionStatus newLevel) {
        state = newState;
        message = msg;
        resId = localizedResId;
        level = newLevel;
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.updateState(state, message, resId, level, null);
        }
    }

    public static synchronized void updateByteCount(long in, long out) {
        for (ByteCountListener listener : new ArrayList<>(byteCountListeners)) {
            listener.updateByteCount(in, out, in - lastIn, out - lastOut);
        }
        lastIn = in;
        lastOut = out;
    }

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }
}
