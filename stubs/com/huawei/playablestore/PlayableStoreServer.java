// Stand-in for the playable store and CDN servers (the store's "clientApi" rpk.appInfo, the game service's
// "gbClientApi" client.gs.queryGameSimpleInfo, the rpk download host), not reachable here: a loopback HTTP server
// answering for the games it holds, each sub-package packed from a folder into an rpk whose head its test CA signs.
package com.huawei.playablestore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Usage: {@code addGame(..)}, {@link #start()}, then point the SDK at it with
 * {@code QgPlayableGrsClient.setAddrUrl("STORE"|"GES", getBaseUrl())} and trust its CA with
 * {@code CertificateVerifier.getInstance().initialize(getRootCertificate(), SIGNER_OU)}; {@link #stop()} at the end.
 */
public class PlayableStoreServer {
    /** OU of the rpk head signer's certificate. */
    public static final String SIGNER_OU = "QG Playable Test Signer";

    private static final int HEAD_FLAG = 0xBB;

    private static final int STREAM_RPK_HEAD_SIGNATURE = 0x0101;

    private static final int RSA_WITH_SHA256 = 0x0103;

    private final TestCertificateAuthority authority;

    private final Map<String, Game> games = new ConcurrentHashMap<>();

    private HttpServer server;

    public PlayableStoreServer() throws GeneralSecurityException {
        authority = new TestCertificateAuthority(SIGNER_OU);
    }

    /** Listens on a free port of 127.0.0.1. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clientApi", exchange -> reply(exchange, api(exchange, "rpk.appInfo")));
        server.createContext("/gbClientApi",
            exchange -> reply(exchange, api(exchange, "client.gs.queryGameSimpleInfo")));
        server.createContext("/rpk/", this::download);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL of the store, the game service and the CDN, ending in "/". */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    /** The root certificate, base64 DER as {@code CertificateVerifier.initialize} takes it. */
    public String getRootCertificate() {
        return Base64.getEncoder().encodeToString(authority.getRootCertificate());
    }

    /**
     * Packs the folder's files into an rpk and lists it as a sub-package of the game, which is added or updated.
     *
     * @return the store's record of the sub-package
     */
    public Subpackage addGame(String packageName, String appName, String versionCode, String subpackageName,
        File folder) throws IOException, GeneralSecurityException {
        byte[] zip = zip(folder.toPath());
        Subpackage subpackage = new Subpackage(zip.length, hex(sha256(zip)), rpk(packageName, subpackageName, zip));
        Game game = games.computeIfAbsent(packageName, key -> new Game());
        game.appName = appName;
        game.versionCode = versionCode;
        game.subpackages.put(subpackageName, subpackage);
        return subpackage;
    }

    private byte[] rpk(String packageName, String subpackageName, byte[] zip)
        throws IOException, GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder();
        byte[] signedData = encoder.encode(
            (packageName + "/" + subpackageName + ":" + hex(sha256(zip))).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream signerInfo = new ByteArrayOutputStream();
        DataOutputStream signer = new DataOutputStream(signerInfo);
        signer.writeInt(STREAM_RPK_HEAD_SIGNATURE);
        signer.writeInt(RSA_WITH_SHA256);
        block(signer, signedData);
        block(signer, encoder.encode(authority.sign(signedData)));
        block(signer, encoder.encode(authority.getSignerCertificate()));

        ByteArrayOutputStream signedBlock = new ByteArrayOutputStream();
        block(new DataOutputStream(signedBlock), signerInfo.toByteArray());

        ByteArrayOutputStream rpk = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(rpk);
        out.write(HEAD_FLAG);
        block(out, signedBlock.toByteArray());
        // the two head keys
        block(out, packageName.getBytes(StandardCharsets.UTF_8));
        block(out, subpackageName.getBytes(StandardCharsets.UTF_8));
        out.write(zip);
        return rpk.toByteArray();
    }

    private static void block(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject api(HttpExchange exchange, String method) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject answer = new JSONObject();
        if ("rpk.appInfo".equals(method)) {
            Game game = games.get(form.get("pkgName"));
            answer.put("rtnCode", game == null ? 1 : 0);
            if (game != null) {
                answer.put("rpkInfo", rpkInfo(form.get("pkgName"), game));
            }
        } else {
            JSONArray data = new JSONArray();
            for (String packageName : JSON.parseArray(form.get("pkgNames"), String.class)) {
                Game game = games.get(packageName);
                if (game != null) {
                    JSONObject info = new JSONObject();
                    info.put("pkgName", packageName);
                    info.put("name", game.appName);
                    info.put("deeplink", "hap://app/" + packageName);
                    data.add(info);
                }
            }
            answer.put("rtnCode", 0);
            answer.put("data", data);
        }
        return answer;
    }

    private JSONObject rpkInfo(String packageName, Game game) {
        JSONArray subpackages = new JSONArray();
        game.subpackages.forEach((name, subpackage) -> {
            JSONObject entry = new JSONObject();
            entry.put("name", name);
            entry.put("url", getBaseUrl() + "rpk/" + packageName + "/" + name + ".rpk");
            entry.put("hash", subpackage.hash);
            entry.put("size", subpackage.size);
            subpackages.add(entry);
        });
        JSONObject metaData = new JSONObject();
        metaData.put("subpackages", subpackages);
        JSONObject info = new JSONObject();
        info.put("pkgName", packageName);
        info.put("versionCode", game.versionCode);
        info.put("rpkType", 1);
        info.put("metaData", metaData.toJSONString());
        return info;
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Game game = path.length == 4 ? games.get(path[2]) : null;
        Subpackage subpackage = game == null || !path[3].endsWith(".rpk") ? null
            : game.subpackages.get(path[3].substring(0, path[3].length() - ".rpk".length()));
        if (subpackage == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, subpackage.rpk);
    }

    private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /**
     * The store's record of a sub-package: the size and hash it reports, and the rpk the CDN serves.
     */
    public static final class Subpackage {
        public long size;

        public String hash;

        private final byte[] rpk;

        private Subpackage(long size, String hash, byte[] rpk) {
            this.size = size;
            this.hash = hash;
            this.rpk = rpk;
        }
    }

    private static final class Game {
        private final Map<String, Subpackage> subpackages = new ConcurrentHashMap<>();

        private volatile String appName;

        private volatile String versionCode;
    }
}
