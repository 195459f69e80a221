/*
 * Lets the user enter an OpenVPN config location by hand, with country, state and auth type, and
 * stores it through DBHandlerVPNLocations on save. The entry is shaped like a server location so
 * addLocations can insert it. It then becomes the only active row before the screen closes.
 */
package com.dorvatia.orvpn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenVPNAddConfigActivity extends Activity {
    EditText ed_config_url, ed_country, ed_state;
    Spinner spinner_auth_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvpn_add_config);
        ed_config_url = findViewById(R.id.ed_config_url);
        ed_country = findViewById(R.id.ed_country);
        ed_state = findViewById(R.id.ed_state);
        spinner_auth_type = findViewById(R.id.spinner_auth_type);
        findViewById(R.id.btn_save).setOnClickListener((view) -> saveConfig());
    }

    //Adds the config as a location of its own and makes it the active one.
    private void saveConfig() {
        // Only the config URL is required; country and state may be left empty.
        if (TextUtils.isEmpty(ed_config_url.getText().toString())) {
            ed_config_url.setError("Config URL is Empty!");
            return;
        }
        try {
            // The "local_" prefix plus the current milliseconds gives the entry a lid of its own.
            // Two saves in the same millisecond would share one row, with the second updating the
            // first.
            String lid = "local_" + System.currentTimeMillis();
            JSONObject location = new JSONObject();
            // addLocations reads the lid from "id", and the server fields not set here are stored
            // as empty strings.
            location.put("id", lid);
            location.put("vpn_config", ed_config_url.getText().toString());
            location.put("vpn_country", ed_country.getText().toString());
            location.put("vpn_state", ed_state.getText().toString());
            location.put("auth_type", spinner_auth_type.getSelectedItem().toString());

            DBHandlerVPNLocations dbHandlerVPNLocations = new DBHandlerVPNLocations(this);
            dbHandlerVPNLocations.addLocations(new JSONArray().put(location), this);
            // Order matters: the row must exist before it is marked, and clearing every row after
            // marking would unmark it too.
            dbHandlerVPNLocations.updateAllProfilToZero();
            dbHandlerVPNLocations.makeLocationActive(lid);
            finish();
        } catch (JSONException e) {
            Log.e("ORVPN_TAG", "saveConfig: ", e);
        }
    }
}
