/*
 * Stand-in for the server's E.P.I.C. upload resource under /rest/ (not in the tree), which the
 * client com.quabelor.epic.client.Main calls through TransportClient: POST /rest/epic/job starts a
 * job and answers the file name to upload under; POST /rest/epic/upload takes the job's data. This
 * stand-in checks the one account it is given, unwraps the client's checksum framing
 * (CrcOutputStream), and stores each job's details and data in a folder; it processes nothing.
 */
package com.quabelor.epic.server;

import com.quabelor.epic.EpicUploadDataType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EpicUploadServer {

    static final String UPLOAD_ACCEPTED = "Your upload will be processed.";

    private final HttpServer server;
    private final File storeDir;
    private final String username;
    private final String password;
    private final String companyName;
    private final AtomicLong jobIds = new AtomicLong();
    private final Map<String, Properties> openJobs = new HashMap<>();

    public EpicUploadServer(int port, File storeDir, String username, String password, String companyName)
            throws IOException {
        this.storeDir = storeDir;
        this.username = username;
        this.password = password;
        this.companyName = companyName;
        storeDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/epic/job", this::startJob);
        server.createContext("/rest/epic/upload", this::upload);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Usage: port store-folder username password company
     */
    public static void main(String[] args) throws IOException {
        EpicUploadServer s = new EpicUploadServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], args[4]);
        s.start();
        System.out.println("E.P.I.C. upload stand-in listening on http://127.0.0.1:" + s.getPort() + "/rest/");
    }

    private void startJob(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST expected");
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!authorized(form.get("username"), form.get("password"), form.get("companyName"))) {
            answer(exchange, 403, "Invalid user name, password or company");
            return;
        }
        EpicUploadDataType dataType;
        try {
            dataType = EpicUploadDataType.valueOf(String.valueOf(form.get("dataType")));
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "Unknown data type " + form.get("dataType"));
            return;
        }
        String fileName = companyName + "-" + dataType.name().toLowerCase() + "-" + jobIds.incrementAndGet() + ".gz";
        Properties job = new Properties();
        job.setProperty("companyName", companyName);
        job.setProperty("dataType", dataType.name());
        job.setProperty("timeZone", String.valueOf(form.get("timeZone")));
        job.setProperty("version", String.valueOf(form.get("version")));
        job.setProperty("fileName", fileName);
        synchronized (openJobs) {
            openJobs.put(fileName, job);
        }
        try (OutputStream out = new FileOutputStream(new File(storeDir, fileName + ".job"))) {
            job.store(out, "E.P.I.C. job");
        }
        answer(exchange, 200, fileName);
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST expected");
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        if (!authorized(header(exchange, "X-Epic-Username"), header(exchange, "X-Epic-Password"),
                header(exchange, "X-Epic-Company"))) {
            answer(exchange, 403, "Invalid user name, password or company");
            return;
        }
        String fileName = header(exchange, "X-Epic-FileName");
        Properties job;
        synchronized (openJobs) {
            job = openJobs.remove(fileName);
        }
        if (job == null) {
            answer(exchange, 400, "No started job for file " + fileName);
            return;
        }
        byte[] data = unframe(body);
        if (data == null) {
            answer(exchange, 400, "The upload's checksum does not match its data");
            return;
        }
        Files.write(new File(storeDir, fileName).toPath(), data);
        answer(exchange, 200, UPLOAD_ACCEPTED);
    }

    /**
     * Undoes CrcOutputStream: a doubled backslash is one backslash; a backslash and a slash end
     * the data, followed by its CRC-32 in 8 bytes, lowest first. Null when the checksum does not
     * match or the end marker is missing.
     */
    static byte[] unframe(byte[] framed) {
        ByteArrayOutputStream data = new ByteArrayOutputStream(framed.length);
        for (int i = 0; i < framed.length; i++) {
            if (framed[i] != '\\') {
                data.write(framed[i]);
            } else if (i + 1 < framed.length && framed[i + 1] == '\\') {
                data.write('\\');
                i++;
            } else if (i + 1 < framed.length && framed[i + 1] == '/' && framed.length - (i + 2) == 8) {
                long crc = 0;
                for (int b = 7; b >= 0; b--) {
                    crc = (crc << 8) | (framed[i + 2 + b] & 0xff);
                }
                CRC32 check = new CRC32();
                check.update(data.toByteArray());
                return check.getValue() == crc ? data.toByteArray() : null;
            } else {
                return null;
            }
        }
        return null;
    }

    private boolean authorized(String user, String pass, String company) {
        return username.equals(user) && password.equals(pass) && companyName.equalsIgnoreCase(company);
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
