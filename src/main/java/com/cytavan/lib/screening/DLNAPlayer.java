/*
 * Keeps one connected device, whose services and control URLs every action reads, and one data
 * source that start reads when called. Every action is queued on a single worker thread, so
 * start's SetAVTransportURI and Play stay together and all actions run in call order. Failures
 * travel as IOExceptions: a Fault carries a UPnP or HTTP code, and anything else is reported as
 * ERROR_NO_ANSWER. Callbacks go through post, which drops them once destroy has shut the worker
 * down. Actions before a successful connect fail with ERROR_NO_ANSWER before any network call.
 */
package com.cytavan.lib.screening;

import android.content.Context;
import android.net.Uri;

import com.cytavan.lib.screening.bean.DeviceInfo;
import com.cytavan.lib.screening.bean.MediaInfo;
import com.cytavan.lib.screening.listener.DLNAControlCallback;
import com.cytavan.lib.screening.listener.DLNADeviceConnectListener;

import org.fourthline.cling.model.action.ActionInvocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;

/**
 * Controls one renderer over UPnP SOAP: AVTransport (SetAVTransportURI, Play, Pause, Stop) and
 * RenderingControl (SetVolume). Actions run in order on one worker thread; every answer reaches the
 * caller on the main thread. A local file is served to the renderer over HTTP from this device.
 */
public class DLNAPlayer {
    /**
     * Passed as errorCode to onConnect on success and to onDisconnect on failure.
     */
    public static final int CONNECT_SUCCESS = 100000;
    public static final int CONNECT_FAILED = 100001;
    /** onDisconnect's type for a UPnP device. */
    public static final int TYPE_DLNA = 1;
    /** onFailure code when the device gave no UPnP answer (not connected, no media, network error). */
    public static final int ERROR_NO_ANSWER = -1;
    /**
     * Short names that DeviceInfo.getServiceType matches against the full service types, such as
     * "urn:schemas-upnp-org:service:AVTransport:1".
     */
    private static final String AVT = "AVTransport", RC = "RenderingControl";
    /**
     * Indexed by MediaInfo's media type: 1 image, 2 video ("object.item.videoItem"), 3 audio;
     * index 0 is a generic item.
     */
    private static final String[] CLASSES = {"object.item", "object.item.imageItem.photo", "object.item.videoItem", "object.item.audioItem.musicTrack"};
    /**
     * A single thread keeps actions in the order they were called.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because these are written on the caller or worker thread and read on others.
     */
    private volatile DLNADeviceConnectListener mConnectListener;
    private volatile DeviceInfo mDevice;
    private volatile MediaInfo mMediaInfo;
    private volatile FileServer mServer;

    public DLNAPlayer(Context context) {
    }

    public void setConnectListener(DLNADeviceConnectListener listener) {
        mConnectListener = listener;
    }

    /** Reads the device's description again and connects when it offers AVTransport; a failure reaches onDisconnect. */
    public void connect(DeviceInfo device) {
        // Describes the device again instead of trusting the passed object. The fresh description
        // is stored, while listeners get back the object that was passed in.
        mExecutor.execute(() -> {
            DeviceInfo d = null;
            try {
                d = DLNAManager.describe(device.getLocation());
            } catch (IOException e) {
                DLNAManager.log("connect failed: " + e);
            }
            // Only AVTransport is required; a device without RenderingControl connects, and
            // setVolume then fails with ERROR_NO_ANSWER.
            if (d != null && d.getServiceType(AVT) != null) {
                mDevice = d;
                post(() -> mConnectListener.onConnect(device, CONNECT_SUCCESS));
            } else {
                post(() -> mConnectListener.onDisconnect(device, TYPE_DLNA, CONNECT_FAILED));
            }
        });
    }

