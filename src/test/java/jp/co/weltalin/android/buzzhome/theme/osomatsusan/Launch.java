/*
 * Runs MainActivity under Robolectric as a plain Java program and prints what a user would see:
 * the screen's texts, any posted notifications, and whether the launch event reached the beacon.
 * main runs the run test through JUnitCore; run creates the activity, starts HomePackService by
 * hand if the activity asked for it, and then waits for the analytics send.
 */
package jp.co.weltalin.android.buzzhome.theme.osomatsusan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.weltalin.android.yssens.SensorSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric as a phone without the launcher would.
 * `mvn -q test-compile exec:java`; with the beacon stand-in of stubs/ running, it gets the launch
 * event.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // Set before JUnitCore runs, so the property is already in place when the Robolectric
        // runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run test passed, so a shell can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start()
                .resume().get();
        System.out.println("Screen:");
        printTexts(activity.getWindow().getDecorView());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(R.drawable.buzz_icon));
        // Robolectric only records a start request; creating the service here runs its onCreate
        // and posts its notification.
        if (shadowOf(app).getNextStartedService() != null) {
            Robolectric.buildService(HomePackService.class).create();
        }
        NotificationManager notifications = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and text are read from the notification's extras.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        // Polls up to 50 times every 100 ms, about 5 s; lastSentTime leaves 0 only when a send
        // gets a 2xx.
        for (int i = 0; i < 50 && SensorSettings.getInstance().getLastSentTime() == 0; i++) {
            Thread.sleep(100);
        }
        System.out.println(SensorSettings.getInstance().getLastSentTime() == 0
                ? "Analytics: the beacon was not reached" : "Analytics: launch event sent");
    }

    /**
     * Walks the view tree depth-first and prints each TextView, buttons included since they extend
     * TextView, in child order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
