// Stand-in for OpenVPN for Android's ConfigParser: reads the options of an .ovpn file into a VpnProfile.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import de.blinkt.openvpn.VpnProfile;

/**
 * Only server and port reach the profile; the library also converts inline certificates, auth and
 * the other options.
 */
public class ConfigParser {
    private final HashMap<String, String[]> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    //One option a line; # and ; start comments; an inline block such as <ca>...</ca> is one option.
    public void parseConfig(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                while ((line = in.readLine()) != null && !line.trim().equals("</" + tag + ">")) {
                    body.append(line).append('\n');
                }
                options.put(tag, new String[]{tag, body.toString()});
            } else {
                String[] words = line.split("\\s+");
                // Each option keeps only its last line, since put overwrites, while the library
                // keeps every occurrence, such as several remote lines.
                options.put(words[0], words);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2) {
            throw new ConfigParseError("No remote option in the config");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        profile.mServerPort = remote.length > 2 ? remote[2] : "1194";
        return profile;
    }
}
