/*
 * Covers sign-in and session handling against the stub server: field checks, the saved
 * preferences, the start screen each role gets, role switching from the drawer, logout, the 401
 * path, the notification token upload and the HTTP client's certificate check. Before each test a
 * fixed device id is set on the shadowed TelephonyManager, so each uploaded token can be matched
 * to it. The tests read the app's preferences file directly, checking what is kept after sign-in
 * without going through the UI. Checks that depend on the server wait with await, because sign-in
 * and uploads finish asynchronously.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordevo.elmahy.activities.AdminTasksActivity;
import com.lordevo.elmahy.activities.DispatcherTasksActivity;
import com.lordevo.elmahy.activities.LoginActivity;
import com.lordevo.elmahy.activities.NavigationDrawerActivity;
import com.lordevo.elmahy.activities.TransportationTasksActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;
import com.lordevo.elmahy.notification.MyFirebaseInstanceIDService;

import com.lordevo.elmahy.utils.Utils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import retrofit.client.Request;

/** Sign in, stay signed in, sign out, switch role, the notification token. */
public class LoginTest extends ServerTest {
    /**
     * A fixed device id that each notification token upload must carry back as its IMEI.
     */
    private static final String IMEI = "356938035643809";

    /**
     * Runs before each test, so every sign-in and token refresh sees the same device id.
     */
    @Before
    public void setDevice() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(IMEI);
    }

    /**
     * Opens the private preferences file the app writes its login into, so tests can read or clear
     * the saved session.
     */
    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
    }

    /**
     * Gives the class name of the next activity the login screen started. It dereferences the
     * intent, so a test that expects no start uses getNextStartedActivity directly.
     */
    private static String startedClass(LoginActivity login) {
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    private static Menu drawerMenu(NavigationDrawerActivity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreTold() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the check happens on the device and nothing is sent to the
        // server.
        click(login, R.id.btn_Login);
        assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());
        // Idling the main looper runs any queued work first, so the next line would see a token if
        // a request had gone out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.liveTokens().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.et_username)).setText("tech1");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        click(login, R.id.btn_Login);
        // The wrong-password message comes back from the server, hence the wait.
        await(() -> "The user name or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in saves no username, so the next start still shows this screen.
        assertNull(login().getString("username", null));
    }

    @Test
    public void userSignsInSeesTasksAndSendsNotificationToken() {
        LoginActivity login = signIn("tech1", "tech1pass");
        assertEquals("tech1", login().getString("username", null));
        assertEquals("user", login().getString("role", null));
        assertNull(login().getString("password", null));   // the password is not kept on the device
        // The stored token must be one the server currently accepts.
        assertTrue(server.liveTokens().contains(login().getString("access_token", null)));

        UserTasksActivity tasks = next(login, UserTasksActivity.class);
        ExpandableListView list = tasks.findViewById(R.id.elv_tickets);
        await(() -> list.getExpandableListAdapter() != null);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        NavigationView drawer = tasks.findViewById(R.id.nav_view);
        assertEquals("tech1", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_emp_name_header)).getText().toString());
        assertEquals("ahmed.hassan@elmahy.example", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_user_email)).getText().toString());

        // The token upload happens after sign-in, in the background, so its arrival is awaited.
        await(() -> !server.notificationTokens().isEmpty());
        JsonObject token = server.notificationTokens().get(0);
        // The IMEI sent is the device id set in setDevice.
        assertEquals(IMEI, token.get("IMEI").getAsString());
        assertEquals("tech1", token.get("Username").getAsString());
        assertFalse(token.get("GCMKey").getAsString().isEmpty());
    }

    @Test
    public void eachRoleReachesItsScreen() {
        // Each row pairs a username with the screen that role should open; the password is the
        // username followed by "pass".
        String[][] roles = {{"dispatcher1", DispatcherTasksActivity.class.getName()},
                {"transport1", TransportationTasksActivity.class.getName()}, {"admin1", AdminTasksActivity.class.getName()}};
        for (String[] role : roles) {
            // The previous role's saved login is cleared first, so it cannot decide the start
            // screen; commit writes synchronously before signing in.
            login().edit().clear().commit();
            assertEquals(role[1], startedClass(signIn(role[0], role[0] + "pass")));
        }
    }

    @Test
    public void savedLoginOpensTheRoleScreenAtNextStart() {
        signIn("dispatcher1", "dispatcher1pass");
        // A fresh login screen that finds a saved login goes straight to the role screen, with
        // nothing typed.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DispatcherTasksActivity.class.getName(), startedClass(again));
    }

    @Test
    public void showHidePasswordSwitchesInputType() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.et_password);
        // Each click toggles between a visible and a masked password input type.
        click(login, R.id.img_show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login, R.id.img_show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void userWithNoRoleTheAppServesIsToldAndTheNextStartStaysOnLogin() {
        // clerk1 signs in with a role that the app does not serve.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("clerk1");
        ((EditText) login.findViewById(R.id.et_password)).setText("clerk1pass");
        click(login, R.id.btn_Login);
        await(() -> ShadowToast.showedToast("this role not supported"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A second start still opens no screen, so the unsupported role was not kept as a saved
        // login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void multiRoleUserSwitchesRoleFromDrawer() {
        // multi1 holds all four roles, and the first one puts it on the user's task list.
        UserTasksActivity tasks = next(signIn("multi1", "multi1pass"), UserTasksActivity.class);
        Menu menu = drawerMenu(tasks);
        for (int id : new int[]{R.id.action_user11, R.id.action_dispatcher11, R.id.action_car_handler11, R.id.action_admin11}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // The drawer marks the role currently in use as checked.
        assertTrue(menu.findItem(R.id.action_user11).isChecked());

        // Switching role rewrites the stored role, finishes this screen and starts the new role's
        // screen.
        menu.performIdentifierAction(R.id.action_car_handler11, 0);
        assertEquals("transportation manager", login().getString("role", null));
        assertTrue(tasks.isFinishing());
        assertEquals(TransportationTasksActivity.class.getName(),
                shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiRoleUserWhoseFirstRoleIsDispatcherGetsItsScreenAndSwitchesToAdmin() {
        // multi2's first role is dispatcher, so sign-in starts the dispatcher screen.
        assertEquals(DispatcherTasksActivity.class.getName(), startedClass(signIn("multi2", "multi2pass")));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The restarted login screen opens the saved dispatcher screen, whose drawer then offers
        // the other roles.
        DispatcherTasksActivity tasks = next(again, DispatcherTasksActivity.class);
        Menu menu = drawerMenu(tasks);
        assertTrue(menu.findItem(R.id.action_admin11).isVisible());
        assertFalse(menu.findItem(R.id.nav_waiting).isVisible());   // the waiting list is the field user's

        menu.performIdentifierAction(R.id.action_admin11, 0);
        assertEquals("admin", login().getString("role", null));
        assertEquals(AdminTasksActivity.class.getName(),
                shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutFromDrawer() {
        UserTasksActivity tasks = next(signIn("tech1", "tech1pass"), UserTasksActivity.class);
        // The token is read before logout so that its revocation on the server can be checked.
        String token = login().getString("access_token", null);
        drawerMenu(tasks).performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(tasks::isFinishing);
        // Logout also revokes the token on the server, not only on the device.
        assertFalse(server.liveTokens().contains(token));
        assertNull(login().getString("username", null));
        assertNull(login().getString("access_token", null));
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenAnswered401LogsOut() {
        LoginActivity login = signIn("tech1", "tech1pass");
        server.reset(); // the server no longer knows the token
        UserTasksActivity tasks = next(login, UserTasksActivity.class);
        // A 401 answer to the screen's own request finishes it and clears the saved login, just
        // like an explicit logout.
        await(tasks::isFinishing);
        assertNull(login().getString("username", null));
        assertNull(login().getString("access_token", null));
        assertTrue(ShadowToast.showedToast("Logged out"));
    }

    @Test
    public void refreshedTokenIsSentWithStoredImeAndUser() {
        signIn("tech2", "tech2pass");
        // The first upload comes from signing in; waiting for it keeps the refresh below from
        // being counted as that one.
        await(() -> server.notificationTokens().size() == 1);
        // A token refresh uploads again from the stored username and device id, with no screen
        // involved.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        await(() -> server.notificationTokens().size() == 2);
        // Index 1 is the upload caused by the refresh.
        JsonObject token = server.notificationTokens().get(1);
        assertEquals(IMEI, token.get("IMEI").getAsString());
        assertEquals("tech2", token.get("Username").getAsString());
        assertFalse(token.get("GCMKey").getAsString().isEmpty());
    }

    /** The server's certificate is checked: a self-signed one (made here by keytool) is refused. */
    @Test
    public void theServicesClientRefusesAnUntrustedCertificate() throws Exception {
        File store = File.createTempFile("untrusted", ".p12");
        // createTempFile leaves an empty file, which is removed so that keytool creates a new
        // keystore there instead of trying to load an empty file as one.
        store.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
        // A nonzero exit means no keystore was made, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        // The key managers present the self-signed certificate; null for the trust managers and
        // random source uses the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // A length of -1 sends the 200 with no body; the test expects the handshake to fail
            // before this handler ever runs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        try {
            // The request goes through the app's own client to a path on this local server; the
            // empty header list and null body make a bare GET.
            Utils.getOkClient().execute(new Request("GET", "https://127.0.0.1:" + https.getAddress().getPort() + "/Token",
                    new ArrayList<>(), null));
            // Reached only if the TLS handshake succeeded.
            fail("an untrusted certificate was accepted");
        } catch (SSLException refused) {
            // the handshake fails, as it should
        } finally {
            // Stops the server at once and removes the temporary keystore, whether the request
            // failed or not.
            https.stop(0);
            store.delete();
        }
    }
}
