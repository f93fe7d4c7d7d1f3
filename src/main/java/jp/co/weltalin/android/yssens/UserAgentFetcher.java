/*
 * Reads the WebView's default user agent on the thread it is posted to and stores it, with the SDK
 * version appended, in YSmartSensorUtils.userAgent. The latch is always counted down, so the
 * waiting getUserAgent call is released even on failure.
 */
package jp.co.weltalin.android.yssens;

import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

final class UserAgentFetcher implements Runnable {
    final CountDownLatch latch;

    UserAgentFetcher(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            WebView fakeWebView = new WebView(SensorSettings.getInstance().context);
            String userAgent = fakeWebView.getSettings().getUserAgentString();
            fakeWebView.destroy();
            YSmartSensorUtils.userAgent = userAgent + " YSmartSensor/" + YSmartSensor.getSdkVersion();
        } catch (Throwable e) {
            YSmartSensorUtils.logError(YSmartSensorUtils.getStackTrace(e));
        } finally {
            latch.countDown();
        }
    }
}
