/*
 * Tests the analytics SDK against a local HTTP server that records each POST. setUp points the
 * sensor at that server and sets the flush interval to 0. The tests cover the event JSON, the
 * Cookie and User-Agent headers, the lastSentTime rule on 2xx and non-2xx answers, the launch
 * event from MainActivity, exception reports with their pipe-separated traces, and the helper
 * rules the send uses. received blocks until a named event arrives or 10 s pass without a POST.
 */
package jp.co.weltalin.android.yssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.buzzhome.theme.osomatsusan.MainActivity;
import jp.co.weltalin.android.buzzhome.theme.osomatsusan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private HttpServer server;
    private String beaconUrl;
    private volatile int status = 200;
    /** Each POST: its Cookie header, its User-Agent header and its body. */
    private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<String[]>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beacon", exchange -> {
            posts.add(new String[] {exchange.getRequestHeaders().getFirst("Cookie"),
                    exchange.getRequestHeaders().getFirst("User-Agent"),
                    new String(exchange.getRequestBody().readAllBytes(), "UTF-8")});
            // The answer uses the current status field, so a test can switch to 500; -1 means no
            // response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        beaconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/beacon";
        // Logging is on, and setup replaces the beacon URL each time it is called.
        YSmartSensor.setup(RuntimeEnvironment.getApplication(), beaconUrl, true);
        // Every handled event is then due to be sent.
        SensorSettings.getInstance().flushInterval = 0;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The next event of that name that reaches the server, with the POST's headers. */
    private JSONObject received(String name, String[] headers) throws Exception {
        String[] post;
        // Each poll waits up to 10 s; POSTs without the wanted name are dropped, so the order of
        // the later calls matters.
        while ((post = posts.poll(10, TimeUnit.SECONDS)) != null) {
            JSONArray events = new JSONArray(post[2]);
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("name").equals(name)) {
                    // Copies the Cookie and User-Agent headers back to the caller.
                    System.arraycopy(post, 0, headers, 0, 2);
                    return events.getJSONObject(i);
                }
            }
        }
        throw new AssertionError(name + " did not reach the beacon");
    }

    @Test
    public void loggedEventsReachTheBeaconWithCookieAndUserAgent() throws Exception {
        // Starting from 0 shows that the send below set it.
        SensorSettings.getInstance().lastSentTime = 0;
        for (String name : new String[] {"first", "second"}) {
            YSSensPageParams params = new YSSensPageParams();
            params._put("key", name + "-value");
            YSmartSensor.getInstance().logEvent(name, 42L, params);
        }
        for (String name : new String[] {"first", "second"}) {
            String[] headers = new String[2];
            JSONObject event = received(name, headers);
            assertEquals(42L, event.getLong("space_id"));
            assertEquals(name + "-value", event.getJSONObject("params").getString("key"));
            assertNotNull(YSmartSensorUtils.getVisitorId());
            assertEquals("B=" + YSmartSensorUtils.getVisitorId(), headers[0]);
            assertTrue(headers[1], headers[1].endsWith(" YSmartSensor/" + YSmartSensor.getSdkVersion()));
        }
        // lastSentTime is written after the response, so the test waits for the send to end before
        // reading it.
        while (YSmartSensor.getInstance().buffer.isBusy()) {
            Thread.sleep(10);
        }
        long sent = SensorSettings.getInstance().getLastSentTime();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sent) < 60);
        // A send just happened, so a 60 s interval has not passed.
        assertFalse(YSmartSensor.getInstance().buffer.isIntervalElapsed(60));

        status = 500;
        SensorSettings.getInstance().lastSentTime = 0;
        // Calling sendJson directly with an empty array and a 500 answer must leave lastSentTime
        // at 0.
        YSmartSensor.getInstance().buffer.sendJson(new JSONArray(), new ArrayList(), 0);
        assertEquals(0, SensorSettings.getInstance().getLastSentTime());
    }

    @Test
    public void launchLogsOneLaunchEventWithTheSpaceId() throws Exception {
        // Not yet due: the launch event waits in the batch.
        SensorSettings.getInstance().flushInterval = 3600;
        // A 3600 s interval counted from now keeps the launch event in batch instead of sending
        // it.
        SensorSettings.getInstance().lastSentTime = System.currentTimeMillis() / 1000;
        YSSensEventBuffer buffer = (YSSensEventBuffer) YSmartSensor.getInstance().buffer;
        // Drops anything left over from earlier tests, so exactly one event is expected.
        buffer.clear();
        Robolectric.buildActivity(MainActivity.class).create();
        // Waits up to 500 × 10 ms, about 5 s, for the event to reach batch.
        for (int i = 0; i < 500 && buffer.batch.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, buffer.batch.size());
        // The URL is set again right before the flush, so this batch goes to this test's server.
        SensorSettings.getInstance().beaconUrl = beaconUrl;
        buffer.flush();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Long.parseLong(app.getString(R.string.spaceid)),
                received("launch", new String[2]).getLong("space_id"));
    }

    @Test
    public void loggedExceptionSendsMethodAndPipeListTrace() throws Exception {
        // The exception is sent as a "smartsensor_exception" event, with the method under _err_mtd
        // and the trace under _err_st.
        YSmartSensorUtils.logException("Some.method", new IllegalStateException("broken"));
        JSONObject params = received("smartsensor_exception", new String[2]).getJSONObject("params");
        assertEquals("Some.method", params.getString("_err_mtd"));
        String trace = params.getString("_err_st");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: broken|"));
        assertTrue(trace, trace.contains("| at " + AnalyticsTest.class.getName()));
        assertTrue(trace.endsWith("|"));
        // Each trace line ends with "|", and at most 10 parts are sent.
        assertTrue(trace.split("\\|").length <= 10);
    }

    @Test
    public void rulesTheSendRestsOn() {
        String[] twelve = new String[12];
        java.util.Arrays.fill(twelve, "x");
        // Twelve entries keep only the first ten, each one followed by "|".
        assertEquals("x|x|x|x|x|x|x|x|x|x|", YSmartSensorUtils.buildPipeList(twelve));
        String long600 = "y".repeat(600);
        // With two 600-character entries, the third, "z", is dropped.
        assertEquals(long600 + "|" + long600 + "|",
                YSmartSensorUtils.buildPipeList(new String[] {long600, long600, "z"}));
        // A null array gives an empty string.
        assertEquals("", YSmartSensorUtils.buildPipeList(null));

        // Plain and negative numbers count as integers; leading zeros and a plus sign do not.
        for (String s : new String[] {"0", "-7"}) {
            assertTrue(s, YSmartSensorUtils.isInteger(s));
        }
        for (String s : new String[] {"007", "+1"}) {
            assertFalse(s, YSmartSensorUtils.isInteger(s));
        }

        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The offset is in hours with two decimals: +9:00 gives "9.00" and +5:30 gives "5.50".
            assertEquals("9.00", YSmartSensorUtils.getTimezoneOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("5.50", YSmartSensorUtils.getTimezoneOffset());
        } finally {
            // Restored so that later tests run in the default zone.
            TimeZone.setDefault(saved);
        }
    }
}
