/*
 * Runs the VPN screen. On each resume it fetches a location list from the server, stores it
 * through DBHandlerVPNLocations, reads it back into the location picker, and keeps one location
 * marked active in the database. The active row drives the screen: updateUI reads it to fill and
 * show or hide the credential fields, and the connect button reads it to check input. The connect
 * button then fetches or opens an .ovpn file, imports it as the profile named "ORVPN" and starts
 * it through LaunchVPN. Connection state and traffic totals arrive through the VpnStatus listeners
 * registered in onStart, and stopping goes through the service bound at the same time.
 */
package com.dorvatia.orvpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorvatia.orvpn.model.VPNLocations;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both VpnStatus listener interfaces are implemented here, and each callback posts its view
 * changes through runOnUiThread rather than touching views directly.
 */
public class OpenVPNActivity extends Activity implements VpnStatus.ByteCountListener, VpnStatus.StateListener {
    TextView txt_current_vpn;
    /**
     * Written only by updateState; it becomes true only on the "CONNECTED" state and decides
     * whether the connect button stops or starts the tunnel.
     */
    private boolean isConnected;
    TextView status;
    Button btn_connect, btn_location, btn_add_config, btn_cancel;
    ImageButton btn_close;
    Context context = this;
    /**
     * Binder proxy assigned in onServiceConnected and cleared on disconnect; it stays null until
     * binding completes, which stopVpn tolerates by catching the exception.
     */
    IOpenVPNServiceInternal mService;
    FrameLayout layout_listview_holder;
    ListView listView;
    /**
     * Every stored location as last read by getVPNLocationsFromDB; location_active indexes into
     * it.
     */
    ArrayList<VPNLocations> locationsArrayList = new ArrayList<>();
    /**
     * Result of the active-location query, re-read on every updateUI call; only its first entry is
     * ever consulted.
     */
    ArrayList<VPNLocations> locationsArrayListActive = new ArrayList<>();

    RequestQueue requestQueue;
    DBHandlerVPNLocations dbHandlerVPNLocations;
    /**
     * One string map per location, in the same order as locationsArrayList; the list adapter and
     * the item click handler both index it by position.
     */
    ArrayList<HashMap<String, String>> arrayList;
    ArrayList<HashMap<String, String>> arrayListLocationsDetails;
    LocationsAdapter locationsAdapter;
    ImageView img_flag;
    TextView txt_upload,txt_download,txt_vpn_ip;
    EditText ed_username,ed_password,ed_config_url;
    LinearLayout layout_username,layout_password,layout_config_url;
    Switch on_off_switch;
    /**
     * Index of the last row whose app_profile is "active"; it falls back to 0 when no row carries
     * that value.
     */
    private int location_active = 0;
    private String activeLoctionID = "";
    private String srv = "";
    private String user = "";
    private String pass = "";
    /**
     * In-memory copy of the "ovpn_auto" preference, holding "on" or "off"; the switch listener
     * keeps the two in step.
     */
    private String ovpn_auto="off";
    /**
     * Preferences file named by Config.BUNDLE_ID, opened in loadView.
     */
    SharedPreferences sf;
    ProfileManager pm;


