/*
 * Reads an OpenVPN config text with ics-openvpn's ConfigParser, turns it into a VpnProfile, names
 * it and adds it to the ProfileManager.
 */
package com.dorvatia.orvpn;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

public class ProfileConverterKt {
    //Imports an OpenVPN config as a profile under that name.
    public static void doImport(InputStream config, Context context, String name) throws IOException, ConfigParser.ConfigParseError {
        ConfigParser parser = new ConfigParser();
        // The caller keeps ownership of the stream, which is not closed here; an invalid config
        // throws ConfigParseError before any profile is added.
        parser.parseConfig(new InputStreamReader(config));
        VpnProfile profile = parser.convertProfile();
        profile.mName = name;
        ProfileManager.getInstance(context).addProfile(profile);
    }
}
