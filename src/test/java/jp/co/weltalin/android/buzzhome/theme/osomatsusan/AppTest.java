/*
 * Robolectric tests of the theme app's flow. They check that MainActivity starts HomePackService,
 * keeps the start time and shows the apply button, and that the button picks the store page or the
 * launcher at each click. They also cover the service's download notification and its screen-on
 * receiver, the 15-minute rule of YHomepackReceiver, and cancelling the notification. Each test
 * launches its own activity or service and reads what Robolectric's shadows recorded.
 */
package jp.co.weltalin.android.buzzhome.theme.osomatsusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.quabevik.homepack.lib.app.HomepackLibActivity;
import com.quabevik.homepack.lib.common.PreferenceManager;
import com.quabevik.homepack.lib.common.YNotificationManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Application app;
    private PreferenceManager preferences;

    @Before
    public void setUp() {
        // Every test reads and writes the same start-time preference through this manager.
        app = RuntimeEnvironment.getApplication();
        preferences = new PreferenceManager(app, app.getPackageName());
        // A phone serves the app's own icon by package name.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(R.drawable.buzz_icon));
    }

    /**
     * Drives the activity through create, start and resume; a null intent launches it without
     * extras.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
    }

    /**
     * Registering the package in the shadow package manager makes getPackageInfo succeed, so
     * hasImportableLauncher turns true.
     */
    private void installLauncher() {
        PackageInfo info = new PackageInfo();
        info.packageName = HomepackLibActivity.LAUNCHER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void launchWithoutLauncherStartsServiceKeepsTimeAndShowsApply() {
        // The time kept in onCreate must be at or after this moment.
        long before = System.currentTimeMillis();
        MainActivity activity = launch(null);
        // Taking the next started service also removes it from the shadow's record.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HomePackService.class.getName(), service.getComponent().getClassName());
        assertTrue(preferences.getPreferenceStartAppTime() >= before);
        TextView apply = activity.findViewById(R.id.apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
    }

    @Test
    public void launchFromScreenOnOrNotificationOrWithLauncherStartsNoService() {
        // Each extra gets its own launch, and the extra is passed as the assertion message so that
        // a failure names the one at fault.
        for (String extra : new String[] {"action_screenon", "com.quabevik.homepack.lib.ACTION_NOTIFY"}) {
            launch(new Intent(app, MainActivity.class).putExtra(extra, true));
            assertNull(extra, shadowOf(app).getNextStartedService());
        }
        // With the launcher installed and no extra, MainActivity starts no service either.
        installLauncher();
        launch(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void applyOpensStorePageWithoutLauncherAndLauncherWithIt() {
        MainActivity activity = launch(null);
        activity.findViewById(R.id.apply).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.co.weltalin.android.buzzhome", store.getDataString());

        // The same activity is clicked again: hasImportableLauncher is checked on each click, not
        // at creation, so the launcher intent follows.
        installLauncher();
        activity.findViewById(R.id.apply).performClick();
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomepackLibActivity.LAUNCHER_PACKAGE, launcher.getPackage());
        assertEquals(app.getPackageName(),
                launcher.getStringExtra(HomepackLibActivity.EXTRA_THEME_PACKAGE));
    }

    @Test
    public void serviceNotifiesAndItsReceiverOpensMainOnScreenOnUntilDestroyed() {
        // create() alone runs onCreate, which registers the receiver and posts the notification.
        ServiceController<HomePackService> controller =
                Robolectric.buildService(HomePackService.class).create();
        Notification notification = shadowOf(notificationManager())
                .getNotification(YNotificationManager.DOWNLOAD);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.notify_download_message), notification.tickerText.toString());
        // The RemoteViews are inflated to read the time text; "k:mm" shows hours 1 to 24, so 9:05
        // reads "9:05".
        View view = notification.contentView.apply(app, null);
        assertEquals(DateFormat.format("k:mm", Calendar.getInstance()).toString(),
                ((TextView) view.findViewById(R.id.time)).getText().toString());
        // The PendingIntent's saved intent is what a tap would open.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("com.quabevik.homepack.lib.ACTION_NOTIFY", false));

        // No start time is kept, so the first screen-on is long after it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("action_screenon", false));

        // After destroy, no receiver is left for screen-on.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void screenOnOpensMainOnlyAfterFifteenMinutes() {
        YHomepackReceiver receiver = new YHomepackReceiver();
        // One minute is under the 15-minute limit, so neither MainActivity starts nor the service
        // stops.
        preferences.setPreferenceStartAppTime(System.currentTimeMillis() - 60 * 1000);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStoppedService());

        // Sixteen minutes exceeds the limit, so MainActivity opens with the screen-on extra and
        // HomePackService is stopped.
        preferences.setPreferenceStartAppTime(System.currentTimeMillis() - 16 * 60 * 1000);
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("action_screenon", false));
        assertEquals(HomePackService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cancelRemovesTheDownloadNotification() {
        // The count goes from 1 to 0, so cancel by the DOWNLOAD id removes exactly that
        // notification.
        YNotificationManager.notifyDownload(app, MainActivity.class);
        assertEquals(1, shadowOf(notificationManager()).size());
        YNotificationManager.cancel(app, YNotificationManager.DOWNLOAD);
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
