/*
 * Keeps the VPN locations in one SQLite table. addLocations merges the server's list by its id,
 * stored as lid, getLocations reads rows back as VPNLocations, and the other methods edit columns
 * by lid. The active location is the row whose app_profile is "active". Keeping just one such row
 * relies on callers clearing every row with updateAllProfilToZero before calling
 * makeLocationActive. A merge overwrites vpn_config but leaves app_profile and the *_updated
 * columns alone.
 */
package com.dorvatia.orvpn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvatia.orvpn.model.VPNLocations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DBHandlerVPNLocations extends SQLiteOpenHelper {
    private static final String TABLE = "vpn_locations";
    //Columns the server sends; its "id" is stored as lid.
    private static final String[] SERVER_COLUMNS = {"userid", "vpn_appid", "vpn_country", "vpn_state", "vpn_config",
            "vpn_status", "auth_type", "auth_embedded", "username", "password", "date"};
    //Columns the app keeps for itself.
    private static final String[] LOCAL_COLUMNS = {"username_updated", "password_updated", "app_profile"};

    public DBHandlerVPNLocations(Context context) {
        super(context, "orvpn_locations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but the local id is TEXT. TextUtils.join puts " TEXT, " only between names,
        // so the extra " TEXT, " closes the last server column and leads into the local ones. For
        // example, {a, b} and {c} give "a TEXT, b TEXT, c TEXT)".
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lid TEXT, "
                + TextUtils.join(" TEXT, ", SERVER_COLUMNS) + " TEXT, " + TextUtils.join(" TEXT, ", LOCAL_COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //Inserts each location, or updates the row with the same lid while it keeps the app's own columns.
    public void addLocations(JSONArray locations, Context context) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            // optString gives "" for a missing key, so a location without id gets lid "" and each
            // absent field is stored as an empty string.
            String lid = location.optString("id");
            ContentValues values = new ContentValues();
            for (String column : SERVER_COLUMNS) {
                values.put(column, location.optString(column));
            }
            // Updating first with only the server columns leaves username_updated,
            // password_updated and app_profile as they were. A second entry with the same id in
            // one array updates the row the first one made. Only when no row matched is the
            // location inserted, with its local columns set to empty.
            if (db.update(TABLE, values, "lid = ?", new String[]{lid}) == 0) {
                values.put("lid", lid);
                for (String column : LOCAL_COLUMNS) {
                    values.put(column, "");
                }
                db.insert(TABLE, null, values);
            }
        }
    }

    //lid "0" means any location; activeOnly keeps the active one.
    public ArrayList<VPNLocations> getLocations(String lid, boolean activeOnly) {
        ArrayList<String> args = new ArrayList<>();
        String where = "1 = 1";
        // "0" skips the lid filter. The clause starts as "1 = 1" so each filter can be appended
        // with AND: lid "2" with activeOnly gives "1 = 1 AND lid = ? AND app_profile = ?" with
        // args "2" and "active".
        if (!lid.equals("0")) {
            where += " AND lid = ?";
            args.add(lid);
        }
        if (activeOnly) {
            where += " AND app_profile = ?";
            args.add("active");
        }
        ArrayList<VPNLocations> locations = new ArrayList<>();
        // Ordering by the autoincrement id returns rows in insertion order, and try-with-resources
        // closes the cursor once every row is copied into a VPNLocations.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, where, args.toArray(new String[0]), null, null, "id")) {
            while (cursor.moveToNext()) {
                locations.add(new VPNLocations(cursor));
            }
        }
        return locations;
    }

    public boolean checkLocationID(String lid, boolean activeOnly) {
        // True when at least one row matches the same filters getLocations uses.
        return !getLocations(lid, activeOnly).isEmpty();
    }

    public void updateAllProfilToZero() {
        // Clears the active mark on every row; makeLocationActive must follow to set a new one.
        update(null, "app_profile", "0");
    }

    public void makeLocationActive(String lid) {
        update(lid, "app_profile", "active");
    }

    public void updateActiveUserPassSrvByLid(String lid, String srv, String user, String pass) {
        // Replaces vpn_config with srv, so the next addLocations for this lid puts the server's
        // config back, while user and pass stay.
        update(lid, "vpn_config", srv, "username_updated", user, "password_updated", pass);
    }

    public void deleteAllConfigs() {
        // Removes every row, including locations saved from OpenVPNAddConfigActivity, along with
        // their saved credentials and active mark.
        getWritableDatabase().delete(TABLE, null, null);
    }

    //Sets column/value pairs on the row with that lid, or on every row for null.
    private void update(String lid, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Expects an even count of arguments, column then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing last value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // A null where clause updates every row.
        getWritableDatabase().update(TABLE, values, lid == null ? null : "lid = ?", lid == null ? null : new String[]{lid});
    }
}
