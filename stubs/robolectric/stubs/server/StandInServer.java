/*
 * Stand-in for the app's servers, which do not exist here: the info server (speed.example), the
 * report server, the stats server (stats.example), the public-IP and WHOIS services and the web
 * test's sites. One HTTP server on this machine (ports 80 and 8088) answers every host name that
 * stubs/hosts points here, and HTTPS on port 443 for the public-IP service that the app asks over
 * https, with a certificate made here for those host names that this run trusts. Each answer is computed from the request and from what the server
 * holds: ispIPCall announces this server's own address and ports; reports are decoded (base64url,
 * then the form) and kept; the averages come from the speed reports it holds; the external IP is
 * the address the request came from. Notice, event, device and WHOIS texts are its data files
 * (stubs/data).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final int[] HTTP_PORTS = {80, 8088};
    private static final Path DATA = Paths.get("stubs", "data");
    private static StandInServer running;

    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();

    /** Starts the server once for the process and hands back the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer();
            for (int port : HTTP_PORTS) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                http.createContext("/", server::handle);
                http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
                http.start();
                server.servers.add(http);
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            https.createContext("/", server::handle);
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            https.start();
            server.servers.add(https);
            SpeedTarget.start();
            running = server;
        }
        return running;
    }

    /**
     * Makes a key and self-signed certificate for the HTTPS host names with the JDK's keytool and
     * makes this run trust it (the trust store setting), as a device trusts the real services.
     */
    private static SSLContext tlsContext() throws IOException {
        File store = new File("target", "stand-in-tls.p12");
        char[] password = "stand-in".toCharArray();
        try {
            if (!store.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias",
                        "stand-in", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.ip.pe.kr", "-ext",
                        "SAN=dns:api.ip.pe.kr,dns:localhost").inheritIO().start();
                keytool.waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The decoded reports received on a path such as "/report/speedtest.do". */
    public List<Map<String, String>> reports(String path) {
        return reports.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    /** Every request received, as "host path?query". */
    public List<String> requests() {
        return requests;
    }

    /** Makes the given path answer with this status (for example 500) until cleared. */
    public void refuse(String path, int status) {
        refused.put(path, status);
    }

    public void clear() {
        reports.clear();
        requests.clear();
        refused.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseForm(query);
        requests.add(host + " " + path + (query == null ? "" : "?" + query));
        String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        Integer status = refused.get(path);
        if (status != null) {
            reply(exchange, status, "text/plain", "refused");
            return;
        }
        String body;
        String type = "text/html; charset=utf-8";
        if (path.startsWith("/mobile/ispIPCall")) {
            int port = exchange.getLocalAddress().getPort() == 80 ? 8088 : exchange.getLocalAddress().getPort();
            body = "TargetIP=" + host + "<br>TargetPort=" + SpeedTarget.PORT + "<br>TargetWifiIP=" + host
                    + "<br>TargetWifiPort=" + SpeedTarget.PORT + "<br>Target5GIP=" + host + "<br>Target5GPort="
                    + SpeedTarget.PORT + "<br>ReportIP=" + host + "<br>ReportPort=" + port
                    + "<br>StatIp=stats.example<br>StatPort=8088<br>";
        } else if (path.equals("/mobile/noticeMessage.asp")) {
            body = data("notice.txt");
        } else if (path.equals("/mobile/noticeEvent.asp")) {
            body = data("event.txt");
        } else if (path.equals("/mobile/speedCall_2020.asp")) {
            body = averages(params.get("locality"));
        } else if (path.equals("/mobile/deviceMbpsCall.asp")) {
            String model = params.getOrDefault("Device_Model", "default");
            body = "Device_Model=" + model + "<br>ISP_ID=" + params.getOrDefault("isp_id", params.getOrDefault("op_type", ""))
                    + "<br>Mbps=" + deviceMbps(model) + "<br>";
        } else if (path.equals("/qos/report/internet.do")) {
            type = "application/json";
            body = "{\"result\":\"success\",\"timestamp\":\""
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\"}";
        } else if (path.equals("/qos/report/isLteaDevice.do")) {
            type = "application/json";
            String model = new String(Base64.getUrlDecoder().decode(params.getOrDefault("phoneModel", "")), StandardCharsets.UTF_8);
            int mbps = Integer.parseInt(deviceMbps(model));
            body = "{\"result\":\"success\",\"isLteA\":\"" + (mbps >= 300 ? "yes" : "no") + "\"}";
        } else if (path.startsWith("/report/")) {
            Map<String, String> form = parseForm(new String(Base64.getUrlDecoder().decode(params.getOrDefault("nia", "")),
                    StandardCharsets.UTF_8));
            reports(path).add(form);
            body = "OK";
        } else if (host.equals("ifconfig.me")) {
            type = "text/plain";
            body = remote + "\n";
        } else if (host.equals("ip-api.com") || host.equals("api.ip.pe.kr")) {
            type = "application/json";
            body = "{\"status\":\"success\",\"query\":\"" + remote + "\",\"ip\":\"" + remote + "\"}";
        } else if (host.equals("apis.data.go.kr")) {
            type = "application/json";
            body = whois(params.getOrDefault("query", remote));
        } else if (path.endsWith("stat.do") || path.endsWith(".jsp") || path.equals("/mobile/event.asp")) {
            body = statsPage(path, params);
        } else {
            body = sitePage(host, path, params);
        }
        reply(exchange, 200, type, body);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String query) {
        Map<String, String> form = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return form;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static String deviceMbps(String model) throws IOException {
        String fallback = "300";
        for (String line : data("devices.txt").split("\n")) {
            if (line.startsWith(model + "=")) {
                return line.substring(model.length() + 1).trim();
            }
            if (line.startsWith("default=")) {
                fallback = line.substring(8).trim();
            }
        }
        return fallback;
    }

    private static String whois(String ip) throws IOException {
        for (String line : data("whois.txt").split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4 && f[0].equals(ip)) {
                return "{\"response\":{\"result\":{\"result_code\":\"10000\"},\"whois\":{\"countryCode\":\"" + f[1]
                        + "\",\"korean\":{\"ISP\":{\"netinfo\":{\"servName\":\"" + f[2] + "\",\"orgName\":\"" + f[3] + "\"}}}}}}";
            }
        }
        return "{\"response\":{\"result\":{\"result_code\":\"30000\"}}}";
    }

    /** Mean download and upload per network type code (network_id) of the speed reports held, all and nearby. */
    private String averages(String locality) {
        String[][] types = {{"5", "5G"}, {"3", "Lte"}, {"2", "Wifi"}, {"1", "3g"}};
        StringBuilder out = new StringBuilder();
        for (String[] t : types) {
            double[] all = mean(t[0], null);
            double[] near = mean(t[0], locality);
            out.append("DomasticAvgSpeed").append(t[1]).append("Dn=").append(all[0]).append("<br>")
                    .append("DomasticAvgSpeed").append(t[1]).append("Up=").append(all[1]).append("<br>")
                    .append("NearbyAvgSpeed").append(t[1]).append("Dn=").append(near[0]).append("<br>")
                    .append("NearbyAvgSpeed").append(t[1]).append("Up=").append(near[1]).append("<br>");
        }
        return out.toString();
    }

    private double[] mean(String network, String locality) {
        double dl = 0, ul = 0;
        int n = 0;
        for (Map<String, String> r : reports("/report/speedtest.do")) {
            if (!network.equals(r.get("network_id"))) {
                continue;
            }
            if (locality != null && !locality.equals(r.get("locality"))) {
                continue;
            }
            try {
                dl += Double.parseDouble(r.getOrDefault("download_bandwidth", "0"));
                ul += Double.parseDouble(r.getOrDefault("upload_bandwidth", "0"));
                n++;
            } catch (NumberFormatException ignored) {
                // a report without numbers does not count
            }
        }
        return n == 0 ? new double[]{0, 0} : new double[]{Math.round(dl / n * 100) / 100.0, Math.round(ul / n * 100) / 100.0};
    }

    /** The statistics, QoS and event pages: what the server holds for the device that asks. */
    private String statsPage(String path, Map<String, String> params) {
        String device = params.getOrDefault("device_id", params.getOrDefault("DEVICE_ID", ""));
        if (params.containsKey("nia")) {
            device = parseForm(new String(Base64.getUrlDecoder().decode(params.get("nia")), StandardCharsets.UTF_8))
                    .getOrDefault("mId", device);
        }
        int speed = 0, web = 0;
        for (Map<String, String> r : reports("/report/speedtest.do")) speed += device.equals(r.get("device_id")) ? 1 : 0;
        for (Map<String, String> r : reports("/report/webtest.do")) web += device.equals(r.get("device_id")) ? 1 : 0;
        return "<html><body><h1>" + path + "</h1><p>device " + device + "</p><p>speed tests " + speed
                + "</p><p>web tests " + web + "</p><a href=\"" + path + "?device_id=" + device + "\">refresh</a></body></html>";
    }

    /**
     * A web test page whose size follows the request: ?size=N bytes, else 2 KiB a path segment;
     * ?delay=N holds the answer back N milliseconds (at most 60 s).
     */
    private static String sitePage(String host, String path, Map<String, String> params) {
        try {
            Thread.sleep(Math.min(60000, Long.parseLong(params.getOrDefault("delay", "0"))));
        } catch (NumberFormatException | InterruptedException ignored) {
            // no delay asked
        }
        int size;
        try {
            size = Integer.parseInt(params.getOrDefault("size", ""));
        } catch (NumberFormatException e) {
            size = 2048 * Math.max(1, path.split("/").length);
        }
        StringBuilder page = new StringBuilder("<html><head><title>" + host + "</title></head><body><p>");
        while (page.length() < size - 20) {
            page.append("lorem ipsum ");
        }
        return page.append("</p></body></html>").toString();
    }
}
