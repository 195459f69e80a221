/*
 * Robolectric tests that drive OpenVPNActivity against the local HTTP server from ApiServer, which
 * Launch.start runs on a free port with Config pointed at it. Most tests wait, through
 * Launch.idleUntil, for the three locations the server returns for customer "1". They then act on
 * views and check both the screen and the rows in dbHandlerVPNLocations. Each test starts its own
 * activity and server, and tearDown destroys both and resets the customer id.
 */
package com.dorvatia.orvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dorvatia.orvpn.model.VPNLocations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNActivityTest {
    /**
     * Kept so tests can pause and resume the activity, which the reload tests use to make it load
     * again, and so tearDown can destroy it.
     */
    private ActivityController<OpenVPNActivity> controller;
    private OpenVPNActivity activity;

    private void start() throws Exception {
        controller = Launch.start();
        activity = controller.get();
    }

    /**
     * Waits up to ten seconds for three rows; a slower load lets the test go on and fail on its
     * own assertions.
     */
    private void startAndLoad() throws Exception {
        start();
        Launch.idleUntil(() -> activity.listView.getCount() == 3);
    }

    private VPNLocations active() {
        // Takes the first row, by id, whose app_profile is "active"; with none active it throws
        // IndexOutOfBoundsException.
        return activity.dbHandlerVPNLocations.getLocations("0", true).get(0);
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda keep what it read. getNextStartedActivity removes
        // each intent it returns, so it is called once per poll, and the result is null after ten
        // seconds without one.
        Intent[] started = new Intent[1];
        Launch.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @After
    public void tearDown() {
        // Config's fields are static, so a changed CID would otherwise carry into later tests; the
        // API addresses are set anew by each start.
        controller.pause().stop().destroy();
        Launch.server.stop(0);
        Config.CID = "1";
    }

    // start
    @Test
    public void startFindsEveryView() throws Exception {
        start();
        // Each listed id must resolve to a view in the inflated layout, and a new screen must read
        // DISCONNECTED.
        for (int id : new int[]{R.id.btn_connect, R.id.btn_location, R.id.btn_add_config, R.id.btn_cancel, R.id.btn_close,
                R.id.txt_current_ip, R.id.txt_upload, R.id.txt_download, R.id.listView, R.id.status, R.id.layout_listview_holder,
                R.id.img_flag, R.id.ed_config_url, R.id.ed_username, R.id.ed_password, R.id.layout_username,
                R.id.layout_password, R.id.layout_config_url, R.id.on_off_switch}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("DISCONNECTED", activity.status.getText().toString());
    }

    // auto-connect switch
    @Test
    public void autoConnectSwitchIsStoredAndRestored() throws Exception {
        start();
        SharedPreferences sf = activity.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        // Checking the switch must write "on" under ovpn_auto in the preferences named after the
        // package, and a second activity built afterwards must read it back as checked.
        activity.on_off_switch.setChecked(true);
        assertEquals("on", sf.getString("ovpn_auto", null));
        ActivityController<OpenVPNActivity> second = Robolectric.buildActivity(OpenVPNActivity.class).setup();
        assertTrue(second.get().on_off_switch.isChecked());
        // The second activity is torn down here, since tearDown destroys only the first.
        second.pause().stop().destroy();
        activity.on_off_switch.setChecked(false);
        assertEquals("off", sf.getString("ovpn_auto", null));
    }

    // load locations
    @Test
    public void locationsLoadAndFirstIsMadeActive() throws Exception {
        startAndLoad();
        // The first location, Germany (Berlin) with lid "1", is expected to be shown and made
        // active, and its auth type shows the username field.
        assertEquals("Germany (Berlin)", activity.btn_location.getText().toString());
        assertEquals("1", active().getLid());
        assertEquals(View.VISIBLE, activity.layout_username.getVisibility());
    }

    @Test
    public void replyWithoutSuccessLeavesListEmpty() throws Exception {
        // With customer id "999" the server is expected to find no matching config, so ApiServer
        // replies {"success":"0"}. It is set before start so even the first request uses it.
        Config.CID = "999";
        start();
        AtomicBoolean replied = new AtomicBoolean();
        // Flags the first finished request whose URL contains ApiIPTV, and compareAndSet from
        // false keeps the flag true once set. The listener is added after setup, so pause and
        // resume are used to trigger a request it can see.
        activity.requestQueue.addRequestFinishedListener(request -> replied.compareAndSet(false, request.getUrl().contains("ApiIPTV")));
        controller.pause().resume();
        Launch.idleUntil(replied::get);
        assertTrue(replied.get());
        // Without success the list and the table must stay empty, and connect must start nothing.
        assertEquals(0, activity.listView.getCount());
        assertTrue(activity.dbHandlerVPNLocations.getLocations("0", false).isEmpty());
        activity.btn_connect.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reloadKeepsSavedCredentialsAndActiveLocation() throws Exception {
        startAndLoad();
        // Picks the second row, Netherlands with lid "2", whose auth type asks for a password
        // only.
        activity.listView.performItemClick(null, 1, 1);
        activity.ed_password.setText("secret");
        activity.btn_connect.performClick();
        // The field is cleared so only the reload can put "secret" back. The test expects the
        // saved password and the active lid "2" to survive the reload; addLocations leaves
        // app_profile and the *_updated columns of a known lid unchanged.
        activity.ed_password.setText("");
        controller.pause().resume();
        Launch.idleUntil(() -> activity.ed_password.getText().toString().equals("secret"));
        assertEquals("secret", activity.ed_password.getText().toString());
        assertEquals("2", active().getLid());
        assertEquals(3, activity.listView.getCount());
    }

    // pick a location
    @Test
    public void rowClickMakesLocationActiveAndShowsItsFields() throws Exception {
        startAndLoad();
        // The location button must open the list holder, and the close button must hide it again.
        activity.btn_location.performClick();
        assertEquals(View.VISIBLE, activity.layout_listview_holder.getVisibility());
        activity.btn_close.performClick();
        assertEquals(View.GONE, activity.layout_listview_holder.getVisibility());

        activity.listView.performItemClick(null, 1, 1);
        assertEquals("Netherlands (Amsterdam)", activity.btn_location.getText().toString());
        assertEquals("2", active().getLid());
        assertEquals(View.GONE, activity.layout_username.getVisibility());
        assertEquals(View.VISIBLE, activity.layout_password.getVisibility());

        // The third row, lid "3", is expected to need neither username nor password.
        activity.listView.performItemClick(null, 2, 2);
        assertEquals("3", active().getLid());
        assertEquals(View.GONE, activity.layout_username.getVisibility());
        assertEquals(View.GONE, activity.layout_password.getVisibility());
    }

    // public IP
    @Test
    public void publicIpShowsServerAnswer() throws Exception {
        start();
        // ApiServer's root answers with the caller's address, and Launch points PUBLIC_IP_API at
        // that root on loopback, so the shown IP is 127.0.0.1.
        Launch.idleUntil(() -> activity.txt_vpn_ip.length() > 0);
        assertEquals("127.0.0.1", activity.txt_vpn_ip.getText().toString());
    }

    // connect
    @Test
    public void connectNeedsUsernameAndPassword() throws Exception {
        startAndLoad();
        // The first location asks for both fields. The username is checked first, and the password
        // only once a username is set; neither failure may start an activity.
        activity.btn_connect.performClick();
        assertEquals("Username is Empty!", activity.ed_username.getError().toString());
        activity.ed_username.setText("alice");
        activity.btn_connect.performClick();
        assertEquals("Password is Empty!", activity.ed_password.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Jobs 4, 5 and 6: connect, status and traffic, disconnect
    @Test
    public void connectShowsStatusAndTrafficThenDisconnects() throws Exception {
        startAndLoad();
        activity.ed_username.setText("alice");
        activity.ed_password.setText("pw");
        activity.btn_connect.performClick();
        // Connect is expected to start LaunchVPN with the UUID of a profile named ORVPN. That
        // profile carries the entered credentials and the server name from the downloaded config.
        Intent launch = nextStarted();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        VpnProfile profile = ProfileManager.getInstance(activity).getProfileByName("ORVPN");
        assertEquals("alice", profile.mUsername);
        assertEquals("pw", profile.mPassword);
        assertEquals("de.vpn.example.net", profile.mServerName);
        assertEquals(profile.getUUID().toString(), launch.getStringExtra("de.blinkt.openvpn.shortcutProfileUUID"));

        // Building LaunchVPN from that intent plays out the launch. The screen must then show
        // CONNECTED, offer DISCONNECT and show the cancel button.
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        assertEquals("CONNECTED", activity.status.getText().toString());
        assertEquals("DISCONNECT", activity.btn_connect.getText().toString());
        assertEquals(View.VISIBLE, activity.btn_cancel.getVisibility());

        // updateByteCount takes bytes in, then out. 1536 in is 1536 / 1024 = 1.5 kB on the
        // download field, while 512 out stays in bytes on the upload field.
        VpnStatus.updateByteCount(1536, 512);
        assertEquals("1.5 kB", activity.txt_download.getText().toString());
        assertEquals("512 B", activity.txt_upload.getText().toString());

        // A second click on the same button disconnects.
        activity.btn_connect.performClick();
        assertEquals("DISCONNECTED", activity.status.getText().toString());
        assertEquals("CONNECT", activity.btn_connect.getText().toString());
    }

    @Test
    public void configThatCannotBeDownloadedOrImportedShowsError() throws Exception {
        startAndLoad();
        activity.listView.performItemClick(null, 2, 2);
        // Points the third location's config at a .ovpn file the server lacks, so ApiServer
        // answers 404; the call also clears that location's saved user and pass.
        activity.dbHandlerVPNLocations.updateActiveUserPassSrvByLid("3", Config.SERVER_API1 + "missing.ovpn", "", "");
        activity.btn_connect.performClick();
        Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // reset clears the last dialog, so the next assertion can only see a new one. This time a
        // missing local path must give the same error without waiting on the looper.
        ShadowAlertDialog.reset();
        activity.ed_config_url.setText("/missing.ovpn");
        activity.btn_connect.performClick();
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // add config
    @Test
    public void addConfigStoresActiveLocation() throws Exception {
        startAndLoad();
        assertEquals(View.GONE, activity.btn_cancel.getVisibility());
        // The cancel button is hidden while disconnected. Add-config must start
        // OpenVPNAddConfigActivity, which the test builds from the intent the button sent.
        activity.btn_add_config.performClick();
        OpenVPNAddConfigActivity add = Robolectric.buildActivity(OpenVPNAddConfigActivity.class, nextStarted()).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        // An empty config URL must show an error and add no row.
        assertEquals("Config URL is Empty!", add.ed_config_url.getError().toString());
        assertEquals(3, activity.dbHandlerVPNLocations.getLocations("0", false).size());

        add.ed_config_url.setText("/sdcard/paris.ovpn");
        add.ed_country.setText("FR");
        add.ed_state.setText("Paris");
        // Spinner position 2 picks an auth type that, like the Netherlands row, is expected to
        // show only the password field.
        add.spinner_auth_type.setSelection(2);
        add.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen and leaves the new row as the only active one, with the
        // entered path as its vpn_config.
        assertTrue(add.isFinishing());
        assertEquals("/sdcard/paris.ovpn", active().getVpn_config());

        // After a reload the list holds the three server rows plus the new one, and FR is shown as
        // France (Paris).
        controller.pause().resume();
        Launch.idleUntil(() -> activity.listView.getCount() == 4);
        assertEquals("France (Paris)", activity.btn_location.getText().toString());
        assertEquals(View.GONE, activity.layout_username.getVisibility());
        assertEquals(View.VISIBLE, activity.layout_password.getVisibility());
    }
}