    public void setDataSource(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    /** Hands the data source to the renderer (SetAVTransportURI), then plays it. */
    public void start(DLNAControlCallback callback) {
        // Read on the caller's thread, so a later setDataSource does not change a cast already
        // queued.
        MediaInfo media = mMediaInfo;
        mExecutor.execute(() -> {
            // inv always names the step being tried, so a failure reports SetAVTransportURI or
            // Play, whichever failed, and success reports Play.
            ActionInvocation<String> inv = new ActionInvocation<>(AVT, "SetAVTransportURI");
            try {
                String url = mediaUrl(media);
                call(inv, "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", didl(media, url));
                call(inv = new ActionInvocation<>(AVT, "Play"), "InstanceID", "0", "Speed", "1");
                // The callback hears once for the pair, not once per action.
                deliver(callback, inv, null);
            } catch (IOException e) {
                deliver(callback, inv, e);
            }
        });
    }

    public void play(DLNAControlCallback callback) {
        send(callback, AVT, "Play", "InstanceID", "0", "Speed", "1");
    }

    public void pause(DLNAControlCallback callback) {
        send(callback, AVT, "Pause", "InstanceID", "0");
    }

    public void stop(DLNAControlCallback callback) {
        send(callback, AVT, "Stop", "InstanceID", "0");
    }

    public void setVolume(int volume, DLNAControlCallback callback) {
        send(callback, RC, "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    public void destroy() {
        // Interrupts the running action and drops queued ones; the isShutdown check in post also
        // drops answers already posted.
        mExecutor.shutdownNow();
        if (mServer != null) mServer.stop();
    }

    private void send(DLNAControlCallback callback, String service, String action, String... args) {
        mExecutor.execute(() -> {
            ActionInvocation<String> inv = new ActionInvocation<>(service, action);
            try {
                // args are name/value pairs in the order the action's XML lists them.
                call(inv, args);
                deliver(callback, inv, null);
            } catch (IOException e) {
                deliver(callback, inv, e);
            }
        });
    }

    private void deliver(DLNAControlCallback callback, ActionInvocation<String> inv, IOException e) {
        post(() -> {
            if (e == null) {
                callback.onSuccess(inv);
                // Success calls both methods, in this order, and onReceived gets no extras.
                callback.onReceived(inv);
            } else {
                // A Fault passes its UPnP or HTTP code; connection and read errors become
                // ERROR_NO_ANSWER.
                callback.onFailure(inv, e instanceof Fault ? ((Fault) e).code : ERROR_NO_ANSWER, e.getMessage());
            }
        });
    }

    private void post(Runnable r) {
        DLNAManager.post(() -> {
            if (!mExecutor.isShutdown()) r.run();
        });
    }

    /** Sends one SOAP action; throws a Fault with the UPnP error when the device refuses it. */
    private void call(ActionInvocation<String> inv, String... args) throws IOException {
        // Throws a Fault before any network use when nothing is connected or the device lacks this
        // service.
        String type = serviceType(inv.getService());
        String action = inv.getActionName();
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type + "\">");
        // Arguments are taken in name/value pairs. Only the values are XML-escaped, so names must
        // be plain element names.
        for (int i = 0; i < args.length; i += 2) {
            b.append('<').append(args[i]).append('>').append(DLNAManager.escape(args[i + 1])).append("</").append(args[i]).append('>');
        }
        b.append("</u:").append(action).append("></s:Body></s:Envelope>");
        DLNAManager.log("-> " + action);
        HttpURLConnection c = (HttpURLConnection) new URL(mDevice.getControlURL(type)).openConnection();
        String body;
        int status;
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // UPnP expects the quoted "type#action", for example
            // "urn:schemas-upnp-org:service:AVTransport:1#Play" in quotes.
            c.setRequestProperty("SOAPACTION", "\"" + type + "#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(b.toString().getBytes("UTF-8"));
            }
            status = c.getResponseCode();
            // At 400 and above the body comes from the error stream, which carries the SOAP fault.
            body = DLNAManager.read(status < 400 ? c.getInputStream() : c.getErrorStream());
        } finally {
            c.disconnect();
        }
        // Any status but 200 fails. A fault body with <errorCode>701</errorCode> gives code 701
        // and its errorDescription; without one, the code is the HTTP status and the message "HTTP
        // 500" or similar.
        if (status != 200) {
            String code = DLNAManager.tag(body, "errorCode"), msg = DLNAManager.tag(body, "errorDescription");
            throw new Fault(code != null ? Integer.parseInt(code) : status, msg != null ? msg : "HTTP " + status);
        }
    }

    /** The URL the renderer fetches the local file from, served from this device; the previous cast's server stops. */
    private String mediaUrl(MediaInfo media) throws IOException {
        // With no file path, start reports ERROR_NO_ANSWER with this message before touching the
        // network.
        if (media.getUri() == null) throw new Fault(ERROR_NO_ANSWER, "no data source");
        File file = new File(media.getUri());
        URL control = new URL(mDevice.getControlURL(serviceType(AVT)));
        String host;
        // Connecting a UDP socket sends nothing but picks the local address on the route to the
        // renderer, so the URL names an address the renderer can reach; a control URL without a
        // port means 80.
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(InetAddress.getByName(control.getHost()), control.getPort() < 0 ? 80 : control.getPort());
            host = s.getLocalAddress().getHostAddress();
        }
        // Only one file is served at a time; the previous cast's server stops before the new one
        // starts.
        if (mServer != null) mServer.stop();
        FileServer server = new FileServer(host, file);
        // The server binds port 0, so the system picks a free port, and getListeningPort is read
        // only after start.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        mServer = server;
        // The file name is percent-encoded: "my clip.mp4" becomes "my%20clip.mp4".
        return "http://" + host + ":" + server.getListeningPort() + "/" + Uri.encode(file.getName());
    }

    /**
     * Reads mDevice once, so a concurrent connect cannot swap it between the null check and the
     * lookup.
     */
    private String serviceType(String service) throws Fault {
        DeviceInfo d = mDevice;
        String type = d == null ? null : d.getServiceType(service);
        if (type == null) throw new Fault(ERROR_NO_ANSWER, "no connected device with " + service);
        return type;
    }

    private static String didl(MediaInfo media, String url) {
        // DIDL-Lite metadata for SetAVTransportURI. The title is the URL's decoded last segment
        // (the file name), and protocolInfo accepts any MIME type.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + DLNAManager.escape(media.getMediaId()) + "\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + DLNAManager.escape(Uri.parse(url).getLastPathSegment()) + "</dc:title><upnp:class>" + CLASSES[media.getMediaType()]
                + "</upnp:class><res protocolInfo=\"http-get:*:*:*\">" + DLNAManager.escape(url) + "</res></item></DIDL-Lite>";
    }

    /**
     * Extends IOException so UPnP refusals go through the same catch as network errors and keep
     * their code for onFailure.
     */
    private static class Fault extends IOException {
        final int code;

        Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Serves the one file being cast. */
    private static class FileServer extends NanoHTTPD {
        private final File file;

        FileServer(String host, File file) {
            // Port 0 lets the system choose a free port on the chosen local address.
            super(host, 0);
            this.file = file;
        }

        @Override
        public Response serve(IHTTPSession session) {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            try {
                return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : "application/octet-stream", new FileInputStream(file), file.length());
            } catch (IOException e) {
                // A file that can no longer be opened answers 500 with the exception message.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
