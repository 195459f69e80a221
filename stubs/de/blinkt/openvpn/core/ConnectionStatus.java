// Stand-in for OpenVPN for Android's ConnectionStatus: the levels the app uses.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
