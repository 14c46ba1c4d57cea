package com.draberen.trackerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.draberen.trackerlib.task.UploadTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.mitara.realtrack", 0);
    }

    /** Waits until the store holds count events, the first one tried uploadTime times. */
    private JSONArray waitForStored(int count, int uploadTime) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String s = prefs().getString("events", "");
            JSONArray a = s.isEmpty() ? null : new JSONArray(s);
            if (a != null && a.length() == count
                    && (count == 0 || a.getJSONObject(0).getInt("upload_time") == uploadTime)) {
                return a;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("stored: " + prefs().getString("events", ""));
    }

    /** The agent as the application started it, with the application's own new-user and launch events put aside. */
    private Agent startedAgent() throws Exception {
        Agent agent = Agent.getInstance();
        agent.init(app);
        agent.flush();
        waitForStored(2, 0);
        prefs().edit().remove("events").commit();
        return agent;
    }

    @Test
    public void tenthEventStoresTheBatchWhileNoServerIsSet() throws Exception {
        Agent agent = startedAgent();
        for (int i = 0; i < 10; i++) {
            agent.onEvent("A260002", i == 0 ? "{\"k\":\"v\"}" : null);
        }
        agent.onEvent("A260003", "not json");
        JSONArray stored = waitForStored(10, 0);
        assertEquals("A260002", stored.getJSONObject(0).getJSONObject("data").getString("event_id"));
        assertEquals("v", stored.getJSONObject(0).getJSONObject("data").getJSONObject("event_data").getString("k"));
        assertTrue(stored.getJSONObject(0).getBoolean("wifi_only"));
    }

    @Test
    public void storedEventsGoToTheServerAndFailuresAreKept() throws Exception {
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<String>(4);
        final int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            bodies.add(out.toString("UTF-8"));
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            Agent agent = startedAgent();
            prefs().edit().putString(UploadTask.KEY_UPLOAD_URL,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/track").commit();
            agent.onLaunch();
            agent.flush();
            String first = bodies.poll(5, TimeUnit.SECONDS);
            assertEquals(1, new JSONArray(first).length());
            waitForStored(1, 1);

            status[0] = 200;
            UploadTask.getInstance().executeTask();
            String second = bodies.poll(5, TimeUnit.SECONDS);
            assertEquals(new JSONArray(first).getJSONObject(0).getLong("timestamp"),
                    new JSONArray(second).getJSONObject(0).getLong("timestamp"));
            waitForStored(0, 0);
        } finally {
            server.stop(0);
        }
    }
}
