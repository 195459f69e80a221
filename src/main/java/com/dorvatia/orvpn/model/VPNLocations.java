/*
 * Holds one row of the vpn_locations table as read-only strings, with a getter per column. The
 * values are copied from the cursor's current row, so the object stays valid after the cursor is
 * closed.
 */
package com.dorvatia.orvpn.model;

import android.database.Cursor;

public class VPNLocations {
    private final String id, lid, userid, vpn_appid, vpn_country, vpn_state, vpn_config, vpn_status, auth_type, auth_embedded,
            username, password, username_updated, password_updated, app_profile, date;

    /**
     * The cursor must sit on a row and include all sixteen columns by name. getColumnIndexOrThrow
     * throws IllegalArgumentException for any missing column, which the all-column query in
     * getLocations avoids.
     */
    public VPNLocations(Cursor c) {
        // The INTEGER row id is read as text, for example "1".
        id = value(c, "id");
        lid = value(c, "lid");
        userid = value(c, "userid");
        vpn_appid = value(c, "vpn_appid");
        vpn_country = value(c, "vpn_country");
        vpn_state = value(c, "vpn_state");
        vpn_config = value(c, "vpn_config");
        vpn_status = value(c, "vpn_status");
        auth_type = value(c, "auth_type");
        auth_embedded = value(c, "auth_embedded");
        username = value(c, "username");
        password = value(c, "password");
        username_updated = value(c, "username_updated");
        password_updated = value(c, "password_updated");
        app_profile = value(c, "app_profile");
        date = value(c, "date");
    }

    private static String value(Cursor c, String column) {
        // A SQL NULL comes back as null rather than as an empty string.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * id is the local row number, while lid is the location's own id from the server or from
     * OpenVPNAddConfigActivity.
     */
    public String getId() { return id; }
    public String getLid() { return lid; }
    public String getUserid() { return userid; }
    public String getVpn_appid() { return vpn_appid; }
    public String getVpn_country() { return vpn_country; }
    public String getVpn_state() { return vpn_state; }
    public String getVpn_config() { return vpn_config; }
    public String getVpn_status() { return vpn_status; }
    public String getAuth_type() { return auth_type; }
    public String getAuth_embedded() { return auth_embedded; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getUsername_updated() { return username_updated; }
    public String getPassword_updated() { return password_updated; }
    public String getApp_profile() { return app_profile; }
    public String getDate() { return date; }
}
