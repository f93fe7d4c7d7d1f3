/*
 * A started, unbound service that keeps a YHomepackReceiver registered, with itself as the
 * listener, for as long as it lives, and posts the download notification when it is created.
 * onDestroy unregisters the receiver before the base teardown.
 */
package jp.co.weltalin.android.buzzhome.theme.osomatsusan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quabevik.homepack.lib.common.YNotificationManager;

public class HomePackService extends Service implements YHomepackReceiver.Listener {

	private final YHomepackReceiver receiver = new YHomepackReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		receiver.registerReceiver(this, this);
		YNotificationManager.notifyDownload(this, MainActivity.class);
	}

	@Override
	public void onDestroy() {
		receiver.unregisterReceiver(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
