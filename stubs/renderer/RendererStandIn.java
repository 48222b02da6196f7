/*
 * Stand-in for a DLNA renderer (a TV or media box on the LAN): a small UPnP MediaRenderer on 127.0.0.1.
 * It answers SSDP M-SEARCH on a UDP port, serves its description over HTTP, takes AVTransport
 * (SetAVTransportURI, which fetches the given URI, Play, Pause, Stop) and RenderingControl (SetVolume)
 * SOAP actions, and keeps what it received. Beside the app: java stubs/renderer/RendererStandIn.java [port] [name]
 */
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RendererStandIn {
    private static final String SERVICE = "urn:schemas-upnp-org:service:";
    public final String name;
    public final boolean withAVTransport;
    /** Every action received, in order: "action" plus its arguments. */
    public final List<Map<String, String>> actions = new CopyOnWriteArrayList<>();
    public volatile String fetchedSha256;
    public volatile String state = "NO_MEDIA_PRESENT";
    public volatile int volume = 30;
    public boolean verbose;
    private final String udn = "uuid:" + java.util.UUID.randomUUID();
    private DatagramSocket udp;
    private HttpServer http;

    public RendererStandIn(String name, boolean withAVTransport) {
        this.name = name;
        this.withAVTransport = withAVTransport;
    }

    /** Binds the SSDP port (0 = any free one) and the HTTP port on 127.0.0.1. */
    public RendererStandIn start(int ssdpPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        udp = new DatagramSocket(new InetSocketAddress(lo, ssdpPort));
        Thread t = new Thread(this::answerSearches, "ssdp");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getSsdpPort() {
        return udp.getLocalPort();
    }

    public String getLocation() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public void stop() {
        udp.close();
        http.stop(0);
    }

    private void answerSearches() {
        String s = "urn:schemas-upnp-org:device:MediaRenderer:1";
        byte[] a = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getLocation()
                + "\r\nSERVER: Java/1 UPnP/1.0 RendererStandIn/1\r\nST: " + s + "\r\nUSN: " + udn + "::" + s + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!udp.isClosed()) log("ssdp: " + e);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET") && path.equals("/description.xml")) {
            reply(ex, 200, description());
        } else if (ex.getRequestMethod().equals("POST") && path.endsWith("/control")) {
            String service = path.substring(1, path.indexOf('/', 1));
            String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "");
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            Map<String, String> args = new LinkedHashMap<>();
            args.put("action", action);
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            while (m.find()) args.put(m.group(1), unescape(m.group(2)));
            actions.add(args);
            log(service + " " + args);
            String fault = perform(action, args);
            if (fault == null) {
                reply(ex, 200, envelope("<u:" + action + "Response xmlns:u=\"" + SERVICE + service + ":1\"/>"));
            } else {
                String[] f = fault.split(" ", 2);
                reply(ex, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f[0] + "</errorCode><errorDescription>"
                        + f[1] + "</errorDescription></UPnPError></detail></s:Fault>"));
            }
        } else {
            reply(ex, 404, "Not Found");
        }
    }

    /** Carries out one action; returns null, or "code description" of the UPnP error. */
    private String perform(String action, Map<String, String> args) {
        switch (action) {
            case "SetAVTransportURI":
                try {
                    URLConnection c = new URL(args.get("CurrentURI")).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    byte[] b;
                    try (InputStream in = c.getInputStream()) {
                        b = readAll(in);
                    }
                    fetchedSha256 = sha256(b);
                    state = "STOPPED";
                    return null;
                } catch (Exception e) {
                    return "716 Resource not found";
                }
            case "Play":
                if (state.equals("NO_MEDIA_PRESENT")) return "701 Transition not available";
                state = "PLAYING";
                return null;
            case "Pause":
                state = "PAUSED_PLAYBACK";
                return null;
            case "Stop":
                state = "STOPPED";
                return null;
            case "SetVolume":
                volume = Integer.parseInt(args.get("DesiredVolume"));
                return null;
            default:
                return "401 Invalid Action";
        }
    }

    private String description() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                + "<minor>0</minor></specVersion><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>"
                + name.replace("&", "&amp;").replace("<", "&lt;") + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>RendererStandIn</modelName><UDN>"
                + udn + "</UDN><serviceList>");
        for (String svc : withAVTransport ? new String[]{"AVTransport", "RenderingControl"} : new String[]{"RenderingControl"}) {
            s.append("<service><serviceType>").append(SERVICE).append(svc).append(":1</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(svc).append("</serviceId><SCPDURL>/").append(svc).append("/scpd.xml</SCPDURL><controlURL>/").append(svc)
                    .append("/control</controlURL><eventSubURL>/").append(svc).append("/event</eventSubURL></service>");
        }
        return s.append("</serviceList></device></root>").toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public static String sha256(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String msg) {
        if (verbose) System.out.println(msg);
    }

    public static void main(String[] args) throws IOException {
        RendererStandIn r = new RendererStandIn(args.length > 1 ? args[1] : "Renderer stand-in", true);
        r.verbose = true;
        r.start(args.length > 0 ? Integer.parseInt(args[0]) : 1900);
        System.out.println("renderer on 127.0.0.1:" + r.getSsdpPort() + ", " + r.getLocation());
    }
}
