package sa.gov.dalvorix.projectplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pmo.PmoServer;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the PMO service stand-in on 127.0.0.1, then the launcher activity under
 * Robolectric as the launcher intent starts it, with the main looper running. Each screen the app
 * reaches is started in turn and printed; it ends when no new screen comes for ten seconds.
 * Run with: mvn -q -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        PmoServer server = new PmoServer(Integer.getInteger("port", 0));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreference.getInstance(app).setBaseUrl(server.baseUrl());
        System.out.println("PMO service stand-in at " + server.baseUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long quietUntil = 0;
        while (intent != null || System.currentTimeMillis() < quietUntil) {
            if (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Screen: " + screen.getSimpleName());
                Robolectric.buildActivity(screen, intent).setup();
                quietUntil = System.currentTimeMillis() + 10000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }
}
