package com.quabevik.homepack.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quabevik.homepack.lib.R;
import com.quabevik.homepack.lib.common.PreferenceManager;
import com.quabevik.homepack.lib.yjssens.SSensHelper;

public class HomepackLibActivity extends Activity {

	/** The launcher that imports homepacks. */
	public static final String LAUNCHER_PACKAGE = "jp.co.weltalin.android.buzzhome";

	/** The extra under which the launcher gets the package of the theme to import. */
	public static final String EXTRA_THEME_PACKAGE = "theme_package";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepack);
		findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickedApply();
			}
		});
		// YHomepackReceiver measures its 15 minutes from this time.
		new PreferenceManager(this, getPackageName())
				.setPreferenceStartAppTime(System.currentTimeMillis());
		SSensHelper.getInstance().logLaunch();
	}

	public boolean hasImportableLauncher(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands this theme to the launcher, or sends the user to the launcher's store page when it is
	 * not installed.
	 */
	public void onClickedApply() {
		Intent intent;
		if (hasImportableLauncher(this)) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(LAUNCHER_PACKAGE);
			intent.putExtra(EXTRA_THEME_PACKAGE, getPackageName());
		} else {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + LAUNCHER_PACKAGE));
		}
		startActivity(intent);
	}
}
