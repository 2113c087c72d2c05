package app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex._0000_LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in server and the program as Android does
 * (G3Application, then the launcher), and prints what each screen it reaches shows, its
 * snackbars too. With -Dlogin=ID -Dpassword=PW it types them into the login screen and taps log
 * in.
 * Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppTestSupport support = new AppTestSupport();
        support.startServer();
        System.out.println("Stand-in server: " + support.server.url);
        try {
            Activity screen = Robolectric.buildActivity(_0000_LaunchActivity.class).setup().get();
            show(screen);
            String login = System.getProperty("login");
            for (int i = 0; i < 5 && (screen = AppTestSupport.nextActivity()) != null; i++) {
                show(screen);
                if (login != null && screen.findViewById(ResourceIds.goocusIdEditText) != null) {
                    ((EditText) screen.findViewById(ResourceIds.goocusIdEditText)).setText(login);
                    ((EditText) screen.findViewById(ResourceIds.passwordEditText)).setText(System.getProperty("password", ""));
                    System.out.println("-- typed login id and password, tapped " + ((TextView) screen.findViewById(ResourceIds.loginText)).getText());
                    screen.findViewById(ResourceIds.loginText).performClick();
                    AppTestSupport.settle(1500);
                    showSnackbars(screen);
                    login = null;
                }
            }
        } finally {
            support.stopServer();
        }
    }

    private static void show(Activity screen) {
        AppTestSupport.settle(1500);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppTestSupport.texts(screen)) System.out.println("   " + text);
        showSnackbars(screen);
    }

    /** What the screen's snackbars say. */
    private static void showSnackbars(Activity screen) {
        for (String text : AppTestSupport.snackbars(screen)) System.out.println("   [snackbar] " + text);
    }
}
