// Stand-in for the drive (the wireless/NAS media server): a small server on the JDK's HTTP server
// that plays the drive's HTTP API (/<name>.psp, replies {"stat":"ok","data":...}) over a folder.
// Every answer is computed from the files in that folder; upload, createFolder, rename, delete,
// copy and move change it. An endpoint it does not know is answered with an error and logged.
// Listens on 127.0.0.1 only. The drive's Wi-Fi: the networks in its range are the SSIDs in the system
// property nas.networks (comma-separated), and the hidden ones in nas.hiddenNetworks; it joins,
// forgets and leaves them through its API, and keeps the password and security each was joined with.
//   java stubs/nas/nas/NasStandIn.java <folder> <port>
//   in-process: NasStandIn nas = NasStandIn.start(folder, 0); ... nas.getBaseUrl() ... nas.stop();
package nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class NasStandIn {

    /** Firmware revision reported by serviceStatus (the app's latest known, so no update prompt). */
    static final String REVISION = "5.4.5.311";

    /** The drive's path of its data partition, which is the served folder here. */
    static final String DATA_ROOT = "/static/Data";

    static final Map<String, String> TYPES = new TreeMap<>();
    static {
        for (String e : "mp4 m4v mkv avi mov wmv 3gp mpg mpeg webm ts".split(" ")) TYPES.put(e, "VIDEO");
        for (String e : "jpg jpeg png gif bmp webp heic tif tiff".split(" ")) TYPES.put(e, "PHOTO");
        for (String e : "mp3 m4a aac wav flac ogg wma".split(" ")) TYPES.put(e, "MUSIC");
        for (String e : "pdf txt doc docx xls xlsx ppt pptx rtf odt csv htm html".split(" ")) TYPES.put(e, "DOC");
    }

    private final File root;
    private final HttpServer server;
    private final long started = System.currentTimeMillis();
    /** The firmware revision it reports: system property nas.revision (e.g. 6.0.0.1, a Cumulus drive), else REVISION. */
    private final String revision = System.getProperty("nas.revision", REVISION);
    private final AtomicInteger operationIds = new AtomicInteger();
    private final Map<Integer, int[]> operations = new ConcurrentHashMap<>();
    private final Set<String> clients = new LinkedHashSet<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<String, Integer> views = new ConcurrentHashMap<>();
    /** The client (ownerId) that created each playlist file, by file name. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    /** Bytes sent to each client address, which getDataRates reports. */
    private final Map<String, Long> traffic = new ConcurrentHashMap<>();
    /** The drive's log: each request and every [nas] line, which getLogs hands out at LOG_URL. */
    static final StringBuffer LOG = new StringBuffer();
    static final String LOG_URL = "logs/nas.log";
    /** The device-admin requests (reboot, shutdown, restoreFactory, rebuildDatabase) answered, in order. */
    public final List<String> adminRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private NasStandIn(File root, HttpServer server) {
        this.root = root;
        this.server = server;
    }

    /** Starts serving root on 127.0.0.1:port (0 = a free port). */
    public static NasStandIn start(File root, int port) throws IOException {
        return start(root, "127.0.0.1", port);
    }

    /** Starts serving root on a loopback address of the caller's choice (127.0.0.x), port as above. */
    public static NasStandIn start(File root, String host, int port) throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("not a folder: " + root);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        NasStandIn nas = new NasStandIn(root.getCanonicalFile(), server);
        // Clouds already linked to the drive: nas.clouds = "<serviceID>=<email>,..." (0 Dropbox, 1 Google Drive).
        for (String link : System.getProperty("nas.clouds", "").split(",")) {
            if (link.contains("=")) {
                nas.settings.put("cloudLink" + link.substring(0, link.indexOf('=')).trim(), "1");
                nas.settings.put("cloudEmail" + link.substring(0, link.indexOf('=')).trim(), link.substring(link.indexOf('=') + 1));
            }
        }
        server.createContext("/", nas::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return nas;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" (or the address it was started on), the address the app connects to. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/nas/nas/NasStandIn.java <folder> <port>");
            System.exit(2);
        }
        NasStandIn nas = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("drive stand-in serving " + nas.root + " on " + nas.getBaseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            LOG.append(new Date()).append(' ').append(ex.getRequestMethod()).append(' ').append(path).append('\n');
            int psp = path.indexOf(".psp");
            if (psp < 0 && web(ex, path)) {
                return;
            }
            if (psp < 0) {
                serveFile(ex, path);
                return;
            }
            String name = path.substring(path.lastIndexOf('/', psp) + 1, psp);
            Map<String, String> p = params(ex);
            synchronized (clients) {
                clients.add(ex.getRemoteAddress().getAddress().getHostAddress());
            }
            if (name.equals("upload")) {
                upload(ex, p);
                return;
            }
            Object data = api(name, p);
            if (data == null) {
                log("unknown endpoint " + name + " " + p);
                reply(ex, 404, error(906, "unknown endpoint " + name));
            } else if (data instanceof Failure) {
                reply(ex, 200, error(((Failure) data).code, ((Failure) data).message));
            } else {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("stat", "ok");
                body.put("data", data);
                reply(ex, 200, body);
            }
        } catch (Exception e) {
            log("failed " + ex.getRequestURI() + ": " + e);
            reply(ex, 500, error(906, String.valueOf(e.getMessage())));
        } finally {
            String sent = ex.getResponseHeaders().getFirst("Content-length");
            if (sent != null) {
                traffic.merge(ex.getRemoteAddress().getAddress().getHostAddress(), Long.parseLong(sent), Long::sum);
            }
            ex.close();
        }
    }

    /**
     * The drive's web API beside the .psp one: its API versions and capabilities, its device info and
     * its file-browser app. Answers and returns true for those paths, false for any other.
     */
    private boolean web(HttpExchange ex, String path) throws IOException {
        String body;
        String type = "application/json";
        if (path.equals("/api/external/supported_versions")) {
            body = "[\"1.0\",\"8.0\"]";
        } else if (path.startsWith("/api/external/capabilities/")) {
            body = "[\"sma.Sma\"]";
        } else if (path.equals("/api/external/8.0/sma.Sma.set_backup_status")) {
            // What the app reports about its backups to this drive is kept as the drive's backup status.
            settings.put("backupStatus", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "{}";
        } else if (path.equals("/info")) {
            type = "text/xml";
            body = "<info><soft_version>" + revision + "</soft_version></info>";
        } else if (path.equals("/apps/filebrowser") || path.equals("/apps/filebrowser/")) {
            type = "text/html";
            body = "<html><body>" + root.getName() + "</body></html>";
        } else if (path.equals("/apps/filebrowser/info")) {
            body = Json.write(map("is_mobilefriendly", true, "version", revision));
        } else if (path.equals("/" + LOG_URL)) {
            type = "text/plain";
            body = LOG.toString();
        } else {
            return false;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** The data object of an endpoint, a Failure, or null for an unknown endpoint. */
    private Object api(String name, Map<String, String> p) throws IOException {
        switch (name) {
            case "serviceStatus":
                return map("info", map("revision", revision, "picVersion", "1.0", "version", revision,
                                "dbVersion", "1", "uid", Integer.toHexString(root.getPath().hashCode())),
                        "status", map("clients", clients.size(),
                                "uptime", (int) ((System.currentTimeMillis() - started) / 1000),
                                "encryption", settings.containsKey("password") ? "WPA" : "NONE"),
                        "services", map("samba", flag("samba"), "miniDLNA", flag("miniDLNA"), "concurrent", 0));
            case "getAPIVersions": {
                List<Object> items = new ArrayList<>();
                for (String n : ENDPOINTS) {
                    items.add(map("name", n, "revisionAPI", 2.0, "compatibleRevision", 1.0));
                }
                return map("count", items.size(), "items", items);
            }
            case "smsCapabilities":
                return map("ThumbnailsCapabilities", photoExtensions());
            case "registerClient":
                synchronized (clients) {
                    clients.add(p.getOrDefault("name", ""));
                }
                return map();
            case "folderbrowse": case "folderbrowseold": case "folder_view": case "folderViewSpecific":
            case "folderViewSpecificAll": case "folderViewAllFiles":
                return folder(p);
            case "getList": case "search": case "getRecentItems":
                return list(files(typeOf(p.get("type"))), p, name.equals("getRecentItems"));
            case "advancedSearch":
                return advancedSearch(p);
            case "getVideo":
                return list(files("VIDEO"), p, false);
            case "getPhoto":
                return list(files("PHOTO"), p, false);
            case "getSong":
                return songs(p);
            case "getDoc":
                return list(files("DOC"), p, false);
            case "getCategoryCount":
                return map("video", files("VIDEO").size(), "photo", files("PHOTO").size(),
                        "music", files("MUSIC").size(), "document", files("DOC").size(),
                        "recent", Math.min(files(null).size(), Integer.parseInt(p.getOrDefault("count", "20"))),
                        "moment", files("PHOTO").size() + files("VIDEO").size());
            case "getVideoAlbums": case "getVideoAlbumDetails": case "getVideoGenreList": case "getVideoGenreDetail":
            case "getVideoYearList": case "getVideoYearDetail": case "getAlbum": case "getAlbumDetail":
            case "getArtist": case "getArtistDetail": case "getGenre": case "getGenreDetail":
            case "getPlaylist": case "getPlaylistSongsDetails": case "createPlaylist": case "getPhotoAlbums":
            case "getPhotoAlbumDetails": case "getPhotoDatesQuery": case "getPhotoDatesDetails":
            case "getPhotoPlaylist": case "getPhotoPlaylistPhotosDetails": case "createPhotoPlaylist":
            case "getDocAlbums": case "getDocAlbumDetails": case "getFilterCategories":
            case "getFilterCategoryItems": case "getFilteredItems": case "getMomentsSummary":
            case "getMomentsSummaryDetails": case "getMomentDetails": case "getMomentsChecksum":
            case "updatePlaylist": case "updatePhotoPlaylist":
                return library(name, p);
            case "getStorageStatus":
                return map("status", root.canWrite() ? 1 : 0, "services",
                        map("samba", flag("samba"), "miniDLNA", flag("miniDLNA"), "concurrent", 0));
            case "views": {
                File viewed = resolve(p.get("url"));
                if (viewed == null || !viewed.isFile()) {
                    return new Failure(50, "no such file " + p.get("url"));
                }
                views.merge(urlOf(viewed), 1, Integer::sum);
                return map("url", urlOf(viewed), "views", views.get(urlOf(viewed)));
            }
            case "scannerStatus":
                return map("count", files(null).size(), "stage", 4, "progress", 100, "stageDesc", "done", "UIStage", 4);
            case "getHDDStat": {
                // The partitions are the folders under the data root (as the app lists them there).
                List<Object> info = new ArrayList<>();
                File[] tops = root.listFiles(File::isDirectory);
                Arrays.sort(tops == null ? new File[0] : tops);
                for (File top : tops == null ? new File[0] : tops) {
                    List<File> in = new ArrayList<>();
                    collect(top, null, in);
                    long used = in.stream().mapToLong(File::length).sum();
                    long free = root.getUsableSpace();
                    info.add(map("partition", top.getName(), "total", used + free, "used", used, "free", free));
                }
                return map("count", info.size(), "info", info);
            }
            case "createFolder":
                return createFolder(p);
            case "renameFileOrFolder":
                return rename(p);
            case "fileOperation":
                return fileOperation(p);
            case "deletePlaylist": case "deletePhotoPlaylist":
                return deletePlaylists(p);
            case "deleteAlbum":
                return deleteAlbum(p);
            case "getOperationStatus": {
                int[] op = operations.get(Integer.parseInt(p.getOrDefault("optID", "-1")));
                if (op == null) {
                    return new Failure(905, "no operation " + p.get("optID"));
                }
                return map("operationStatus", 1, "progress", map("totalItems", op[0], "completed", op[1], "failed", op[2]));
            }
            case "getCloudsStatus": {
                // The drive's cloud services (0 Dropbox, 1 Google Drive) and whether each is linked.
                List<Object> services = new ArrayList<>();
                for (int id = 0; id <= 1; id++) {
                    services.add(map("serviceID", id, "isLinked", Integer.parseInt(settings.getOrDefault("cloudLink" + id, "0")),
                            "email", settings.getOrDefault("cloudEmail" + id, "")));
                }
                return map("count", services.size(), "services", services);
            }
            case "authorizeCloudService":
                // The drive would check the token with the cloud, which is not reachable from here.
                return new Failure(500, "cloud service not reachable");
            case "setServiceLink": {
                String id = p.get("serviceID");
                if (!"0".equals(id) && !"1".equals(id)) {
                    return new Failure(148, "no cloud service " + id);
                }
                // Linking needs the cloud's sign-in, which is not reachable from here; unlinking works.
                if (!"0".equals(p.get("link"))) {
                    return new Failure(500, "cloud service not reachable");
                }
                settings.remove("cloudEmail" + id);
                return set("cloudLink" + id, "0");
            }
            case "getCloudService": {
                // The drive's one cloud (the first linked, else Dropbox).
                String id = "1".equals(settings.get("cloudLink1")) && !"1".equals(settings.get("cloudLink0")) ? "1" : "0";
                return map("serviceID", Integer.parseInt(id), "isLinked", Integer.parseInt(settings.getOrDefault("cloudLink" + id, "0")),
                        "email", settings.getOrDefault("cloudEmail" + id, ""));
            }
            case "getDropboxAuthUrl":
                // The cloud's sign-in page is not reachable from here.
                return new Failure(611, "could not connect to the internet");
            case "getDropboxFolders": case "getDropboxSyncFolders": {
                // A linked Dropbox is synced into the drive's "Dropbox" folder; its folders are the cloud's folders.
                if (!"1".equals(settings.get("cloudLink0"))) {
                    return new Failure(602, "no Dropbox account linked");
                }
                if (name.equals("getDropboxSyncFolders") && !settings.containsKey("cloudSync0")) {
                    return new Failure(608, "no selection made yet");
                }
                File dir = new File(root, "Dropbox/" + p.getOrDefault("parent", "/"));
                List<Object> items = new ArrayList<>();
                File[] children = dir.listFiles(File::isDirectory);
                for (File f : children == null ? new File[0] : children) {
                    String url = "/" + f.getName();
                    if (name.equals("getDropboxFolders") || Arrays.asList(settings.get("cloudSync0").split(",")).contains(url)) {
                        items.add(map("name", f.getName(), "url", url));
                    }
                }
                return map("count", items.size(), "items", items);
            }
            case "setDropboxSyncFolder": {
                // The Dropbox folders the drive keeps in sync: {"data":{"count":n,"folders":[url,...]}}.
                Object folders = ((Map<?, ?>) ((Map<?, ?>) Json.parse(p.getOrDefault("folders", "{}"))).get("data")).get("folders");
                List<String> urls = new ArrayList<>();
                for (Object url : (List<?>) folders) {
                    urls.add(String.valueOf(url));
                }
                settings.put("cloudSync0", String.join(",", urls));
                return map();
            }
            case "setAutoUpload":
                // The older drives' one cloud: 0 unlinks it; linking needs the cloud's sign-in, not reachable here.
                if (!"0".equals(p.get("status"))) {
                    return new Failure(611, "could not connect to the internet");
                }
                settings.remove("cloudEmail0");
                settings.remove("cloudEmail1");
                settings.put("cloudLink1", "0");
                return set("cloudLink0", "0");
            case "getConnectedClients": {
                List<Object> items = new ArrayList<>();
                for (String ip : traffic.keySet()) {
                    items.add(map("ip_address", ip, "name", ip));
                }
                return map("count", items.size(), "items", items);
            }
            case "getDataRates": {
                List<Object> items = new ArrayList<>();
                traffic.forEach((ip, bytes) -> items.add(map("ip_address", ip, "traffic", bytes)));
                // and the drive's total, over every address
                items.add(map("ip_address", "0.0.0.0/0", "traffic", traffic.values().stream().mapToLong(Long::longValue).sum()));
                return map("count", items.size(), "items", items);
            }
            case "batteryStatus":
                // Runs on mains power here: charged full.
                return map("charging", 0, "chargedPercentage", 100, "fullCharged", 1);
            case "getLogs":
                // The drive's log archive is ready at once.
                return map("url", LOG_URL, "fileSize", LOG.length());
            case "getTelemetry":
                return map("telemetry", Integer.parseInt(settings.getOrDefault("telemetry", "0")));
            case "setTelemetry":
                return set("telemetry", p.get("setTelemetry"));
            case "setSambaStatus":
                return set("samba", p.get("status"));
            case "setMiniDlnaStatus":
                return set("miniDLNA", p.get("status"));
            case "setEconoMode":
                return set("econoMode", p.get("status"));
            case "changeSSID":
                // The drive's name is the name of its own Wi-Fi, which getSSID reports.
                if (p.getOrDefault("ssid", "").trim().isEmpty()) {
                    return new Failure(148, "ssid must not be empty");
                }
                settings.put("ssid", p.get("ssid").trim());
                return map();
            case "disableSatelliteEncryption":
                // Protection goes off only with the drive's own password.
                if (settings.containsKey("password") && !settings.get("password").equals(p.get("password"))) {
                    return new Failure(148, "Disable satellite encryption failed: Invalid password.");
                }
                settings.remove("password");
                return map();
            case "changepwd":
                // Turns protection on with this password, or changes the password it has.
                if (p.getOrDefault("password", "").isEmpty()) {
                    return new Failure(148, "password must not be empty");
                }
                settings.put("password", p.get("password"));
                return map();
            case "networkSecurityStatus":
                return map("security-enabled", flag("networkSecurity"));
            case "changeNetworkSecurity":
                return set("networkSecurity", p.get("security"));
            case "getChannel":
                return map("channel", Integer.parseInt(settings.getOrDefault("channel", "6")),
                        "configuredChannel", settings.getOrDefault("configuredChannel", "auto"));
            case "setChannel": {
                String channel = p.getOrDefault("channel", "");
                if (!channel.matches("auto|[1-9][0-9]{0,2}")) {
                    return new Failure(148, "channel must be auto or a channel number");
                }
                settings.put("configuredChannel", channel);
                settings.put("channel", channel.equals("auto") ? "6" : channel);
                return map();
            }
            case "getSSID": case "get-scanned-networks": case "join-network": case "forget-network":
            case "get-password": case "switch-to-ap": case "getConnectedNetwork": case "isAP":
                return wifi(name, p);
            case "reboot": case "shutdown":
                // No machine to power off here: the request is logged, counted and answered.
                log(name + " requested");
                adminRequests.add(name);
                return map();
            case "restoreFactory":
                // Factory settings: the drive's settings and its known clients are dropped; files stay.
                log("restoreFactory requested");
                adminRequests.add(name);
                settings.clear();
                synchronized (clients) {
                    clients.clear();
                }
                return map();
            case "rebuildDatabase":
                // The media database is the folder itself: a rebuild recounts it.
                adminRequests.add(name);
                views.clear();
                return map("count", files(null).size());
            default:
                return null;
        }
    }

    /** The endpoints answered above, reported by getAPIVersions. */
    static final List<String> ENDPOINTS = List.of("serviceStatus", "getAPIVersions", "smsCapabilities",
            "getCloudsStatus", "setServiceLink", "authorizeCloudService", "getCloudService", "getDropboxAuthUrl", "getDropboxFolders",
            "getDropboxSyncFolders", "setDropboxSyncFolder", "setAutoUpload", "getConnectedClients", "getDataRates", "batteryStatus", "getLogs", "reboot", "shutdown", "restoreFactory", "rebuildDatabase",
            "registerClient", "folderbrowse", "folderbrowseold", "folder_view", "folderViewSpecific",
            "folderViewSpecificAll", "folderViewAllFiles", "getList", "search", "advancedSearch", "getRecentItems",
            "getVideo", "getPhoto", "getSong", "getDoc", "getCategoryCount", "getVideoAlbums", "getVideoGenreList",
            "getGenre", "getPlaylist", "getPhotoAlbums", "getPhotoPlaylist", "getDocAlbums", "getFilterCategories",
            "getVideoAlbumDetails", "getVideoGenreDetail", "getVideoYearList", "getVideoYearDetail", "getAlbum",
            "getAlbumDetail", "getArtist", "getArtistDetail", "getGenreDetail", "getPlaylistSongsDetails",
            "createPlaylist", "getPhotoAlbumDetails", "getPhotoDatesQuery", "getPhotoDatesDetails",
            "getPhotoPlaylistPhotosDetails", "createPhotoPlaylist", "getDocAlbumDetails", "getFilterCategoryItems",
            "getFilteredItems", "getMomentsSummary", "getMomentsSummaryDetails", "getMomentDetails",
            "getMomentsChecksum", "updatePlaylist", "updatePhotoPlaylist", "deletePlaylist", "deletePhotoPlaylist", "deleteAlbum",
            "getStorageStatus", "views", "scannerStatus", "getHDDStat", "createFolder", "renameFileOrFolder",
            "fileOperation",
            "getOperationStatus", "getTelemetry", "setTelemetry", "setSambaStatus", "setMiniDlnaStatus",
            "setEconoMode", "changeSSID", "disableSatelliteEncryption", "changepwd", "networkSecurityStatus", "changeNetworkSecurity", "getChannel", "setChannel", "upload", "getSSID", "get-scanned-networks", "join-network", "forget-network",
            "get-password", "switch-to-ap", "getConnectedNetwork", "isAP");

    // ---------------------------------------------------------------- listings

    private Object folder(Map<String, String> p) throws IOException {
        File dir = resolve(p.getOrDefault("url", "/"));
        if (dir == null || !dir.isDirectory()) {
            return new Failure(905, "no such folder " + p.get("url"));
        }
        File[] children = dir.listFiles();
        List<File> all = new ArrayList<>(children == null ? List.of() : Arrays.asList(children));
        all.sort(order(p));
        all.sort(Comparator.comparing(f -> !f.isDirectory()));
        List<File> page = page(all, p);
        List<Object> folders = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (File f : page) {
            (f.isDirectory() ? folders : others).add(item(f));
        }
        return map("count", all.size(), "items", map("folder", folders, "other", others));
    }

    private Object list(List<File> files, Map<String, String> p, boolean newestFirst) {
        String name = p.get("name");
        String startWith = p.get("startwith");
        List<File> matching = new ArrayList<>();
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if ((name == null || name.isEmpty() || n.contains(name.toLowerCase(Locale.ROOT)))
                    && (startWith == null || startWith.isEmpty() || n.startsWith(startWith.toLowerCase(Locale.ROOT)))) {
                matching.add(f);
            }
        }
        matching.sort(newestFirst ? Comparator.comparingLong(File::lastModified).reversed() : order(p));
        return map("count", matching.size(), "items", items(page(matching, p)));
    }

    /** Every file under root (folders left out), of one type or of all types (null). */
    private List<File> files(String type) {
        List<File> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private void collect(File dir, String type, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, type, out);
            } else if (type == null || type.equals(typeOf(f))) {
                out.add(f);
            }
        }
    }

    private static Comparator<File> order(Map<String, String> p) {
        String by = p.getOrDefault("orderby", "ALPHA");
        Comparator<File> c;
        if (by.equals("DATE")) {
            c = Comparator.comparingLong(File::lastModified);
        } else if (by.equals("SIZE")) {
            c = Comparator.comparingLong(File::length);
        } else {
            c = Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT));
        }
        String dir = p.getOrDefault("order", p.getOrDefault("ordered", "ASC"));
        return dir.equals("DESC") ? c.reversed() : c;
    }

    private static List<File> page(List<File> all, Map<String, String> p) {
        int start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0")));
        int count = Integer.parseInt(p.getOrDefault("count", "0"));
        int end = count <= 0 ? all.size() : Math.min(all.size(), start + count);
        return start >= end ? List.of() : all.subList(start, end);
    }

    private Map<String, Object> item(File f) {
        String url = urlOf(f);
        Map<String, Object> m = map("name", f.getName(), "url", url, "id", url, "title", f.getName(),
                "creationTime", f.lastModified() / 1000, "size", f.isDirectory() ? 0 : f.length());
        if (f.isDirectory()) {
            m.put("isFolder", true);
        } else {
            String type = typeOf(f);
            m.put("type", type);
            m.put("extension", extension(f.getName()));
            long s = seconds(f);
            if (s >= 0 && type.equals("VIDEO")) {
                m.put("duration", s);
            } else if (s >= 0 && type.equals("MUSIC")) {
                m.put("length", s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                        : String.format("%02d:%02d", s / 60, s % 60));
            }
            if (type.equals("PHOTO")) {
                m.put("thumbUrl", url);
                m.put("dateTimeTaken", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT)
                        .format(new Date(f.lastModified())));
            }
        }
        return m;
    }

    /**
     * A media file's length in seconds, read from its own header: an MP3's first frame (its bit
     * rate over the audio bytes) or an MP4/MOV movie header (duration over time scale); -1 for
     * other files (MKV, AVI, ...) and when no header is found.
     */
    static long seconds(File f) {
        String ext = extension(f.getName());
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            if (ext.equals("mp3") && f.length() >= 128) {
                byte[] h = new byte[10];
                raf.readFully(h);
                long at = h[0] == 'I' && h[1] == 'D' && h[2] == '3'
                        ? 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f)) : 0;
                raf.seek(at);
                int b1 = raf.read(), b2 = raf.read(), b3 = raf.read();
                int kbps = new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}[Math.max(b3, 0) >> 4];
                if (b1 != 0xff || (b2 & 0xfe) != 0xfa || kbps == 0) {
                    return -1; // no MPEG-1 Layer III frame where the audio starts
                }
                raf.seek(f.length() - 128);
                long tag = raf.read() == 'T' && raf.read() == 'A' && raf.read() == 'G' ? 128 : 0;
                return (f.length() - at - tag) * 8 / (kbps * 1000L);
            } else if (ext.matches("mp4|m4v|mov|m4a|3gp")) {
                for (long at = 0, end = f.length(); at + 8 <= end; ) {
                    raf.seek(at);
                    long size = raf.readInt() & 0xffffffffL;
                    byte[] type = new byte[4];
                    raf.readFully(type);
                    String box = new String(type, StandardCharsets.ISO_8859_1);
                    if (box.equals("moov")) {
                        end = Math.min(end, at + size);
                        at += 8;
                    } else if (box.equals("mvhd")) {
                        int version = raf.read();
                        raf.skipBytes(version == 1 ? 19 : 11);
                        long scale = raf.readInt() & 0xffffffffL;
                        long duration = version == 1 ? raf.readLong() : raf.readInt() & 0xffffffffL;
                        return scale == 0 ? -1 : duration / scale;
                    } else if (size < 8) {
                        return -1;
                    } else {
                        at += size;
                    }
                }
            }
        } catch (IOException e) {
            log("no length in " + f + ": " + e);
        }
        return -1;
    }

    static String typeOf(File f) {
        return TYPES.getOrDefault(extension(f.getName()), "Uncategorised");
    }

    /** The file type of a ContentType name (VIDEO_ITEM, PHOTO_TYPES_META, ...) or media type code (1-4), null for all types. */
    static String typeOf(String contentType) {
        if (contentType == null) {
            return null;
        } else if (contentType.matches("[1-4]")) {
            return new String[] {"VIDEO", "MUSIC", "PHOTO", "DOC"}[contentType.charAt(0) - '1'];
        }
        for (String t : new String[] {"VIDEO", "PHOTO", "MUSIC"}) {
            if (contentType.startsWith(t)) {
                return t;
            }
        }
        return contentType.startsWith("DOC") ? "DOC" : null;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static List<String> photoExtensions() {
        List<String> out = new ArrayList<>();
        TYPES.forEach((ext, type) -> {
            if (type.equals("PHOTO")) {
                out.add(ext);
            }
        });
        return out;
    }

    // ---------------------------------------------------------------- changes

    private Object createFolder(Map<String, String> p) throws IOException {
        List<Object> failed = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(p.getOrDefault("folders", "[]"))) {
            String folder = String.valueOf(o);
            File f = resolve(folder.startsWith("/") ? folder : p.getOrDefault("url", "") + "/" + folder);
            if (f == null || f.exists() || !f.mkdirs()) {
                failed.add(map("name", folder, "failCode", f != null && f.exists() ? 1 : 0));
            }
        }
        return map("failed", failed.size(), "failedFolders", failed);
    }

    private Object rename(Map<String, String> p) throws IOException {
        File from = resolve(p.getOrDefault("url", ""));
        String newName = p.getOrDefault("newName", "");
        if (from == null || !from.exists() || from.equals(root) || newName.isEmpty() || newName.contains("/")) {
            return new Failure(905, "cannot rename " + p.get("url"));
        }
        File to = new File(from.getParentFile(), newName);
        if (to.exists()) {
            return new Failure(907, newName + " exists");
        }
        Files.move(from.toPath(), to.toPath());
        return operation(1, 1, 0);
    }

    private Object fileOperation(Map<String, String> p) throws IOException {
        String op = p.getOrDefault("operation", "");
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) Json.parse(p.getOrDefault("url", "{}"))).get("data");
        List<Object> urls = new ArrayList<>();
        if (data != null) {
            for (String key : new String[] {"files", "folders"}) {
                if (data.get(key) instanceof List) {
                    urls.addAll((List<?>) data.get(key));
                }
            }
        }
        File dest = op.equals("DELETE") ? null : resolve(p.getOrDefault("destinationUrl", ""));
        if (!op.equals("DELETE") && !op.equals("COPY") && !op.equals("MOVE")) {
            return new Failure(904, "unknown operation " + op);
        }
        if (dest != null && !dest.isDirectory() || dest == null && !op.equals("DELETE")) {
            return new Failure(905, "no such folder " + p.get("destinationUrl"));
        }
        boolean overwrite = "true".equals(p.get("forceOverwrite")) || "1".equals(p.get("forceOverwrite"));
        int done = 0;
        for (Object u : urls) {
            File f = resolve(String.valueOf(u));
            if (f == null || !f.exists() || f.equals(root)) {
                continue;
            }
            if (op.equals("DELETE")) {
                done += delete(f) ? 1 : 0;
            } else {
                File target = new File(dest, f.getName());
                if (target.exists() && !overwrite || target.getPath().startsWith(f.getPath() + File.separator)) {
                    continue;
                }
                copy(f, target);
                if (op.equals("MOVE")) {
                    delete(f);
                }
                done++;
            }
        }
        return operation(urls.size(), done, urls.size() - done);
    }

    /**
     * deletePlaylist / deletePhotoPlaylist: one playlist by url (GET; answers an operation id) or
     * several as playlist={"data":{"playlists":[url..]}} (POST; answers total and failed).
     */
    private Object deletePlaylists(Map<String, String> p) throws IOException {
        List<Object> urls = new ArrayList<>();
        if (p.containsKey("playlist")) {
            Object parsed = Json.parse(p.get("playlist"));
            Object data = parsed instanceof Map ? ((Map<?, ?>) parsed).get("data") : null;
            for (Object v : data instanceof Map ? ((Map<?, ?>) data).values() : List.of()) {
                if (v instanceof List) {
                    urls.addAll((List<?>) v);
                }
            }
        } else if (p.containsKey("url")) {
            urls.add(p.get("url"));
        }
        List<Object> failed = new ArrayList<>();
        for (Object u : urls) {
            File f = resolve(String.valueOf(u));
            if (f == null || !f.isFile() || !f.getParentFile().equals(playlistDir()) || !f.delete()) {
                failed.add(u);
            }
        }
        if (p.containsKey("playlist")) {
            return map("total", urls.size(), "failed", failed.size(), "failedItems", failed);
        }
        return operation(urls.size(), urls.size() - failed.size(), failed.size());
    }

    /** deleteAlbum: type (MUSIC, PHOTO, VIDEO, DOC), albumToDelete {"data":{"count":n,"albums":[names]}}; the albums' files go. */
    private Object deleteAlbum(Map<String, String> p) {
        Object data = ((Map<?, ?>) Json.parse(p.getOrDefault("albumToDelete", "{}"))).get("data");
        Object albums = data instanceof Map ? ((Map<?, ?>) data).get("albums") : null;
        List<?> names = albums instanceof List ? (List<?>) albums : List.of();
        Map<String, List<File>> groups = groups(p.getOrDefault("type", ""), "album");
        int done = 0;
        for (Object name : names) {
            boolean deleted = groups.containsKey(String.valueOf(name));
            for (File f : member(groups, String.valueOf(name))) {
                deleted &= f.delete();
            }
            done += deleted ? 1 : 0;
        }
        return operation(names.size(), done, names.size() - done);
    }

    private Object operation(int total, int completed, int failed) {
        int id = operationIds.incrementAndGet();
        operations.put(id, new int[] {total, completed, failed});
        return map("optID", id);
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File c : from.listFiles()) {
                copy(c, new File(to, c.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---------------------------------------------------------------- Wi-Fi of the drive

    /**
     * The drive's own access point and the network it joins. The networks in range are the SSIDs
     * listed in the system property nas.networks (comma-separated), and the hidden ones in
     * nas.hiddenNetworks: a scan lists a hidden network only once saved, or when asked for by its
     * SSID. Joining one keeps it as the joined network and among the saved ("trusted") ones, with
     * the password and security it was joined with (a scan reports that security, else an open
     * network), until forget-network; switch-to-ap only leaves it.
     */
    private Object wifi(String name, Map<String, String> p) {
        String joined = settings.get("network");
        List<String> saved = new ArrayList<>(Arrays.asList(settings.getOrDefault("saved", "").split(",")));
        saved.remove("");
        switch (name) {
            case "getSSID":
                return map("ssid", settings.getOrDefault("ssid", "Drive"));
            case "get-scanned-networks": {
                List<Object> networks = new ArrayList<>();
                List<String> hidden = networks("nas.hiddenNetworks");
                String asked = p.get("ssid");
                for (String ssid : inRange()) {
                    if (asked == null ? !hidden.contains(ssid) || saved.contains(ssid) : ssid.equals(asked)) {
                        networks.add(map("ssid", ssid, "rssi", -50, "encryption", 1 + Math.max(0, SECURITY.indexOf(settings.get("encryption." + ssid))),
                                "mode", "infrastructure", "trusted", saved.contains(ssid) ? 1 : 0, "hidden", hidden.contains(ssid) ? 1 : 0));
                    }
                }
                if (networks.isEmpty() && asked != null) {
                    return new Failure(101, "no network in range: " + asked);
                }
                return map("count", networks.size(), "networks", networks);
            }
            case "get-password":
                if (!saved.contains(p.get("ssid"))) {
                    return new Failure(103, "network not saved: " + p.get("ssid"));
                }
                return map("password", settings.getOrDefault("password." + p.get("ssid"), ""));
            case "join-network": {
                String ssid = p.get("ssid");
                if (ssid == null || !inRange().contains(ssid)) {
                    return new Failure(1504, "network not in range: " + ssid);
                }
                settings.put("network", ssid);
                settings.put("password." + ssid, p.getOrDefault("password", ""));
                settings.put("encryption." + ssid, p.getOrDefault("encryption", "OPEN"));
                if (!saved.contains(ssid)) {
                    saved.add(ssid);
                }
                settings.put("saved", String.join(",", saved));
                return map();
            }
            case "forget-network": {
                String ssid = p.get("ssid");
                if (!saved.remove(ssid)) {
                    return new Failure(1505, "network not saved: " + ssid);
                }
                settings.put("saved", String.join(",", saved));
                settings.remove("password." + ssid);
                settings.remove("encryption." + ssid);
                if (ssid.equals(joined)) {
                    settings.remove("network");
                }
                return map();
            }
            case "switch-to-ap":
                settings.remove("network");
                return map();
            case "getConnectedNetwork":
                return joined == null ? map() : map("network", joined);
            default: // isAP: the access point alone (1) or shared with a joined network (0)
                return map("ap-mode", joined == null ? 1 : 0, "ap-state", map("transition", 0, "lastResultCode", 0));
        }
    }

    /** The security types a join names, in the order of the codes a scan reports (1 = open). */
    private static final List<String> SECURITY = Arrays.asList("OPEN", "WEP", "WPA", "WPA2");

    private static List<String> inRange() {
        List<String> ssids = networks("nas.networks");
        ssids.addAll(networks("nas.hiddenNetworks"));
        return ssids;
    }

    private static List<String> networks(String property) {
        List<String> ssids = new ArrayList<>();
        for (String ssid : System.getProperty(property, "").split(",")) {
            if (!ssid.trim().isEmpty()) {
                ssids.add(ssid.trim());
            }
        }
        return ssids;
    }

    private Object set(String key, String value) {
        if (value == null || !(value.equals("0") || value.equals("1"))) {
            return new Failure(148, "status must be 0 or 1");
        }
        settings.put(key, value);
        return map();
    }

    private int flag(String key) {
        return Integer.parseInt(settings.getOrDefault(key, "1"));
    }

    /**
     * upload.psp: a multipart body with the fields (url = destination folder, force_flag) and a
     * "file" part. The reply's JSON object is its last line, and the connection is closed.
     */
    private void upload(HttpExchange ex, Map<String, String> query) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int first = text.indexOf("\r\n");
        if (first < 0) {
            reply(ex, 200, error(76, "empty upload"));
            return;
        }
        String delimiter = text.substring(0, first);
        Map<String, String> fields = new LinkedHashMap<>(query);
        String fileName = null;
        int fileStart = -1;
        int pos = 0;
        while ((pos = text.indexOf(delimiter, pos)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", pos);
            if (headersEnd < 0) {
                break;
            }
            String headers = text.substring(pos, headersEnd);
            String name = between(headers, "name=\"", "\"");
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            // the app also sends a plain "file" field (the name); the file part is the one with a filename
            if ("file".equals(name) && headers.contains("filename=\"")) {
                fileName = between(headers, "filename=\"", "\"");
                fileStart = headersEnd + 4;
                // a cancelled upload sends no tail: the file runs to the end of the body
                int end = next < 0 ? body.length : next;
                fields.put("\u0000end", String.valueOf(end));
                break;
            }
            fields.put(name, next < 0 ? "" : text.substring(headersEnd + 4, next));
            pos = next < 0 ? text.length() : next + 2;
        }
        File dir = resolve(fields.getOrDefault("url", "/"));
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (fileName == null || dir == null || !dir.isDirectory() || fileName.contains("/")) {
            reply(ex, 200, error(76, "bad upload"));
            return;
        }
        File target = new File(dir, fileName);
        String force = fields.get("force_flag");
        if (target.exists() && !"1".equals(force) && !"true".equals(force)) {
            reply(ex, 200, error(75, fileName + " exists"));
            return;
        }
        int end = Integer.parseInt(fields.get("\u0000end"));
        try (OutputStream out = Files.newOutputStream(target.toPath())) {
            out.write(body, fileStart, end - fileStart);
        }
        reply(ex, 200, map("stat", "ok", "data", map("url", urlOf(target), "size", target.length())));
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) {
            return null;
        }
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File f = resolve(path);
        if (f == null || !f.isFile()) {
            log("no file " + path);
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            if (!r[0].isEmpty()) {
                from = Long.parseLong(r[0].trim());
                if (r.length > 1 && !r[1].trim().isEmpty()) {
                    to = Math.min(to, Long.parseLong(r[1].trim()));
                }
            } else if (r.length > 1) {
                from = Math.max(0, length - Long.parseLong(r[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** The file of a drive url ("/" + path under root), or null if it leaves root. */
    private File resolve(String url) throws IOException {
        if (url != null && url.matches("(?i)https?://.*")) {
            url = url.replaceFirst("(?i)https?://[^/]*", "");
        }
        if (url != null && url.contains("%")) {
            url = decode(url);
        }
        if (url != null && (url.equals(DATA_ROOT) || url.startsWith(DATA_ROOT + "/"))) {
            url = url.substring(DATA_ROOT.length());
        }
        String rel = url == null ? "" : url.replaceFirst("^/+", "");
        File f = new File(root, rel).getCanonicalFile();
        return f.equals(root) || f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    /** The url of a file: "/" + its path under root, each name percent-encoded. */
    private String urlOf(File f) {
        StringBuilder url = new StringBuilder();
        for (java.nio.file.Path name : root.toPath().relativize(f.toPath())) {
            url.append('/').append(URLEncoder.encode(name.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return url.length() == 0 ? "/" : url.toString();
    }

    // ---------------------------------------------------------------- library categories
    // Tags come from the files themselves: an MP3's ID3v1 tag gives title, artist, album, year and
    // genre; otherwise a file's folder is its album, the folder above it its genre (videos) or
    // artist (music), and its date (last modified) gives the year and the date taken. Playlists are
    // files under Playlists/: <name>.m3u (songs) and <name>.ppls (photos), one file url per line.

    private static final String[] ID3_GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco",
            "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
            "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks",
            "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance",
            "Classical", "Instrumental", "Acid", "House"};

    /** The tag of a file: title, album, artist, genre, year, date (yyyy-MM-dd). */
    private Map<String, String> tags(File f) {
        Map<String, String> t = new LinkedHashMap<>();
        File parent = f.getParentFile();
        File grand = parent == null || parent.equals(root) ? null : parent.getParentFile();
        t.put("title", f.getName());
        t.put("album", parent == null || parent.equals(root) ? "#Unknown" : parent.getName());
        t.put("group", grand == null || grand.equals(root) ? "#Unknown" : grand.getName());
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(f.lastModified()));
        t.put("date", date);
        t.put("year", date.substring(0, 4));
        t.put("genre", "#Unknown");
        if (extension(f.getName()).equals("mp3") && f.length() >= 128) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                byte[] tag = new byte[128];
                raf.seek(f.length() - 128);
                raf.readFully(tag);
                if (new String(tag, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
                    putTag(t, "title", tag, 3, 30);
                    putTag(t, "group", tag, 33, 30);
                    putTag(t, "album", tag, 63, 30);
                    putTag(t, "year", tag, 93, 4);
                    int g = tag[127] & 0xff;
                    if (g < ID3_GENRES.length) {
                        t.put("genre", ID3_GENRES[g]);
                    }
                }
            } catch (IOException e) {
                log("no tag in " + f + ": " + e);
            }
        }
        t.put(typeOf(f).equals("MUSIC") ? "artist" : "videoGenre", t.get("group"));
        return t;
    }

    private static void putTag(Map<String, String> t, String key, byte[] tag, int from, int len) {
        String v = new String(tag, from, len, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
        if (!v.isEmpty()) {
            t.put(key, v);
        }
    }

    /** Files of one type grouped by one tag, in tag order. */
    private Map<String, List<File>> groups(String type, String tag) {
        Map<String, List<File>> g = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (File f : files(type)) {
            g.computeIfAbsent(tags(f).get(tag), k -> new ArrayList<>()).add(f);
        }
        return g;
    }

    /** One page of groups, each as a map made by the given function. */
    private Object groupList(Map<String, List<File>> groups, Map<String, String> p,
                             java.util.function.BiFunction<String, List<File>, Map<String, Object>> row) {
        List<String> keys = new ArrayList<>(groups.keySet());
        String name = p.get("name");
        if (name != null && !name.isEmpty()) {
            keys.removeIf(k -> !k.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)));
        }
        if ("DESC".equals(p.getOrDefault("order", "ASC"))) {
            java.util.Collections.reverse(keys);
        }
        List<Object> items = new ArrayList<>();
        for (String k : pageOf(keys, p)) {
            items.add(row.apply(k, groups.get(k)));
        }
        return map("count", keys.size(), "items", items);
    }

    private static <T> List<T> pageOf(List<T> all, Map<String, String> p) {
        int start = Math.max(0, Integer.parseInt(p.getOrDefault("start", p.getOrDefault("offset", "0"))));
        int count = Integer.parseInt(p.getOrDefault("count", "0"));
        int end = count <= 0 ? all.size() : Math.min(all.size(), start + count);
        return start >= end ? List.of() : all.subList(start, end);
    }

    private String thumb(List<File> files) {
        return files.isEmpty() ? "" : urlOf(files.get(0));
    }

    private Object library(String name, Map<String, String> p) throws IOException {
        switch (name) {
            case "getVideoAlbums":
                return groupList(groups("VIDEO", "album"), p, (k, fs) -> map("album", k, "url", k,
                        "noOfVideos", fs.size(), "thumbUrl", thumb(fs)));
            case "getVideoAlbumDetails":
                return list(member(groups("VIDEO", "album"), p.get("albumName")), p, false);
            case "getVideoGenreList":
                return groupList(groups("VIDEO", "videoGenre"), p, (k, fs) -> map("genre", k, "url", k,
                        "noOfVideos", fs.size(), "thumbUrl", thumb(fs)));
            case "getVideoGenreDetail":
                return list(member(groups("VIDEO", "videoGenre"), p.get("genre")), p, false);
            case "getVideoYearList":
                return groupList(groups("VIDEO", "year"), p, (k, fs) -> map("year", k, "url", k,
                        "noOfVideos", fs.size(), "thumbUrl", thumb(fs)));
            case "getVideoYearDetail":
                return list(member(groups("VIDEO", "year"), p.getOrDefault("year", p.get("name"))), p, false);
            case "getAlbum":
                return groupList(groups("MUSIC", "album"), p, (k, fs) -> map("title", k, "url", k,
                        "year", tags(fs.get(0)).get("year"), "artist", tags(fs.get(0)).get("artist"),
                        "noOfSongs", fs.size(), "thumbUrl", "", "song_list", items(fs)));
            case "getAlbumDetail":
                return list(member(groups("MUSIC", "album"), p.getOrDefault("name", p.get("albumName"))), p, false);
            case "getArtist":
                return groupList(groups("MUSIC", "artist"), p, (k, fs) -> map("artist", k, "url", k,
                        "noOfAlbum", albums(fs).size(), "noOfSongs", fs.size(), "thumbUrl", ""));
            case "getArtistDetail":
                return albumList(member(groups("MUSIC", "artist"), p.get("name")), p);
            case "getGenre":
                return groupList(groups("MUSIC", "genre"), p, (k, fs) -> map("genre", k, "url", k,
                        "noOfAlbum", albums(fs).size(), "noOfSongs", fs.size(), "thumbUrl", ""));
            case "getGenreDetail":
                return albumList(member(groups("MUSIC", "genre"), p.get("name")), p);
            case "getPhotoAlbums":
                return groupList(groups("PHOTO", "album"), p, (k, fs) -> map("name", k, "url", k,
                        "noOfPhotos", fs.size(), "thumbUrl", thumb(fs)));
            case "getPhotoAlbumDetails":
                return list(member(groups("PHOTO", "album"), p.get("albumName")), p, false);
            case "getPhotoDatesQuery":
                return groupList(groups("PHOTO", "date"), p, (k, fs) -> map("dateTaken", k, "url", k,
                        "noOfPhotos", fs.size(), "thumbUrl", thumb(fs)));
            case "getPhotoDatesDetails":
                return list(member(groups("PHOTO", "date"), p.get("date")), p, false);
            case "getDocAlbums":
                return groupList(groups("DOC", "album"), p, (k, fs) -> map("album", k, "url", k,
                        "noOfDocs", fs.size()));
            case "getDocAlbumDetails":
                return list(member(groups("DOC", "album"), p.get("albumName")), p, false);
            case "getPlaylist":
                return playlists("m3u", p);
            case "getPhotoPlaylist":
                return playlists("ppls", p);
            case "getPlaylistSongsDetails": case "getPhotoPlaylistPhotosDetails":
                return list(playlistFiles(p.get("url")), p, false);
            case "createPlaylist":
                return savePlaylist(p, "songs");
            case "createPhotoPlaylist":
                return savePlaylist(p, "Photos");
            case "updatePlaylist":
                return writePlaylist(new File(String.valueOf(p.get("name"))).getName().replaceFirst("(\\.m3u)?$", ".m3u"), (List<?>) Json.parse(p.getOrDefault("songs", "[]")));
            case "updatePhotoPlaylist":
                return writePlaylist(new File(String.valueOf(p.get("name"))).getName().replaceFirst("(\\.ppls)?$", ".ppls"), (List<?>) Json.parse(p.getOrDefault("Photos", "[]")));
            case "getFilterCategories":
                return filterCategories(typeOf(p.getOrDefault("filterType", p.get("type"))), p);
            case "getFilterCategoryItems": {
                Map<String, Object> cat = filterCategory(typeOf(p.get("filterType")), p.get("filterCategory"));
                List<?> all = cat == null ? List.of() : (List<?>) cat.get("items");
                return map("count", all.size(), "items", pageOf(all, p));
            }
            case "getFilteredItems":
                return list(filtered(typeOf(p.getOrDefault("filterType", p.get("type"))), p.getOrDefault("filters", "{}")), p, false);
            case "getMomentsSummary": case "getMomentsSummaryDetails": case "getMomentDetails":
            case "getMomentsChecksum":
                return moments(name, p);
            default:
                return null;
        }
    }

    /**
     * Moments: the photos and videos grouped by day (newest first). A day's check value is a hash of
     * its files, the dates check value a hash of all days, so both change when the folder does.
     */
    private Object moments(String name, Map<String, String> p) {
        Map<String, List<File>> days = new TreeMap<>(java.util.Collections.reverseOrder());
        List<File> media = new ArrayList<>(files("PHOTO"));
        media.addAll(files("VIDEO"));
        media.sort(Comparator.comparingLong(File::lastModified).reversed());
        for (File f : media) {
            days.computeIfAbsent(tags(f).get("date"), k -> new ArrayList<>()).add(f);
        }
        String datesCheck = Integer.toHexString(days.toString().hashCode());
        String newest = p.get("newestDate");
        String oldest = p.get("oldestDate");
        int limit = Integer.parseInt(p.getOrDefault("dayLimit", "0"));
        List<Object> summary = new ArrayList<>();
        List<Object> details = new ArrayList<>();
        for (Map.Entry<String, List<File>> d : days.entrySet()) {
            String day = d.getKey();
            boolean inclusive = !"false".equals(p.getOrDefault("inclusive", "true"));
            if (newest != null && !newest.isEmpty() && (inclusive ? day.compareTo(newest) > 0 : day.compareTo(newest) >= 0)) {
                continue;
            }
            if (oldest != null && !oldest.isEmpty() && day.compareTo(oldest) < 0) {
                continue;
            }
            if (limit > 0 && summary.size() >= limit) {
                break;
            }
            String check = Integer.toHexString(d.getValue().toString().hashCode());
            summary.add(map("date", day, "itemsCount", d.getValue().size(), "momentDetailsCheckValue", check));
            details.add(map("date", day, "momentsTopItemsCheckValue", check, "count", d.getValue().size(),
                    "itemsCount", d.getValue().size(), "momentItems", items(d.getValue())));
        }
        switch (name) {
            case "getMomentsSummary":
                return map("momentsDatesCheckValue", datesCheck, "dateCount", summary.size(), "dateSummary", summary);
            case "getMomentsSummaryDetails":
                return map("momentsDatesCheckValue", datesCheck, "count", details.size(), "items", details);
            case "getMomentDetails": {
                List<File> day = member(days, p.get("date"));
                return map("momentDetailsCheckValue", Integer.toHexString(day.toString().hashCode()),
                        "itemsCount", day.size(), "momentItems", items(pageOf(day, p)));
            }
            default:
                return map("momentsDatesCheckValue", datesCheck, "count", summary.size(), "items", summary);
        }
    }

    private static List<File> member(Map<String, List<File>> groups, String key) {
        List<File> fs = key == null ? null : groups.get(key);
        return fs == null ? List.of() : fs;
    }

    private List<Object> items(List<File> files) {
        List<Object> out = new ArrayList<>();
        for (File f : files) {
            Map<String, Object> m = item(f);
            Map<String, String> t = tags(f);
            m.put("title", t.get("title"));
            m.put("album", t.get("album"));
            m.put("artist", t.get("artist"));
            m.put("genre", t.get("genre"));
            m.put("year", t.get("year"));
            out.add(m);
        }
        return out;
    }

    private Map<String, List<File>> albums(List<File> files) {
        Map<String, List<File>> a = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (File f : files) {
            a.computeIfAbsent(tags(f).get("album"), k -> new ArrayList<>()).add(f);
        }
        return a;
    }

    /** Genre and artist details: their albums, each with its songs. */
    private Object albumList(List<File> files, Map<String, String> p) {
        Map<String, List<File>> a = albums(files);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<File>> e : a.entrySet()) {
            list.add(map("title", e.getKey(), "url", e.getKey(), "year", tags(e.getValue().get(0)).get("year"),
                    "thumbUrl", "", "song_list", items(e.getValue())));
        }
        return map("count", files.size(), "album_list", list, "items", items(pageOf(files, p)));
    }

    private File playlistDir() {
        return new File(root, "Playlists");
    }

    private Object playlists(String ext, Map<String, String> p) throws IOException {
        Map<String, List<File>> lists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        File[] found = playlistDir().listFiles((d, n) -> n.endsWith("." + ext));
        for (File f : found == null ? new File[0] : found) {
            lists.put(f.getName().substring(0, f.getName().length() - ext.length() - 1), playlistFiles(urlOf(f)));
        }
        return groupList(lists, p, (k, fs) -> map("name", k, "url", "/Playlists/" + k + "." + ext,
                "noOfSongs", fs.size(), "noOfPhotos", fs.size(), "totalDuration", fs.stream().mapToLong(NasStandIn::seconds).filter(s -> s > 0).sum(), "isCustom", 1,
                "ownerId", owners.getOrDefault(k + "." + ext, ""), "versionNo", 1, "isShared", 0, "thumbUrl1", thumb(fs),
                "thumbUrl2", fs.size() > 1 ? urlOf(fs.get(1)) : "", "thumbUrl3", fs.size() > 2 ? urlOf(fs.get(2)) : ""));
    }

    private List<File> playlistFiles(String url) throws IOException {
        File list = resolve(url);
        List<File> out = new ArrayList<>();
        if (list != null && list.isFile()) {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                File f = line.isBlank() ? null : resolve(line.trim());
                if (f != null && f.isFile()) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** createPlaylist / createPhotoPlaylist: url=<name>.m3u|.ppls, entries {"data":{"count":n,key:[urls]}}. */
    private Object savePlaylist(Map<String, String> p, String key) throws IOException {
        String name = new File(p.getOrDefault("url", "")).getName();
        if (name.isEmpty() || name.startsWith(".")) {
            return new Failure(905, "no playlist name");
        }
        File list = new File(playlistDir(), name);
        if (list.exists() && !Boolean.parseBoolean(p.getOrDefault("force_flag", "false"))) {
            return new Failure(909, "playlist exists: " + name);
        }
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) Json.parse(p.getOrDefault(key, "{\"data\":{}}"))).get("data");
        owners.put(name, p.getOrDefault("ownerId", ""));
        return writePlaylist(name, data == null || data.get(key) == null ? List.of() : (List<?>) data.get(key));
    }

    /** Writes Playlists/<name>: each entry is a file url, or a file name looked up in the folder. */
    private Object writePlaylist(String name, List<?> entries) throws IOException {
        if (name == null || name.startsWith("null.") || name.startsWith(".")) {
            return new Failure(905, "no playlist name");
        }
        StringBuilder sb = new StringBuilder();
        for (Object e : entries) {
            File f = resolve(String.valueOf(e));
            if (f == null || !f.isFile()) {
                f = null;
                for (File c : files(null)) {
                    if (c.getName().equals(String.valueOf(e))) {
                        f = c;
                        break;
                    }
                }
            }
            if (f != null) {
                sb.append(urlOf(f)).append('\n');
            }
        }
        playlistDir().mkdirs();
        Files.write(new File(playlistDir(), name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return map();
    }

    /** getSong: all songs, or those whose name, title, album or artist contains name=. */
    private Object songs(Map<String, String> p) {
        String name = p.get("name");
        List<File> out = new ArrayList<>();
        for (File f : files("MUSIC")) {
            Map<String, String> t = tags(f);
            if (name == null || name.isEmpty() || (f.getName() + "\n" + t.get("title") + "\n" + t.get("album")
                    + "\n" + t.get("artist")).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                out.add(f);
            }
        }
        out.sort(order(p));
        return map("count", out.size(), "items", items(pageOf(out, p)));
    }

    /** Each search section: its type's code, its own code, the listing it holds and the search type that asks for it alone. */
    private static final String[][] SEARCH_SECTIONS = {
            {"2", "201", "getVideo", "VIDEO_SHOW_ALL"}, {"2", "202", "getVideoAlbums", "VIDEO_ALBUMS_META"},
            {"2", "203", "getVideoGenreList", "VIDEO_GENRES_META"}, {"2", "204", "getVideoYearList", "VIDEO_YEARS_META"},
            {"3", "301", "getPhoto", "PHOTO_SHOW_ALL"}, {"3", "302", "getPhotoAlbums", "PHOTO_ALBUMS_META"},
            {"3", "303", "getPhotoPlaylist", "PHOTO_SLIDESHOW_META"}, {"3", "304", "getPhotoDatesQuery", "PHOTO_DATE_TAKEN_META"},
            {"4", "401", "getSong", "SONGS_SHOW_ALL"}, {"4", "402", "getAlbum", "MUSIC_ALBUMS_META"},
            {"4", "403", "getArtist", "MUSIC_ARTISTS_META"}, {"4", "404", "getGenre", "MUSIC_GENRES_META"},
            {"4", "405", "getPlaylist", "MUSIC_PLAYLIST_META"}, {"5", "501", "getDoc", "DOC_SHOW_ALL"},
            {"5", "502", "getDocAlbums", "DOC_ALBUMS_META"}};

    /**
     * advancedSearch: the listings whose names hold name=, keyed by section code; for a whole type
     * (VIDEO, ..., or Media for all) nested under the type's code, for one section flat.
     */
    private Object advancedSearch(Map<String, String> p) throws IOException {
        String type = p.getOrDefault("type", "Media");
        String meta = Map.of("VIDEO", "2", "PHOTO", "3", "MUSIC", "4", "DOC", "5").get(type);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String[] s : SEARCH_SECTIONS) {
            if (s[3].equals(type)) {
                out.put(s[1], api(s[2], p));
            } else if (type.equals("Media") || s[0].equals(meta)) {
                ((Map<String, Object>) out.computeIfAbsent(s[0], k -> new LinkedHashMap<>())).put(s[1], api(s[2], p));
            }
        }
        return out;
    }

    /** The filter categories of one file type: each tag with the values its files have. */
    private static final String[][] FILTERS = {
            {"VIDEO", "video_year", "Year", "year"}, {"VIDEO", "video_extension", "Extension", "ext"},
            {"MUSIC", "music_artist", "Artist", "artist"}, {"MUSIC", "music_album", "Album", "album"},
            {"MUSIC", "music_genre", "Genre", "genre"}, {"MUSIC", "music_year", "Year", "year"},
            {"PHOTO", "photo_year", "Year", "year"}, {"PHOTO", "photo_extension", "Extension", "ext"},
            {"DOC", "document_extension", "Extension", "ext"}};

    private Object filterCategories(String type, Map<String, String> p) {
        List<Object> cats = new ArrayList<>();
        for (String[] f : FILTERS) {
            if (f[0].equals(type)) {
                cats.add(filterCategory(type, f[2]));
            }
        }
        return map("count", cats.size(), "items", pageOf(cats, p));
    }

    private Map<String, Object> filterCategory(String type, String category) {
        for (String[] f : FILTERS) {
            if (f[0].equals(type) && (f[2].equals(category) || f[1].equals(category))) {
                Set<String> values = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (File file : files(type)) {
                    values.add(tagValue(file, f[3]));
                }
                List<Object> items = new ArrayList<>();
                for (String v : values) {
                    items.add(map("item", v));
                }
                return map("categoryID", f[1], "category", f[2], "items", items);
            }
        }
        return null;
    }

    private String tagValue(File f, String tag) {
        return tag.equals("ext") ? extension(f.getName()) : tags(f).get(tag);
    }

    /** Files of the type whose tags match every category of filters={"<category>":[values]}. */
    private List<File> filtered(String type, String filters) {
        Map<?, ?> wanted = (Map<?, ?>) Json.parse(filters);
        List<File> out = new ArrayList<>();
        for (File file : files(type)) {
            boolean ok = true;
            for (Map.Entry<?, ?> e : wanted.entrySet()) {
                List<?> values = (List<?>) e.getValue();
                String tag = null;
                for (String[] f : FILTERS) {
                    if (f[0].equals(type) && (f[2].equals(e.getKey()) || f[1].equals(e.getKey()))) {
                        tag = f[3];
                    }
                }
                if (tag != null && !values.isEmpty() && !values.contains(tagValue(file, tag))) {
                    ok = false;
                }
            }
            if (ok) {
                out.add(file);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (ex.getRequestMethod().equals("POST") && (type == null || !type.startsWith("multipart/"))) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void reply(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        return map("stat", "failed", "code", code, "message", message);
    }

    private static void log(String message) {
        LOG.append(new Date()).append(' ').append(message).append('\n');
        System.err.println("[nas] " + message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A failed call: stat "failed" with the drive's error code. */
    static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /** Just enough JSON: maps, lists, strings, numbers, booleans, null. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sep);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    sb.append(sep);
                    write(e, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(o);
            }
        }

        static Object parse(String s) {
            int[] pos = {0};
            return value(s, pos);
        }

        private static Object value(String s, int[] pos) {
            skip(s, pos);
            char c = s.charAt(pos[0]);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                pos[0]++;
                skip(s, pos);
                while (s.charAt(pos[0]) != '}') {
                    String k = (String) value(s, pos);
                    skip(s, pos);
                    pos[0]++; // ':'
                    m.put(k, value(s, pos));
                    skip(s, pos);
                    if (s.charAt(pos[0]) == ',') {
                        pos[0]++;
                        skip(s, pos);
                    }
                }
                pos[0]++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                pos[0]++;
                skip(s, pos);
                while (s.charAt(pos[0]) != ']') {
                    l.add(value(s, pos));
                    skip(s, pos);
                    if (s.charAt(pos[0]) == ',') {
                        pos[0]++;
                        skip(s, pos);
                    }
                }
                pos[0]++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                pos[0]++;
                while (s.charAt(pos[0]) != '"') {
                    char ch = s.charAt(pos[0]++);
                    if (ch == '\\') {
                        char esc = s.charAt(pos[0]++);
                        if (esc == 'u') {
                            sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                            pos[0] += 4;
                        } else {
                            sb.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                pos[0]++;
                return sb.toString();
            }
            int start = pos[0];
            while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
                pos[0]++;
            }
            String word = s.substring(start, pos[0]);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            return word.equals("null") ? null : Double.valueOf(word);
        }

        private static void skip(String s, int[] pos) {
            while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
                pos[0]++;
            }
        }
    }
}
