/*
 * Posts each event as JSON to the backend URL from SpilConfig, running the request as a job on the
 * given Trigger. A failed post stores the event in SpilSdk's persistence list. A successful post
 * records the event as recently sent and then sends every stored event again through this same
 * path. A non-empty answer is parsed into a ResponseEvent on the main looper and passed to the
 * listener.
 */
package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Sends an event to the backend on the Trigger. The answer, when there is one, goes to the listener
 * on the main looper. An event that fails to send is kept and sent again after the next success.
 */
public class DataSenderJob {

    public void addJob(Context context, Event event, Trigger trigger, EventActionListener listener) {
        // The backend URL is read from the config on every call, so a newly stored server config
        // applies to the next event.
        send(SpilSdk.getInstance(context), SpilConfig.getInstance(context).getBackendUrl(), event, trigger, listener);
    }

    private static void send(final SpilSdk sdk, final String backendUrl, final Event event, final Trigger trigger, final EventActionListener listener) {
        trigger.schedule(() -> {
            final String answer;
            try {
                answer = post(backendUrl, event.toString());
            } catch (IOException e) {
                LoggingUtil.w("Could not send event " + event.getName() + ", it is kept for later: " + e);
                // The listener is not called when a send fails.
                sdk.addToPersistenceEventDataList(event);
                return;
            }
            sdk.addToRecentSentEvents(event);
            // Iterates its own copy, so neither clearing the stored list nor resends that fail and
            // add to it again change this loop.
            List<Event> unsent = new ArrayList<>(sdk.getPersistenceEventDataList());
            sdk.clearPersistenceEventDataList();
            for (Event unsentEvent : unsent) {
                // Resends pass no listener, so their answers are dropped. Each resend that
                // succeeds flushes the list again, and by then it holds only later failures.
                send(sdk, backendUrl, unsentEvent, trigger, null);
            }
            if (answer.length() > 0 && listener != null) {
                // The answer is parsed on the main thread just before the listener runs.
                new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(ResponseEvent.Build(answer)));
            }
        });
    }

    private static String post(String backendUrl, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl).openConnection();
        // Connecting and reading each time out after 10 seconds. The resulting IOException keeps
        // the event for a later send.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Only 200 counts as sent. A 204 or a 500 both throw, for example "HTTP 500", and the
        // event is kept.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // An empty body gives "", which makes send skip the listener.
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
