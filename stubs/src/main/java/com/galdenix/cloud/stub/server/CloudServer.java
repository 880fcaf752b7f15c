// Stand-in for the maker's cloud REST API and approval websocket (the addresses in api/ApiConstants and util/ApprovalWebsocket).
package com.galdenix.cloud.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.http.util.HttpStatus;
import org.glassfish.grizzly.websockets.DataFrame;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.SimpleWebSocket;
import org.glassfish.grizzly.websockets.WebSocket;
import org.glassfish.grizzly.websockets.WebSocketAddOn;
import org.glassfish.grizzly.websockets.WebSocketApplication;
import org.glassfish.grizzly.websockets.WebSocketEngine;
import org.glassfish.grizzly.websockets.WebSocketListener;

/**
 * The cloud server on one port: REST under the base paths of ApiConstants (/v1/, /dev/, /api/v2/,
 * /) and the approval socket at /v1/approval/ws/approval. Answers come from its own store: seed
 * records from JSON files, what was uploaded, tokens it issued and what a test recorded through
 * markPaid/decide.
 */
public class CloudServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] BASES = {"/api/v2/", "/api/v1/", "/v1/", "/dev/", "/"};
    private static final Set<String> OPEN = Set.of("auth/refreshtoken", "auth/device/login", "auth/choosedb/device");
    private static final List<String> NO_FILTER = Arrays.asList("page", "lastupdate", "latsupdate", "getpagecount", "XDEBUG_SESSION_START");
    private static final String SOCKET_PATH = "/v1/approval/ws/approval";

    private final Map<String, JsonNode> seeds = new ConcurrentHashMap<>();
    private final Map<String, List<ObjectNode>> store = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // refresh token -> access token
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, ObjectNode> payments = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> approvals = new ConcurrentHashMap<>();
    private final Set<String> plugins = ConcurrentHashMap.newKeySet(); // bought in the app store
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private int pageSize = 100;
    private HttpServer server;
    private ApprovalSocket socketApp;

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !Files.isDirectory(Paths.get(args[1]))) {
            System.out.println("Pemakaian: CloudServer <port> <folder seed yang ada>");
            return;
        }
        new CloudServer().start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Server cloud berjalan di port " + args[0] + ", seed dari " + args[1]);
        Thread.currentThread().join();
    }

    /**
     * Reads every <resource>.json of seedDir (dots stand for slashes: bp.init.bpaddr.json serves
     * bp/init/bpaddr) and starts listening.
     */
    public void start(int port, Path seedDir) throws Exception {
        if (seedDir != null && Files.isDirectory(seedDir)) {
            for (File f : seedDir.toFile().listFiles((d, n) -> n.endsWith(".json"))) {
                String name = f.getName();
                seeds.put(name.substring(0, name.length() - 5).replace('.', '/'), MAPPER.readTree(f));
            }
        }
        server = new HttpServer();
        NetworkListener listener = new NetworkListener("cloud", "localhost", port);
        listener.registerAddOn(new WebSocketAddOn());
        server.addListener(listener);
        server.getServerConfiguration().addHttpHandler(new HttpHandler() {
            @Override
            public void service(Request rq, Response rs) throws Exception {
                handle(rq, rs);
            }
        }, "/");
        socketApp = new ApprovalSocket();
        WebSocketEngine.getEngine().register("", SOCKET_PATH, socketApp);
        server.start();
    }

    public void stop() {
        if (socketApp != null) {
            WebSocketEngine.getEngine().unregister(socketApp);
        }
        if (server != null) {
            server.shutdownNow();
        }
    }

    // ---- test hooks ----

    /** Adds or replaces the seed of a resource path, e.g. seed("item/init", "[{...}]"). */
    public void seed(String resource, String json) throws Exception {
        seeds.put(resource, MAPPER.readTree(json));
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** What was uploaded of one kind: bp, srep, sale, so, sreq, itemfavorite, logtrans, ... */
    public List<ObjectNode> getUploads(String kind) {
        return new ArrayList<>(list(kind));
    }

    /** Issues an access token as a sign-in would; the refresh token is "r" + the access token. */
    public String issueToken() {
        return issue().get("access_token").asText();
    }

    /** Forgets every access token (refresh tokens stay valid), so the next call gets a 401. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Records a payment (GoPay/Midtrans transaction id or digital-goods ref1) as paid. */
    public boolean markPaid(String id) {
        ObjectNode p = payments.get(id);
        if (p == null) {
            return false;
        }
        p.put(p.has("ref1") ? "status" : "transaction_status", p.has("ref1") ? "SUKSES" : "settlement");
        return true;
    }

    /** Records a plugin as bought in the app store; unrecorded ones answer not bought. */
    public void installPlugin(String code) {
        plugins.add(code);
    }

    /** Records the decision on a pending approval request and sends it to its open sockets. */
    public boolean decide(String id, boolean approved, String user) {
        ObjectNode a = approvals.get(id);
        if (a == null || !"pending".equals(a.get("status").asText())) {
            return false;
        }
        a.put("status", approved ? "approved" : "rejected");
        a.put("appr_username", user);
        a.put("access_token", approved ? issueToken() : "");
        sockets.forEach((ws, sid) -> {
            if (id.equals(sid)) {
                send(ws, a);
            }
        });
        return true;
    }

    // ---- HTTP ----

    private void handle(Request rq, Response rs) throws Exception {
        String uri = rq.getDecodedRequestURI();
        String path = uri;
        for (String b : BASES) {
            if (uri.startsWith(b)) {
                path = uri.substring(b.length());
                break;
            }
        }
        path = path.replaceAll("/+$", "");
        Map<String, String> q = new HashMap<>();
        for (String n : rq.getParameterNames()) {
            q.put(n, rq.getParameter(n));
        }
        // Only a body that has a length or is chunked is read: an upgrade request's "body" never ends.
        byte[] raw = rq.getContentLength() > 0 || rq.getRequest().isChunked() ? rq.getInputStream().readAllBytes() : new byte[0];
        String auth = rq.getHeader("Authorization");
        if (!OPEN.contains(path) && (auth == null || !accessTokens.contains(auth.replaceFirst("^Bearer\\s+", "")))) {
            reply(rs, 401, fail("Unauthorized"));
            return;
        }
        String ct = rq.getContentType();
        JsonNode body = ct != null && ct.startsWith("multipart/") ? multipart(raw, ct) : json(raw);
        reply(rs, 200, route(rq.getMethod().getMethodString(), path, q, body, rs));
    }

    private Object route(String method, String path, Map<String, String> q, JsonNode body, Response rs) throws Exception {
        String[] seg = path.split("/");
        switch (path) {
            case "auth/device/login":
            case "auth/choosedb/device":
                return ok(issue());
            case "auth/refreshtoken": {
                String access = tokens.remove(body.path("refresh_token").asText());
                if (access == null) {
                    rs.setStatus(HttpStatus.FORBIDDEN_403);
                    return fail("Refresh token tidak valid");
                }
                accessTokens.remove(access);
                return ok(issue());
            }
            case "checklicense":
                return obj().set("data", obj().put("status", false).put("data", "Lisensi tidak terdaftar").putNull("expdate"));
            case "bp/cust/createbulk":
                return uploadCodes("bp", body.path("bp"), "bp/init", ". Nomor Mitra Bisnis #");
            case "master/srep/createbulk":
                return uploadCodes("srep", body.path("srep"), "master/initial", ". Kode: ");
            case "syncpool/sync":
                return uploadSale(body);
            case "logtransdevice": {
                ArrayNode ids = MAPPER.createArrayNode();
                body.path("logtrans").forEach(l -> ids.add(keep("logtrans", (ObjectNode) l).get("id")));
                return ok(ids);
            }
            case "logcashier":
                return ok(keep("logcashier", (ObjectNode) body).get("id"));
            case "auth/device/monitor": {
                ObjectNode c = list("cashier").stream().filter(k -> k.path("cashier_id").equals(body.path("cashier_id"))).findFirst()
                        .orElseGet(() -> keep("cashier", obj()));
                c.setAll((ObjectNode) body);
                c.remove("client_secret");
                c.put("updated_at", OffsetDateTime.now().toString());
                return obj().put("message", "Data monitoring kasir " + c.path("cashier_id").asText() + " tersimpan");
            }
            case "master/cashier/monitor":
                return ok(MAPPER.valueToTree(list("cashier")));
            case "dbpos/upload":
                keep("dbpos", (ObjectNode) body);
                return ok(body.get("id"));
            case "dbpos/cekhash": {
                ObjectNode known = list("dbpos").stream().filter(d -> d.path("hash").equals(body.path("hash"))).findFirst().orElse(null);
                return ok(known).put("status", known != null);
            }
            case "itemfavorite":
                return "GET".equals(method) ? download(path, q) : uploadFavorites(body);
            case "sale/salecheck":
                return check("sale", q, body);
            case "sale/socheck":
                return check("so", q, body);
            case "stock/sreqcheck":
                return check("sreq", q, body);
            case "bp/bpcheck":
                return check("bp", q, null);
            case "master/srepcheck":
                return check("srep", q, null);
            case "approval/request": {
                String id = body.path("approval_id").asText(UUID.randomUUID().toString());
                ObjectNode a = approvals.get(id);
                if (a != null && "pending".equals(a.get("status").asText())) {
                    return fail("Approval " + id + " sudah diajukan");
                }
                a = ((ObjectNode) body).deepCopy().put("approval_id", id).put("status", "pending");
                approvals.put(id, a);
                return ok(a);
            }
            case "ping":
                return obj().put("status", true);
            case "appstore/check": {
                return obj().put("status", true).put("code", q.get("code")).put("plugin_status", plugins.contains(q.get("code")));
            }
            case "gopaycharge":
            case "pluginbc/midtrans/create": {
                ObjectNode p = ((ObjectNode) body).deepCopy();
                String id = UUID.randomUUID().toString();
                p.put("transaction_id", id).put("transaction_status", "pending").put("url_qrcode", "qris://" + id);
                payments.put(id, p);
                return ok(p);
            }
            case "topup":
            case "paytagihan":
                return payDG(body);
            case "payinq":
                return ok(((ObjectNode) body).deepCopy().put("status", "UNPAID").put("note", "Tagihan belum dibayar"));
            case "dg-checkstatus": {
                ObjectNode p = payments.get(body.path("ref1").asText());
                return p == null ? notFound(rs, "Transaksi " + body.path("ref1").asText() + " tidak ditemukan") : ok(p);
            }
            default:
                break;
        }
        if (path.startsWith("gopay") || path.startsWith("pluginbc/midtrans/")) {
            return payment(path.substring(path.lastIndexOf('/') + 1).replace("gopay", ""), q.get("id"), rs);
        }
        if (path.startsWith("approval/cancel/")) {
            ObjectNode a = approvals.get(seg[2]);
            if (a == null || !"pending".equals(a.get("status").asText())) {
                return notFound(rs, "Approval " + seg[2] + " tidak ditemukan");
            }
            return ok(a.put("status", "cancelled"));
        }
        if (path.startsWith("itemfavorite/") && "DELETE".equals(method)) {
            boolean gone = list("itemfavorite").removeIf(f -> f.path("id").asText().equals(seg[1]));
            return gone ? obj().put("status", true) : notFound(rs, "Item favorit " + seg[1] + " tidak ditemukan");
        }
        if ("GET".equals(method)) {
            return download(path, q);
        }
        return notFound(rs, "Endpoint " + path + " tidak ada");
    }

    // ---- downloads ----

    /**
     * A seed array is answered a page at a time ({status, data, total_page, page}); a seed object
     * is answered as data, each array in it filtered and paged the same way. With getpagecount
     * the answer is the page count only ({status, data}).
     */
    private ObjectNode download(String path, Map<String, String> q) {
        JsonNode seed = seeds.getOrDefault(path, MAPPER.createArrayNode());
        if ("itemfavorite".equals(path)) {
            seed = MAPPER.createArrayNode().addAll(records(seed)).addAll(list("itemfavorite"));
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        if (seed.isArray()) {
            List<JsonNode> rows = select(seed, q);
            int pages = (rows.size() + pageSize - 1) / pageSize;
            if (q.containsKey("getpagecount")) {
                return ok(MAPPER.valueToTree(pages));
            }
            return ok(pageOf(rows, page)).put("total_page", pages).put("page", page);
        }
        ObjectNode data = seed.deepCopy();
        int pages = 0;
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isArray()) {
                List<JsonNode> rows = select(e.getValue(), q);
                pages = Math.max(pages, (rows.size() + pageSize - 1) / pageSize);
                data.set(e.getKey(), q.containsKey("page") ? pageOf(rows, page) : MAPPER.valueToTree(rows));
            }
        }
        return q.containsKey("getpagecount") ? ok(MAPPER.valueToTree(pages)) : ok(data);
    }

    /** Records changed after lastupdate (updated_at, else created_at) that match the other query fields. */
    private List<JsonNode> select(JsonNode rows, Map<String, String> q) {
        String since = q.getOrDefault("lastupdate", q.get("latsupdate"));
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode r : rows) {
            JsonNode at = r.has("updated_at") ? r.get("updated_at") : r.get("created_at");
            boolean keep = since == null || since.isEmpty() || at == null || at.isNull() || time(at.asText()).isAfter(time(since));
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (keep && !NO_FILTER.contains(e.getKey()) && r.has(e.getKey())) {
                    keep = values(e.getValue()).contains(r.get(e.getKey()).asText());
                }
            }
            if (keep) {
                out.add(r);
            }
        }
        return out;
    }

    private ArrayNode pageOf(List<JsonNode> rows, int page) {
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * pageSize));
        return MAPPER.createArrayNode().addAll(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    /** "[1, 2]" or "['A','B']" (a list sent as a query value) gives its items; any other value itself. */
    private static List<String> values(String v) {
        if (!v.startsWith("[")) {
            return List.of(v);
        }
        List<String> out = new ArrayList<>();
        for (String s : v.substring(1, v.length() - 1).split(",")) {
            out.add(s.trim().replaceAll("^['\"]|['\"]$", ""));
        }
        return out;
    }

    private static LocalDateTime time(String s) {
        try {
            return OffsetDateTime.parse(s.replace(' ', 'T')).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } catch (Exception ex) {
            return LocalDateTime.parse(s.replace(' ', 'T'), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        }
    }

    // ---- uploads ----

    /**
     * bp and srep: codes already uploaded or seeded are refused in data_err.message, one
     * "n. Nomor Mitra Bisnis #X sudah digunakan" / "n. Kode: X sudah digunakan" line each; the
     * others get new ids (nested bpaddr, email and bpaccount rows too) and are kept.
     */
    private synchronized ObjectNode uploadCodes(String kind, JsonNode rows, String seedPath, String marker) {
        Set<String> used = ConcurrentHashMap.newKeySet();
        JsonNode seed = seeds.get(seedPath);
        records(seed != null && seed.isObject() ? seed.path(kind) : seed).forEach(r -> used.add(r.path("code").asText()));
        list(kind).forEach(r -> used.add(r.path("code").asText()));
        ArrayNode data = MAPPER.createArrayNode();
        StringBuilder err = new StringBuilder();
        int n = 0;
        for (JsonNode r : rows) {
            n++;
            String code = r.path("code").asText();
            if (!used.add(code)) {
                err.append(err.length() > 0 ? "\n" : "").append(n).append(marker).append(code).append(" sudah digunakan");
                continue;
            }
            ObjectNode kept = keep(kind, (ObjectNode) r);
            ObjectNode answer = obj().put("id", kept.get("id").asLong()).put("code", code);
            for (String child : new String[]{"bpaddr", "bpaccount"}) {
                if (kept.has(child)) {
                    ArrayNode ids = answer.putArray(child);
                    for (JsonNode c : kept.get(child)) {
                        ObjectNode ci = ids.addObject().put("id", newId((ObjectNode) c));
                        if (c.has("email")) {
                            c.get("email").forEach(e -> ci.withArray("email").addObject().put("id", newId((ObjectNode) e)));
                        }
                    }
                }
            }
            data.add(answer);
        }
        ObjectNode res = obj().put("status", true);
        if (data.size() > 0) {
            res.set("data", data);
        } else {
            res.putNull("data");
        }
        if (err.length() > 0) {
            res.putObject("data_err").put("message", err.toString());
        } else {
            res.putNull("data_err");
        }
        return res;
    }

    /**
     * A batch: every sale needs saled rows and a known member (bp_id seeded or uploaded), else the
     * batch is refused with the message the sync converters read; otherwise each transaction is
     * kept by kind (sale, so, rcv, sreq, ...; a trxno sent again replaces the earlier one) and the
     * answer is the new sync id.
     */
    private synchronized ObjectNode uploadSale(JsonNode batch) {
        Set<String> bps = ConcurrentHashMap.newKeySet();
        records(seeds.get("bp/init")).forEach(b -> bps.add(b.path("id").asText()));
        list("bp").forEach(b -> bps.add(b.path("id").asText()));
        for (JsonNode s : batch.path("sale")) {
            if (!s.has("saled") || s.get("saled").size() == 0) {
                return fail("Undefined index: saleds");
            }
            if (s.has("bp_id") && !bps.contains(s.get("bp_id").asText())) {
                ObjectNode f = fail("Terdapat transaksi dari member #" + s.get("bp_id").asText() + " gagal upload!");
                f.putObject("data").put("id", s.get("bp_id").asLong());
                return f;
            }
        }
        long sid = ids.incrementAndGet();
        for (Iterator<Map.Entry<String, JsonNode>> it = batch.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> e = it.next();
            for (JsonNode t : e.getValue().isArray() ? e.getValue() : MAPPER.createArrayNode()) {
                list(e.getKey()).removeIf(o -> t.has("trxno") && o.path("trxno").equals(t.get("trxno")));
                keep(e.getKey(), (ObjectNode) t).put("sid", sid);
            }
        }
        return ok(MAPPER.valueToTree(sid));
    }

    /** {"items":[{item_id, idx, branch_id}]}: one favorite per item and branch, answered [{id, item_id}]. */
    private synchronized ObjectNode uploadFavorites(JsonNode body) {
        ArrayNode data = MAPPER.createArrayNode();
        for (JsonNode it : body.path("items")) {
            ObjectNode fav = list("itemfavorite").stream()
                    .filter(f -> f.path("item_id").asText().equals(it.path("item_id").asText()) && f.path("branch_id").asText().equals(it.path("branch_id").asText()))
                    .findFirst().orElse(null);
            if (fav == null) {
                fav = keep("itemfavorite", ((ObjectNode) it).deepCopy());
            }
            fav.setAll(((ObjectNode) it).deepCopy());
            fav.put("updated_at", OffsetDateTime.now().toString());
            data.addObject().put("id", fav.get("id").asLong()).put("item_id", fav.get("item_id").asLong());
        }
        return ok(data);
    }

    /** GET with query fields, or POST {"trxno":[...]}: which of the given transactions/codes were uploaded. */
    private ObjectNode check(String kind, Map<String, String> q, JsonNode bulk) {
        List<JsonNode> known = new ArrayList<>(list(kind));
        JsonNode seed = seeds.get("bp".equals(kind) ? "bp/init" : "master/initial");
        if ("bp".equals(kind) || "srep".equals(kind)) {
            records(seed != null && seed.isObject() ? seed.path(kind) : seed).forEach(known::add);
        }
        if (bulk != null && bulk.has("trxno")) {
            ArrayNode data = MAPPER.createArrayNode();
            for (JsonNode t : bulk.get("trxno")) {
                data.addObject().put("trxno", t.asText()).put("status", known.stream().anyMatch(k -> k.path("trxno").asText().equals(t.asText())));
            }
            return ok(data);
        }
        Map<String, String> fields = new HashMap<>(q);
        fields.keySet().removeAll(NO_FILTER);
        JsonNode found = fields.isEmpty() ? null : known.stream().filter(k -> fields.entrySet().stream()
                .allMatch(e -> k.has(e.getKey()) && values(e.getValue()).contains(k.get(e.getKey()).asText()))).findFirst().orElse(null);
        return bulk == null ? obj().put("status", found != null) : ok(found).put("status", found != null);
    }

    // ---- payments (never paid unless markPaid) ----

    private ObjectNode payDG(JsonNode body) {
        ObjectNode p = ((ObjectNode) body).deepCopy();
        String ref1 = p.path("ref1").asText(UUID.randomUUID().toString());
        p.put("ref1", ref1).put("ref2", p.path("ref2").asText("")).put("status", "PENDING").put("note", "Transaksi sedang diproses")
                .put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).put("sn", "").put("dg_cogs", 0)
                .put("cust_id2", p.path("cust_id2").asText("")).put("cust_name", "").put("token_pln", "").put("subscribesegmentation", "")
                .put("powerconsuming", "0").put("jml_kwh", "0").put("ppj", "0").put("amount", p.path("amount").asText("0"))
                .put("meter_number", p.path("cust_id1").asText("")).put("noref1", "").put("noref2", "");
        payments.put(ref1, p);
        return ok(p);
    }

    /** status/check, cancel and refund of a GoPay or Midtrans transaction by id. */
    private ObjectNode payment(String action, String id, Response rs) {
        ObjectNode p = id == null ? null : payments.get(id);
        if (p == null) {
            return notFound(rs, "Transaksi " + id + " tidak ditemukan");
        }
        boolean paid = "settlement".equals(p.path("transaction_status").asText());
        if ("cancel".equals(action) && !paid) {
            p.put("transaction_status", "cancel");
        } else if ("refund".equals(action)) {
            if (!paid) {
                return fail("Transaksi " + id + " belum dibayar");
            }
            p.put("transaction_status", "refund");
        } else if ("cancel".equals(action)) {
            return fail("Transaksi " + id + " sudah dibayar");
        }
        return ok(p);
    }

    // ---- approval socket ----

    /** Sockets carry ?approval_id=...; a recorded decision is sent on connect and when decide runs. */
    private class ApprovalSocket extends WebSocketApplication {

        @Override
        public WebSocket createSocket(ProtocolHandler handler, HttpRequestPacket rq, WebSocketListener... listeners) {
            WebSocket ws = new SimpleWebSocket(handler, listeners);
            String id = "";
            for (String kv : String.valueOf(rq.getQueryString()).split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2 && (p[0].equals("approval_id") || p[0].equals("id"))) {
                    id = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
                }
            }
            sockets.put(ws, id);
            return ws;
        }

        @Override
        public void onConnect(WebSocket ws) {
            super.onConnect(ws);
            ObjectNode a = approvals.get(sockets.getOrDefault(ws, ""));
            if (a != null && a.has("appr_username")) {
                send(ws, a);
            }
        }

        @Override
        public void onClose(WebSocket ws, DataFrame frame) {
            sockets.remove(ws);
            super.onClose(ws, frame);
        }
    }

    private static void send(WebSocket ws, ObjectNode a) {
        ObjectNode m = obj().put("approval_id", a.get("approval_id").asText()).put("isapproved", "approved".equals(a.get("status").asText()))
                .put("access_token", a.get("access_token").asText());
        m.putObject("approval").put("appr_username", a.get("appr_username").asText()).put("appr_email", "");
        ws.send(m.toString());
    }

    // ---- helpers ----

    private ObjectNode issue() {
        String access = UUID.randomUUID().toString();
        accessTokens.add(access);
        tokens.put("r" + access, access);
        return obj().put("access_token", access).put("refresh_token", "r" + access).put("token_type", "Bearer");
    }

    private List<ObjectNode> list(String kind) {
        return store.computeIfAbsent(kind, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Keeps a record with a new id and the time it came in. */
    private ObjectNode keep(String kind, ObjectNode r) {
        newId(r);
        r.put("updated_at", OffsetDateTime.now().toString());
        list(kind).add(r);
        return r;
    }

    private long newId(ObjectNode r) {
        long id = ids.incrementAndGet();
        r.put("id", id);
        return id;
    }

    private static List<JsonNode> records(JsonNode seed) {
        return seed == null ? List.of() : flat(seed);
    }

    /** The rows of an array, one level of nested arrays opened. */
    private static List<JsonNode> flat(JsonNode rows) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode r : rows.isArray() ? rows : MAPPER.createArrayNode()) {
            if (r.isArray()) {
                r.forEach(out::add);
            } else {
                out.add(r);
            }
        }
        return out;
    }

    /** The body as JSON; a JSON string holding JSON (an @Body String) is opened once more. */
    private static JsonNode json(byte[] raw) {
        try {
            JsonNode n = raw.length == 0 ? obj() : MAPPER.readTree(raw);
            return n.isTextual() ? MAPPER.readTree(n.asText()) : n;
        } catch (Exception ex) {
            return obj().put("raw", new String(raw, StandardCharsets.UTF_8));
        }
    }

    /** Form fields of a multipart body as text; a file part as its name and size. */
    private static JsonNode multipart(byte[] raw, String ct) {
        ObjectNode out = obj();
        String boundary = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String name = part.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (split < 0 || name.equals(part)) {
                continue;
            }
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            String file = part.substring(0, split).replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            if (!file.equals(part.substring(0, split))) {
                out.put(name, file).put(name + "_size", value.length());
            } else {
                out.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    private static ObjectNode ok(JsonNode data) {
        ObjectNode r = obj().put("status", true);
        r.set("data", data);
        return r;
    }

    private static ObjectNode fail(String message) {
        return obj().put("status", false).put("message", message);
    }

    private static ObjectNode notFound(Response rs, String message) {
        rs.setStatus(HttpStatus.NOT_FOUND_404);
        return fail(message);
    }

    private static void reply(Response rs, int code, Object body) throws Exception {
        if (code != 200) {
            rs.setStatus(HttpStatus.getHttpStatus(code));
        }
        byte[] b = MAPPER.writeValueAsBytes(body);
        rs.setContentType("application/json");
        rs.setContentLength(b.length);
        rs.getOutputStream().write(b);
    }
}
