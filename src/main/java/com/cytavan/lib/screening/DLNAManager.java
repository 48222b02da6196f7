/*
 * Runs one shared search manager and also holds the small helpers that DLNAPlayer reuses:
 * device-description parsing, regex tag lookup, XML escaping, stream reading, main-thread posting
 * and debug logging. The search address and debug flag are static, so each round reads whatever
 * was set last. Listeners sit in a copy-on-write list, so the main thread can iterate it while
 * other threads register or unregister. A listener registered before startBrowser also sees the
 * first round. init sets nothing up; it only posts onConnected.
 */
package com.cytavan.lib.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cytavan.lib.screening.bean.DeviceInfo;
import com.cytavan.lib.screening.listener.DLNARegistryListener;
import com.cytavan.lib.screening.listener.DLNAStateCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds UPnP MediaRenderers: each search round sends an SSDP M-SEARCH to the search address, reads the
 * answers until none comes for SEARCH_WAIT_MS, fetches each answer's LOCATION description and hands
 * the renderers found to the registered listeners on the main thread (an empty list when none).
 */
public class DLNAManager {
    /**
     * Search target sent in every M-SEARCH, so only devices that match this MediaRenderer type are
     * asked to answer.
     */
    private static final String ST = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Used as the socket read timeout for each receive, so a round ends 3 s after the last answer,
     * not 3 s after sending; every answer restarts the wait.
     */
    private static final int SEARCH_WAIT_MS = 3000;
    /**
     * Used as a fixed delay, so each pause is counted from the end of one round to the start of
     * the next; a long round pushes the next one back.
     */
    private static final int SEARCH_INTERVAL_S = 5;
    private static boolean sDebug;
    private static String sSearchHost = "239.255.255.250";
    private static int sSearchPort = 1900;
    private static DLNAManager sInstance;
    private final List<DLNARegistryListener> mListeners = new CopyOnWriteArrayList<>();
    /** One thread runs every search round, the first ones and the repeats alike. */
    private final ScheduledExecutorService mSearch = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "DLNA search");
        t.setDaemon(true);
        return t;
    });
    /**
     * Only read and written inside the synchronized startBrowser, so the repeating schedule is
     * added at most once per manager.
     */
    private boolean mRepeating;

    public static void setIsDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Where M-SEARCH goes; the SSDP multicast group by default, a renderer's own address for a direct search. */
    public static void setSearchAddress(String host, int port) {
        sSearchHost = host;
        sSearchPort = port;
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized DLNAManager getInstance() {
        if (sInstance == null) sInstance = new DLNAManager();
        return sInstance;
    }

    /** The manager needs no setup of its own: every call reports onConnected on the main thread. */
    public void init(Context context, DLNAStateCallback callback) {
        post(callback::onConnected);
    }

    public void registerListener(DLNARegistryListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(DLNARegistryListener listener) {
        mListeners.remove(listener);
    }

    /** Searches at once, then again every SEARCH_INTERVAL_S for as long as the app runs (one schedule). */
    public synchronized void startBrowser() {
        // Each call also queues one immediate round. The executor has a single thread, so rounds
        // never overlap; a round queued during a running one waits for it.
        mSearch.execute(this::search);
        if (!mRepeating) {
            mRepeating = true;
            mSearch.scheduleWithFixedDelay(this::search, SEARCH_INTERVAL_S, SEARCH_INTERVAL_S, TimeUnit.SECONDS);
        }
    }

    /** One round, sent to the current search address. */
    private void search() {
        // Copied once, so the HOST header and the packet's destination name the same address even
        // if setSearchAddress runs mid-round.
        String host = sSearchHost;
        int port = sSearchPort;
        ArrayList<DeviceInfo> found = new ArrayList<>();
        // Holds the LOCATION values already handled in this round, so a device that answers
        // several times is described once; each round starts empty.
        List<String> seen = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // MX: 3 lets responders spread their replies over up to 3 s, which fits inside
            // SEARCH_WAIT_MS.
            byte[] q = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + ST + "\r\n\r\n").getBytes("UTF-8");
            socket.send(new DatagramPacket(q, q.length, InetAddress.getByName(host), port));
            socket.setSoTimeout(SEARCH_WAIT_MS);
            // Reused for every answer; only the first p.getLength() bytes of each packet are
            // decoded, so leftovers from a longer earlier answer are ignored.
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                Matcher m = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)").matcher(new String(buf, 0, p.getLength(), "UTF-8"));
                // Answers without LOCATION, and repeats, go straight back to receive and still
                // restart the timeout.
                if (!m.find() || seen.contains(m.group(1))) continue;
                seen.add(m.group(1));
                try {
                    // Listeners get the growing list after each new renderer. A failed description
                    // is only logged and does not end the round.
                    found.add(describe(m.group(1)));
                    notifyDevices(found);
                } catch (IOException e) {
                    log("description of " + m.group(1) + " failed: " + e);
                }
            }
        } catch (SocketTimeoutException e) {
            log("search ended, " + found.size() + " renderer(s)");
        } catch (IOException e) {
            log("search failed: " + e);
        }
        // Rounds that found renderers have already notified per device; an empty list is posted
        // only so listeners learn that nothing answered.
        if (found.isEmpty()) notifyDevices(found);
    }

    private void notifyDevices(List<DeviceInfo> found) {
        // The round keeps adding to found after posting, so the posted task works from a copy, and
        // each listener gets its own list.
        List<DeviceInfo> snapshot = new ArrayList<>(found);
        post(() -> {
            for (DLNARegistryListener l : mListeners) l.onDeviceChanged(new ArrayList<>(snapshot));
        });
    }

    /** Reads a device description: friendlyName and each service's type with its absolute controlURL. */
    static DeviceInfo describe(String location) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        String xml;
        try {
            xml = read(c.getInputStream());
        } finally {
            c.disconnect();
        }
        DeviceInfo d = new DeviceInfo();
        d.setLocation(location);
        d.setName(tag(xml, "friendlyName"));
        String base = tag(xml, "URLBase");
        URL baseUrl = new URL(base != null ? base : location);
        // Non-greedy with DOTALL, so each service block matches on its own across lines. Blocks
        // missing a type or controlURL are dropped, and a repeated type keeps the later URL.
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String type = tag(m.group(1), "serviceType"), control = tag(m.group(1), "controlURL");
            if (type != null && control != null) d.addService(type, new URL(baseUrl, control).toString());
        }
        return d;
    }

    static String tag(String xml, String name) {
        // Takes the first element with exactly this name and no attributes or prefix. [^<] stops
        // at nested tags, and the text is trimmed and unescaped. Returns null when there is no
        // match.
        Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String read(InputStream in) throws IOException {
        // A missing stream, such as an absent error body, reads as an empty string.
        if (in == null) return "";
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = s.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    static String escape(String s) {
        // & is replaced first so the entities added afterwards are not escaped twice: "a<b"
        // becomes "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static void post(Runnable r) {
        // Always queues on the main looper, so r runs later even when the caller is already on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void log(String msg) {
        if (sDebug) Log.d("DLNA", msg);
    }
}
