// Stand-in for OpenVPN for Android's ProfileManager: the imported profiles of this process.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;

import de.blinkt.openvpn.VpnProfile;

/**
 * Profiles live only in memory here: context is ignored, and nothing is loaded, saved or deleted
 * on storage, unlike the library.
 */
public class ProfileManager {
    private static ProfileManager instance;
    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.mName)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUID().toString());
    }
}
