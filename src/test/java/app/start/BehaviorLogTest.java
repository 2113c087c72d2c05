package app.start;

import static app.testing.AppTestSupport.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.utility.logbehavior.LogBehaviorService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 11: the behaviour-log upload. The service polls every 30 s and, with a log file and a
 * login, sends the log; the app keeps tracking off (TrackingGate), so the send keeps it on the
 * device. Nothing in the app starts the service: it is started here as Android starts a service.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorLogTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    @Test
    public void pollSendsWhileLoggedInThenTheServiceStops() throws Exception {
        support.saveLogin("saraa", "saraa-pass1");
        try (FileOutputStream out = app().openFileOutput("log_behavior_v2.txt", 0)) {
            out.write("1\t2\t3\n".getBytes(StandardCharsets.UTF_8));
        }
        ServiceController<LogBehaviorService> service =
                Robolectric.buildService(LogBehaviorService.class, new Intent(app(), LogBehaviorService.class)).create().startCommand(0, 1);
        // destroyed while its poll waits: the poll still runs once (30 s on), then the service
        // stops itself
        AppTestSupport.settle(1000);
        service.destroy();

        assertTrue(AppTestSupport.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 40000));
        File log = app().getFileStreamPath("log_behavior_v2.txt");
        assertTrue(log.exists());
    }
}
