package com.dorvatia.orvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import api.ApiServer;
import de.blinkt.openvpn.core.OpenVPNService;

//Starts the app against the API stand-in and prints the main screen: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Static so the tests can stop the server that start() created.
     */
    static HttpServer server;

    //Serves the API on a free port, points the app at it, binds the service and starts OpenVPNActivity.
    static ActivityController<OpenVPNActivity> start() throws Exception {
        // Port 0 takes a free port, so runs never clash with a server on 8080.
        server = ApiServer.start(0);
        Config.SERVER_API1 = "http://localhost:" + server.getAddress().getPort() + "/";
        // Both point at one server, whose root path answers with the caller's IP.
        Config.PUBLIC_IP_API = Config.SERVER_API1;
        Application app = RuntimeEnvironment.getApplication();
        // Without this, Robolectric hands the activity no binder when it binds to OpenVPNService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.setupService(OpenVPNService.class).onBind(null));
        return Robolectric.buildActivity(OpenVPNActivity.class).setup();
    }

    //Runs what Volley and Glide post to the main looper until done, for ten seconds at most.
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Sleeps 20 ms between passes as replies arrive from other threads; on timeout it returns
        // without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void main() throws Exception {
        OpenVPNActivity activity = start().get();
        idleUntil(() -> activity.listView.getCount() > 0 && activity.txt_vpn_ip.length() > 0);
        System.out.println("status: " + activity.status.getText() + "\nIP: " + activity.txt_vpn_ip.getText()
                + "\nlocation: " + activity.btn_location.getText());
        for (int i = 0; i < activity.listView.getCount(); i++) {
            TextView row = activity.listView.getAdapter().getView(i, null, activity.listView).findViewById(R.id.txt_row_location);
            System.out.println("  " + row.getText());
        }
        server.stop(0);
    }
}
