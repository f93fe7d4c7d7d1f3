/*
 * Entry activity of the theme. It configures the sensor helper before the base onCreate runs. On
 * start it launches HomePackService unless an importable launcher is installed or the launch came
 * from a screen-on reopen or a notification tap.
 */
package jp.co.weltalin.android.buzzhome.theme.osomatsusan;

import android.content.Intent;
import android.os.Bundle;

import com.quabevik.homepack.lib.app.HomepackLibActivity;
import com.quabevik.homepack.lib.yjssens.SSensHelper;

public class MainActivity extends HomepackLibActivity {

	public static final boolean TEST_MODE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SSensHelper.getInstance().setInitialSetting(this, getString(R.string.spaceid), TEST_MODE);
		super.onCreate(savedInstanceState);
	}

	@Override
    protected void onStart() {
        super.onStart();
        boolean hasBuzzHome = hasImportableLauncher(this);
        boolean quabeVikAction = getIntent()
                .getBooleanExtra("action_screenon", false);
        boolean notifyAction = getIntent().getBooleanExtra(
                "com.quabevik.homepack.lib.ACTION_NOTIFY", false);
        // The two extras are set by YHomepackReceiver.onStartMainActivity and
        // YNotificationManager.notifyDownload; either one being present skips starting the
        // service.
        if (!hasBuzzHome && !quabeVikAction && !notifyAction) {
            Intent serviceIntent = new Intent(this, HomePackService.class);
            startService(serviceIntent);
        }
    }

    @Override
    public void onClickedApply() {
        super.onClickedApply();
        
    }
}
