/*
 * Static helpers for the sensor SDK: logging gated by SensorSettings, stack-trace formatting,
 * string joining and encoding, cookie collection, and the user agent and visitor id. userAgent and
 * visitorId are process-wide caches, filled on first request and reused afterwards. getUserAgent
 * fills userAgent from a WebView read posted to the main thread and falls back to a locally built
 * string.
 */
package jp.co.weltalin.android.yssens;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.co.weltalin.pv.BCookieProvider;

class YSmartSensorUtils {
    static String userAgent = null;

    private static String visitorId = null;

    static String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date d = new Date();
        int offset = tz.getOffset(d.getTime());
        // Dividing milliseconds by 36000 gives hundredths of an hour, and rounding then dividing
        // by 100 yields hours to two places: +9:00 (32400000 ms) gives "9.00" and +5:30 (19800000
        // ms) gives "5.50".
        double result = Math.round(((double) offset / 36000)) / 100.0;
        return String.format("%.2f", result);
    }

    /**
     * Returns an empty string if printing the trace fails.
     */
    static String getStackTrace(Throwable t) {
        String stackTrace = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            stackTrace = sw.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * A null collection gives an empty string; elements are joined by their toString, so [1, 2, 3]
     * with ',' gives "1,2,3".
     */
    static String join(java.util.Collection s, char delimiter) {
        if (s == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder("");
        int i = 0;
        int len = s.size();
        for (Object v : s) {
            builder.append(v.toString());
            if (i + 1 < len) {
                builder.append(delimiter);
            }
            i++;
        }
        return builder.toString();
    }

    static String toBase64(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Keeps at most the first 10 values, each followed by "|", and stops once the running length
     * passes 1000, though the value that crosses the limit is still included. ["a", "bc"] gives
     * "a|bc|", and null gives "".
     */
    static String buildPipeList(String[] vals) {
        if (vals != null) {
            StringBuilder ret = new StringBuilder();
            int len = 0;
            for (int i = 0; i < 10; i++) {
                if (i >= vals.length) {
                    break;
                }
                ret.append(vals[i]).append("|");
                len += vals[i].length() + 1;
                if (len > 1000) {
                    break;
                }
            }
            return ret.toString();
        }
        return "";
    }

    static void logDebug(String message) {
        if (SensorSettings.getInstance().isLoggingEnabled()) {
            Log.d("YSmartSensor", message);
        }
    }

    static void logExceptionEvent(String methodName, String stackTrace, YSmartSensor ysens) {
        if (ysens != null) {
            YSSensPageParams params = new YSSensPageParams();
            params._put("_err_mtd", methodName);
            params._put("_err_st", stackTrace);
            ysens.logEvent("smartsensor_exception", 2080370568L, params);
        }
    }

    /**
     * Writes the method name and full trace to the error log, then sends a "smartsensor_exception"
     * event carrying the trace cut down by splitLines and buildPipeList. Any failure along the way
     * is only printed, so this never throws to its caller.
     */
    static void logException(String methodName, Throwable t) {
        if(t != null) {
            try {
                String stackTrace = getStackTrace(t);
                YSmartSensorUtils.logError("StackTrace MethodName : " + methodName);
                YSmartSensorUtils.logError(stackTrace);
                String trimedStackTrace = YSmartSensorUtils.buildPipeList(YSmartSensorUtils.splitLines(stackTrace));
                YSmartSensor ysens = YSmartSensor.getInstance();
                YSmartSensorUtils.logExceptionEvent(methodName, trimedStackTrace, ysens);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void logErrorDetail(ErrorCategory category, ErrorCode code, String message) {
        if (SensorSettings.getInstance().isLoggingEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append(category.toString())
                    .append(' ')
                    .append(code.toString())
                    .append(' ')
                    .append(message);
            Log.e("YSmartSensor", builder.toString());
        }
    }

    /**
     * Collects the site's cookies as name-to-value pairs, removing spaces, splitting on ";" and
     * then on the first "=" only. Any "B" cookie from the store is dropped and replaced by the
     * visitor id, which is added only when one can be loaded.
     */
    static java.util.HashMap getCookieMap() {
        java.util.HashMap cookieMap = new java.util.HashMap();
        CookieSyncManager.createInstance(SensorSettings.getInstance().context);
        CookieSyncManager.getInstance().sync();

        String yahooCookieString = android.webkit.CookieManager.getInstance().getCookie("weltalin.co.jp");
        if (yahooCookieString != null) {
            yahooCookieString = yahooCookieString.replaceAll(" ", "");
            String[] yahooCookies = yahooCookieString.split(";");
            for (String s : yahooCookies) {
                String[] nameValue = s.split("=", 2);
                if (nameValue.length == 2) {
                    if (!"B".equals(nameValue[0])) {
                        cookieMap.put(nameValue[0], nameValue[1]);
                    }
                }
            }
        }

        if (visitorId == null) {
            loadVisitorId();
        }
        if (visitorId != null) {
            cookieMap.put("B" , visitorId);
        }
        return cookieMap;
    }

    static void logWarn(String message) {
        if (SensorSettings.getInstance().isLoggingEnabled()) {
            Log.w("YSmartSensor", message);
        }
    }

    static String getVisitorId() {
        if (visitorId == null) {
            loadVisitorId();
        }
        return visitorId;
    }

    static void logError(String message) {
        if (SensorSettings.getInstance().isLoggingEnabled()) {
            Log.e("YSmartSensor", message);
        }
    }

    /**
     * Synchronized so that concurrent first calls wait for a single fetch. It posts
     * UserAgentFetcher to the main looper and waits at most one second for its latch.
     */
    static synchronized String getUserAgent() {
        if (userAgent == null) {
            CountDownLatch latch = new CountDownLatch(1);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UserAgentFetcher(latch));
            try {
                latch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                YSmartSensorUtils.logException("YSSensCommon.getUserAgent(2nd)", e);
            }
            // Fall back to a locally built user agent if the WebView one did not arrive in time
            if (userAgent == null) {
                userAgent = YSmartSensorUtils.buildUserAgent() + " YSmartSensor/" + YSmartSensor.getSdkVersion();
            }
        }
        return userAgent;
    }

    static boolean isNotEmpty(String v) {
        return v != null && !v.equals("");
    }

    /**
     * Loads the id from BCookieProvider; on an exception visitorId keeps its previous value and
     * the error is logged.
     */
    static void loadVisitorId() {
        if (visitorId == null || userAgent == null) {
            try {
                visitorId = BCookieProvider.getInstance().getBCookie(SensorSettings.getInstance().context);
            } catch (Exception e) {
                YSmartSensorUtils.logError(YSmartSensorUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Accepts "0", or an optional minus sign followed by a non-zero digit and any further digits:
     * "-12" passes, while "012" and "-0" do not.
     */
    static boolean isInteger(String s) {
        if (s.equals("0")) return true;
        Pattern p = Pattern.compile("^[-]?[1-9][0-9]*$");
        return p.matcher(s).find();
    }

    /**
     * Builds a browser-style string from the OS version, locale, model and build id. For example,
     * version 10, locale ja_JP, model X1 and build ABC give "Mozilla/5.0 (Linux; U; Android 10;
     * ja-jp; X1 Build/ABC)". Any exception yields an empty string.
     */
    static String buildUserAgent() {
        String ret = "";
        try {
            StringBuffer buffer = new StringBuffer();

            String version = Build.VERSION.RELEASE;
            // An empty release string falls back to "1.0".
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                buffer.append("1.0");
            }

            buffer.append("; ");

            Locale l = Locale.getDefault();
            String language = l.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                String country = l.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                buffer.append("ja-jp");
            }

            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }

            String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }

            ret = String.format("Mozilla/5.0 (Linux; U; Android %s)", buffer);
        } catch (Exception e) {
            YSmartSensorUtils.logError(YSmartSensorUtils.getStackTrace(e));
        }

        return ret;
    }

    /**
     * Tabs become spaces before the split on newlines; null is treated as empty and gives a single
     * empty line.
     */
    static String[] splitLines(String trace) {
        if (trace == null) {
            trace = "";
        }
        return trace.replaceAll("\t", " ").split("\n");
    }

}