    /**
     * Tracks the OpenVPNService binding set up in onStart so stopVpn has a remote interface to
     * call.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * loadView must run before updatePublicIp, because loadView creates the request queue that
     * updatePublicIp adds its request to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openvpn);
        pm=ProfileManager.getInstance(this);
        context = this;

        loadView();
        updatePublicIp();
    }

    /**
     * Binds every view, hides the overlay and input rows, restores the auto switch and attaches
     * the click handlers; any exception is logged and leaves the screen partly wired.
     */
    private void loadView() {
        try {
            // On API 28 and later the window is allowed to draw into the display cutout along the
            // short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            btn_connect = findViewById(R.id.btn_connect);
            btn_location = findViewById(R.id.btn_location);
            btn_add_config = findViewById(R.id.btn_add_config);
            btn_cancel = findViewById(R.id.btn_cancel);
            btn_close = findViewById(R.id.btn_close);
            txt_vpn_ip = findViewById(R.id.txt_current_ip);
            txt_upload = findViewById(R.id.txt_upload);
            txt_download = findViewById(R.id.txt_download);

            listView =  findViewById(R.id.listView);
            status =  findViewById(R.id.status);

            layout_listview_holder=findViewById(R.id.layout_listview_holder);
            // The location picker overlay stays hidden until btn_location opens it.
            layout_listview_holder.setVisibility(View.GONE);

            img_flag =  findViewById(R.id.img_flag);
            ed_config_url =  findViewById(R.id.ed_config_url);
            ed_username =  findViewById(R.id.ed_username);
            ed_password =  findViewById(R.id.ed_password);

            layout_username =  findViewById(R.id.layout_username);
            // The three input rows start hidden; updateUI later shows the ones the active
            // location's auth type needs.
            layout_username.setVisibility(View.GONE);

            layout_password =  findViewById(R.id.layout_password);
            layout_password.setVisibility(View.GONE);

            layout_config_url =  findViewById(R.id.layout_config_url);
            layout_config_url.setVisibility(View.GONE);

            on_off_switch = findViewById(R.id.on_off_switch);

            sf = getSharedPreferences(Config.BUNDLE_ID, MODE_PRIVATE);


            pm=ProfileManager.getInstance(this);
            // Single Volley queue shared by the location, public IP and config download requests.
            requestQueue = Volley.newRequestQueue(this);
            dbHandlerVPNLocations = new DBHandlerVPNLocations(context);

            // Each toggle stores the new state under "ovpn_auto" and mirrors it into the field.
            on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.v("Switch State=", ""+isChecked);
                    if(isChecked){
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putString("ovpn_auto","on");
                        editor.apply();
                        editor.commit();
                        ovpn_auto="on";
                    }else{
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putString("ovpn_auto","off");
                        editor.apply();
                        editor.commit();
                        ovpn_auto="off";
                    }
                }
            });
            // The listener is attached before the saved value is restored, so setChecked here
            // writes the same value back through it. When the key is absent the switch keeps its
            // layout default and the field stays "off".
            if(sf.contains("ovpn_auto")) {
                if(sf.getString("ovpn_auto", null).equals("on")){
                    on_off_switch.setChecked(true);
                    ovpn_auto="on";
                }else{
                    on_off_switch.setChecked(false);
                    ovpn_auto="off";
                }
            }
            // Opens the picker and moves focus to its first row unless the list already has focus.
            btn_location.setOnClickListener((view) -> {
                layout_listview_holder.setVisibility(View.VISIBLE);
                if (!listView.hasFocus()) {
                    listView.requestFocus();
                    listView.setSelection(0);
                }
            });
            // Stops the tunnel when connected. Otherwise it validates input for the active
            // location, saves it, then fetches or opens the config.
            btn_connect.setOnClickListener((view) -> {
                if (isConnected) {
                    stopVpn();
                }else
                {
                    // The second argument true selects the active location, as in updateUI; with
                    // no active location the tap does nothing.
                    ArrayList<VPNLocations> locationsArrayListAct = dbHandlerVPNLocations.getLocations("0",true);
                    if (locationsArrayListAct.isEmpty()) return;
                    String vpn_url = locationsArrayListAct.get(0).getVpn_config();


                    // The required input depends on auth_type: "up" needs both username and
                    // password, "kp" only the password, and "noup" nothing. The first empty
                    // required field gets an error and the attempt stops.
                    if (locationsArrayListAct.get(0).getAuth_type().equals("up")) {
                        if (TextUtils.isEmpty(ed_username.getText().toString())) {
                            ed_username.setError("Username is Empty!");
                            return;
                        } else {
                            if (TextUtils.isEmpty(ed_password.getText().toString())) {
                                ed_password.setError("Password is Empty!");
                                return;
                            }
                        }
                    } else if (locationsArrayListAct.get(0).getAuth_type().equals("noup")) {
                    } else if (locationsArrayListAct.get(0).getAuth_type().equals("kp")) {
                        if (TextUtils.isEmpty(ed_password.getText().toString())) {
                            ed_password.setError("Password is Empty!");
                            return;
                        }
                    }

                    // The typed config source and credentials are saved against the active lid
                    // before connecting, so the next updateUI can prefill them from the *_updated
                    // columns.
                    dbHandlerVPNLocations.updateActiveUserPassSrvByLid(locationsArrayListAct.get(0).getLid(),ed_config_url.getText().toString(),ed_username.getText().toString(),ed_password.getText().toString());


                    if(ed_config_url.getText().toString().contains("http://") || ed_config_url.getText().toString().contains("https://")){
                        downloadOpenVPNConfigFile(vpn_url);
                    }else{
                        convertOVPNConfigToStringAndConnectVPN();
                    }

                }
            });
            btn_close.setOnClickListener((view) -> {
                layout_listview_holder.setVisibility(View.GONE);

            });
            // Opens the add-config screen; coming back triggers onResume, which reloads the
            // location list.
            btn_add_config.setOnClickListener((view) -> {
                startActivity(new Intent(this, OpenVPNAddConfigActivity.class));
            });

            btn_cancel.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopVpn();

                }
            }));

        }catch (Exception ee){
            Log.e("ORVPN_TAG", "loadView: ", ee);
        }
    }

    /**
     * Refreshes locations from the server on every resume, not only on first launch.
     */
    @Override
    protected void onResume() {

        super.onResume();
        getVPNLocationsFromAPI();
    }


    /**
     * Asks the bound service to stop, passing false. If the service is not bound yet or the remote
     * call throws, the error is only logged.
     */
    private void stopVpn() {
        try {
            mService.stopVPN(false);
        }catch (Exception ex){
            Log.e("ORVPN_TAG", "stopVpn: ", ex);
        }
    }

    /**
     * Builds the drawable name from the code, so "US" becomes "flag_us", and looks it up in
     * package Config.BUNDLE_ID. An unknown name resolves to id 0, so Glide shows the error
     * drawable instead. The button text is set to the given city label.
     */
    private void updateLocationButtonAndFlag(String flagCode,String strCity) {

        String strFlag="flag_"+flagCode.toLowerCase();

        int resID = context.getResources().getIdentifier(strFlag, "drawable", Config.BUNDLE_ID);

        RequestBuilder requestBuilder = Glide
                .with(context)
                .load(resID)
                .fitCenter()
                .error(android.R.drawable.arrow_up_float);
        requestBuilder.into(img_flag);

        btn_location.setText(strCity);

    }


    /**
     * The status listeners are registered before binding, so state changes are received even while
     * the bind is still pending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Mirrors onStart exactly, so the stopped activity no longer receives callbacks or holds the
     * service binding.
     */
    @Override
    protected void onStop() {
        super.onStop();
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        unbindService(mConnection);
    }

    /**
     * Required by StateListener; the connected profile's UUID is not used here.
     */
    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Maps the state string to the status label and connect button. "NOPROCESS" shows red
     * DISCONNECTED, "CONNECTED" shows green DISCONNECT, and both also refresh the public IP and
     * the input rows.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus vpnstatus, Intent intent) {
        Log.d("ORVPN_TAG", "updateState: state : " + state);
        Log.d("ORVPN_TAG", "updateState: logmessge : " + logmessage);
        Log.d("ORVPN_TAG", "updateState: connectionStatus : " + vpnstatus);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (state.equals("NOPROCESS")) {

                    isConnected = false;
                    status.setText("DISCONNECTED");
                    status.setTextColor(Color.parseColor("#EB3007"));
                    btn_connect.setText("CONNECT");
                    btn_connect.setBackgroundResource(R.drawable.btn);
                    updatePublicIp();
                    updateUI();

                } else if (state.equals("CONNECTED")) {
                    isConnected = true;
                    status.setText("CONNECTED");
                    status.setTextColor(Color.parseColor("#09A549"));
                    btn_connect.setText("DISCONNECT");
                    btn_connect.setBackgroundResource(R.drawable.btn_green);
                    updatePublicIp();
                    updateUI();
                } else {
                    // Any other state string is shown as-is and clears isConnected, so a tap
                    // during these intermediate states starts a new import instead of stopping.
                    isConnected = false;
                    status.setText(state);
                }
            }
        });


    }

    /**
     * Shows the running totals, not the per-interval diffs: in is displayed as download and out as
     * upload, each formatted with the second argument false.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String downTotal = OpenVPNService.humanReadableByteCount(in, false,getResources());
                txt_download.setText(downTotal);

                String upTotal = OpenVPNService.humanReadableByteCount(out, false,getResources());
                txt_upload.setText(upTotal);
            }
        });

    }

    /**
     * Launches the profile imported under "ORVPN" by passing its UUID to LaunchVPN. If no such
     * profile exists, getUUID is called on null and throws.
     */
    public void connectWithoutUP() {

        pm=ProfileManager.getInstance(this);
        VpnProfile profile = pm.getProfileByName("ORVPN");



        Intent intent = new Intent(getApplicationContext(),LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Copies the password field into the profile's key password on the in-memory object before
     * launching.
     */
    public void connectWithP() {

        pm=ProfileManager.getInstance(this);
        VpnProfile profile = pm.getProfileByName("ORVPN");

        profile.mKeyPassword = ed_password.getText().toString();
        Intent intent = new Intent(getApplicationContext(),LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }


    /**
     * Copies both username and password fields into the in-memory profile before launching it the
     * same way as connectWithoutUP.
     */
    public void connectWithUP() {
        pm=ProfileManager.getInstance(this);
        VpnProfile profile = pm.getProfileByName("ORVPN");

        profile.mUsername = ed_username.getText().toString();
        profile.mPassword = ed_password.getText().toString();
        Intent intent = new Intent(getApplicationContext(),LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }
    /**
     * Same as stopVpn, but takes a View so it can serve as a click handler.
     */
    public void disconnect(View view) {
        stopVpn();
    }

    /**
     * Downloads the config with a GET and overwrites the private file "orvpn.ovpn" with the raw
     * bytes, then imports it. A null response does nothing, a write failure is only logged, and a
     * network error shows an alert.
     */
    private void downloadOpenVPNConfigFile(String url) {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                response -> {
                    if (response != null) {
                        try {
                            FileOutputStream outputStream;

                            String name = "orvpn.ovpn";
                            outputStream = openFileOutput(name, Context.MODE_PRIVATE);
                            outputStream.write(response);
                            outputStream.close();
                            Log.d("ORVPN_TAG", "OpenVPN Config File Download Completed.");

                            convertOVPNConfigToStringAndConnectVPN();


                        } catch (Exception e) {
                            Log.d("ORVPN_TAG", "UNABLE TO DOWNLOAD FILE");
                        }
                    }

                },
                error -> {

                    Config.alertView("Error!","Unable to download Config File. Please check config file's URL.",context);
                }, null);

        requestQueue.add(request);


    }

    /**
     * Uses the same http/https test as the connect handler, so a downloaded config is read back
     * from the files directory and anything else is read from the typed path.
     */
    private void convertOVPNConfigToStringAndConnectVPN() {
        String filepath="";
        if(ed_config_url.getText().toString().contains("http://") || ed_config_url.getText().toString().contains("https://")){
            filepath=context.getFilesDir().getAbsolutePath() +"/"+ "orvpn.ovpn";
        }else{
            filepath=ed_config_url.getText().toString();
        }
        Log.d("ORVPN_TAG", "------------filepath----" + filepath);
        try {


            pm=ProfileManager.getInstance(context);
            Collection<VpnProfile> vpnProfileCollection = pm.getProfiles();

            // Replace any previously imported profile with the same name
            if ((vpnProfileCollection != null || vpnProfileCollection.size() != 0) && pm.getProfileByName("ORVPN") != null) {
                pm.removeProfile(context,pm.getProfileByName("ORVPN"));
            }

            pm=ProfileManager.getInstance(context);
            // The stream is handed to ProfileConverterKt.doImport under the name "ORVPN", which is
            // the name the connectWith methods look up afterwards.
            FileInputStream conf = new FileInputStream(filepath);

            ProfileConverterKt.doImport(conf, context,"ORVPN");

            ArrayList<VPNLocations> locationsArrayListAct = dbHandlerVPNLocations.getLocations("0",true);

            // Launch style follows the active location's auth_type. An unknown type imports the
            // profile but launches nothing. Any exception, such as a missing file or an empty
            // active list, ends in the import error alert.
            if(locationsArrayListAct.get(0).getAuth_type().equals("up")){
                connectWithUP();
            }else if(locationsArrayListAct.get(0).getAuth_type().equals("noup")){
                connectWithoutUP();
            }else if(locationsArrayListAct.get(0).getAuth_type().equals("kp")){
                connectWithP();
            }
        } catch (Exception e) {
            Config.alertView("Error!","Unable to import Config File.",context);
        }
    }


    //Loads the VPN locations from the server and stores them in the database
    private void getVPNLocationsFromAPI() {
        // The request URL is built from Config values, and the response passes through
        // Encrypt.decryptRemote before it is parsed.
        String url = Config.SERVER_API1+"ApiIPTV.php?tag=vpnconfigV2&cid="+Config.CID+"&aid="+Config.AppID()+"&k="+ Config.MD5(Config.LicenseKey);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            createLocationList(Encrypt.decryptRemote(response));


        }, error -> //This code is executed if there is an error.
                Log.d("ORVPN_TAG","VolleyError error"+String.valueOf(error))
        );


        //adding the string request to request queue
        requestQueue.add(stringRequest);


    }

    /**
     * Expects JSON whose "success" value ends in "1" and which carries a "vpnconfigs" array. Only
     * then are rows stored and the list rebuilt; any other reply leaves the database and list
     * untouched, and malformed JSON is only logged.
     */
    private void createLocationList(String result) {


        try {
            String success="";

            JSONObject jsonResult = new JSONObject(result);
            success=jsonResult.getString("success");
            if(success.endsWith("1")) {


                JSONArray jArray = jsonResult.getJSONArray("vpnconfigs");
                dbHandlerVPNLocations.addLocations(jArray, context);


                getVPNLocationsFromDB();
            }
        } catch (JSONException e) {
                Log.d("ORVPN_TAG", String.valueOf(e));
        }

    }

    //This Method will load the data from Database and show the data on target components.
    private void getVPNLocationsFromDB() {

        // For example, rows whose app_profile values are "", "active", "" give location_active 1.
        // With no "active" row it stays 0 and that first row is shown.
        locationsArrayList = dbHandlerVPNLocations.getLocations("0",false);

        location_active=0;
        arrayList = new ArrayList<>();
        for (int i = 0; i < locationsArrayList.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", locationsArrayList.get(i).getId());
            map.put("lid", locationsArrayList.get(i).getLid());
            map.put("userid", locationsArrayList.get(i).getUserid());
            map.put("vpn_appid", locationsArrayList.get(i).getVpn_appid());
            map.put("vpn_country", locationsArrayList.get(i).getVpn_country());
            map.put("vpn_state", locationsArrayList.get(i).getVpn_state());
            map.put("vpn_config", locationsArrayList.get(i).getVpn_config());
            map.put("vpn_status", locationsArrayList.get(i).getVpn_status());

            map.put("auth_type", locationsArrayList.get(i).getAuth_type());
            map.put("auth_embedded", locationsArrayList.get(i).getAuth_embedded());

            map.put("username", locationsArrayList.get(i).getUsername());
            map.put("password_updated", locationsArrayList.get(i).getPassword_updated());
            map.put("username_updated", locationsArrayList.get(i).getUsername_updated());
            map.put("password", locationsArrayList.get(i).getPassword());

            map.put("app_profile", locationsArrayList.get(i).getApp_profile());

            map.put("date", locationsArrayList.get(i).getDate());


            Log.d("ORVPN_TAG","locationsArrayList.get(i).getVpn_country()----------------"+locationsArrayList.get(i).getVpn_country());
            Log.d("ORVPN_TAG","locationsArrayList.get(i).getVpn_state()----------------"+locationsArrayList.get(i).getVpn_state());
            Log.d("ORVPN_TAG","locationsArrayList.get(i).getVpn_config()----------------"+locationsArrayList.get(i).getVpn_config());

            arrayList.add(map);
            if(locationsArrayList.get(i).getApp_profile().equals("active")){
                location_active=i;
            }


        }
        if (locationsArrayList.size() > 0) {

            updateLocationButtonAndFlag(locationsArrayList.get(location_active).getVpn_country(),CountryCodes.getCountryNameByCode(locationsArrayList.get(location_active).getVpn_country())+" ("+locationsArrayList.get(location_active).getVpn_state()+")");

            // When the database reports no active row, the shown location is made active so
            // connect and updateUI have a row to read.
            if(!dbHandlerVPNLocations.checkLocationID("0",true)){
                //Set Active Profile if no Active Profile is found.
                updateActiveProfile(locationsArrayList.get(location_active).getLid());
            }

        } else {
            // An empty stored list clears all configs through deleteAllConfigs.
            dbHandlerVPNLocations.deleteAllConfigs();
        }

        // Runs before the adapter is set so the input rows match the active location read above.
        updateUI();

        locationsAdapter = new LocationsAdapter(context, arrayList);
        listView.setAdapter(locationsAdapter);



        // position indexes arrayList, which shares the adapter's order. The chosen lid becomes
        // active and the label, flag and inputs are refreshed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layout_listview_holder.setVisibility(View.GONE);
                updateLocationButtonAndFlag(arrayList.get(position).get("vpn_country"),CountryCodes.getCountryNameByCode(arrayList.get(position).get("vpn_country"))+" ("+arrayList.get(position).get("vpn_state")+")");
                updateActiveProfile(arrayList.get(position).get("lid"));
                updateUI();

            }
        });


    }

    /**
     * Calls updateAllProfilToZero before makeLocationActive; reversing the two would let the reset
     * clear the new choice.
     */
    private void updateActiveProfile(String id) {
        dbHandlerVPNLocations.updateAllProfilToZero();
        dbHandlerVPNLocations.makeLocationActive(id);
        updateUI();
    }

    /**
     * Queries Config.PUBLIC_IP_API and shows its "ip" field. It is called at start and on each
     * connect or disconnect state, so the label follows the tunnel. A failed request or parse
     * leaves the label unchanged and is only logged.
     */
    private void updatePublicIp(){
        try {
            String url = Config.PUBLIC_IP_API;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
                //This code is executed if the server responds, whether or not the response contains data.
                //The String 'response' contains the server's response.

                try{
                    Log.d("ORVPN_TAG","Public IP "+new JSONObject(response).getString("ip"));
                    txt_vpn_ip.setText(new JSONObject(response).getString("ip"));

                }catch (Exception ee){
                    Log.d("ORVPN_TAG","Public IP "+ee);
                }




            }, error -> {
                //This code is executed if there is an error.
                Log.d("ORVPN_TAG","Public IP "+String.valueOf(error));
            }
            );

            //adding the string request to request queue
            requestQueue.add(stringRequest);

        }catch (Exception ee){
            Log.d("ORVPN_TAG","Public IP "+ee);
        }
    }

    /**
     * While the VPN is active, all inputs are hidden and only the cancel button shows. Otherwise
     * the rows shown depend on the active location's auth_type and on whether the server already
     * supplied credentials. The config field is always set to vpn_config, which later decides
     * between download and local path.
     */
    private void updateUI() {

        locationsArrayListActive = dbHandlerVPNLocations.getLocations("0",true);

        if (VpnStatus.isVPNActive()){
            layout_config_url.setVisibility(View.GONE);
            layout_username.setVisibility(View.GONE);
            layout_password.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_add_config.setVisibility(View.GONE);
        }else{

            btn_cancel.setVisibility(View.GONE);
            btn_add_config.setVisibility(View.VISIBLE);

            if(locationsArrayListActive.size()>0) {
                if (locationsArrayListActive.get(0).getAuth_type().equals("up")) {
                    //Username and Password Section
                    if (locationsArrayListActive.get(0).getUsername().equals("") || locationsArrayListActive.get(0).getUsername() == null) {

                        if (locationsArrayListActive.get(0).getUsername_updated().equals("") || locationsArrayListActive.get(0).getUsername_updated() == null) {
                            ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                            ed_username.setText("");
                            ed_password.setText("");
                        }else{
                            ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                            ed_username.setText(locationsArrayListActive.get(0).getUsername_updated());
                            ed_password.setText(locationsArrayListActive.get(0).getPassword_updated());
                        }
                        layout_config_url.setVisibility(View.GONE);

                        layout_username.setVisibility(View.VISIBLE);

                        layout_password.setVisibility(View.VISIBLE);
                    } else {
                        ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                        ed_username.setText(locationsArrayListActive.get(0).getUsername());
                        ed_password.setText(locationsArrayListActive.get(0).getPassword());

                        layout_config_url.setVisibility(View.GONE);

                        layout_username.setVisibility(View.GONE);
                        layout_password.setVisibility(View.GONE);
                    }
                } else if (locationsArrayListActive.get(0).getAuth_type().equals("noup")) {
                    //Username and Password Section
                    ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                    ed_username.setText(locationsArrayListActive.get(0).getUsername());
                    ed_password.setText(locationsArrayListActive.get(0).getPassword());

                    layout_config_url.setVisibility(View.GONE);

                    layout_username.setVisibility(View.GONE);

                    layout_password.setVisibility(View.GONE);
                } else if (locationsArrayListActive.get(0).getAuth_type().equals("kp")) {
                    //Only Password Section
                    if (locationsArrayListActive.get(0).getPassword().equals("") || locationsArrayListActive.get(0).getPassword() == null) {


                        if (locationsArrayListActive.get(0).getPassword_updated().equals("") || locationsArrayListActive.get(0).getPassword_updated() == null) {
                            ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                            ed_password.setText("");
                        }else{
                            ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                            ed_password.setText(locationsArrayListActive.get(0).getPassword_updated());
                        }


                        layout_config_url.setVisibility(View.GONE);

                        layout_username.setVisibility(View.GONE);

                        layout_password.setVisibility(View.VISIBLE);
                    } else {
                        ed_config_url.setText(locationsArrayListActive.get(0).getVpn_config());
                        ed_password.setText(locationsArrayListActive.get(0).getPassword());

                        layout_config_url.setVisibility(View.GONE);

                        layout_username.setVisibility(View.GONE);

                        layout_password.setVisibility(View.GONE);
                    }
                }
            }else{
                layout_config_url.setVisibility(View.GONE);
                layout_username.setVisibility(View.GONE);
                layout_password.setVisibility(View.GONE);
            }
        }
    }



}
