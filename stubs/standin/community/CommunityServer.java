package standin.community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * STAND-IN for the community server (and the billing URL) the community client talks to. It is
 * not the real server: plain HTTP on 127.0.0.1 (JDK com.sun.net.httpserver), in-memory state seeded
 * from community-data.txt beside this file, XML replies in the shape the client maps,
 * a cookie session set at login. What a call sends is what later lists show.
 *
 * Paths: /op/games/{appId}/{call} (the game's calls), the absolute
 * /op/{group}/{call} ones, each optionally below /cmgcenter; /sms (text messages the handset sent:
 * from, text), /img/*.png (its file in img/ beside this one, else a plain picture), /charging (billing:
 * answers unpaid, hRet=1).
 *
 * Alone: java standin.community.CommunityServer [port] (or -Dcommunity.server.port, 0 = any free
 * port; -Dcommunity.server.data = seed file). In-process: CommunityServer.start(0), then point the
 * client at getBaseUrl() with the system property community.server.url.
 */
public final class CommunityServer {

    static final String[] USER_KEYS = {"uid", "ub", "name", "account", "profilePictureUrl", "gameFeint", "achievementNum",
            "medalNum", "highestScore", "online", "dateline", "province", "city", "completeDate", "userTitle", "playGame",
            "level", "currentExp", "levelExp", "friendFlag", "point"};
    static final String[] CATEGORY_KEYS = {"id", "parentId", "key", "name", "description", "iconUrl"};
    static final String[] MODULE_KEYS = {"parent", "moduleId", "key", "name", "imgUrl", "status", "showOrder"};
    static final String[] ACHIEVEMENT_KEYS = {"achievementId", "title", "description", "feint", "friendNum", "userNum",
            "iconUrl", "isSecret", "isUnlocked", "unlockDate"};
    static final String[] SCORE_KEYS = {"score", "rank", "name", "profilePictureUrl", "uid", "completeDate"};
    static final String[] LEADERBOARD_KEYS = {"leaderboardId", "type", "parent", "title", "description", "startTime",
            "endTime", "leafNode"};
    static final String[] CHALLENGE_KEYS = {"challengerId", "experimentNum", "availableTime", "challengerUid",
            "byChallengerUid", "content", "ratio", "honorPoints", "honorUse", "victoryNum", "failureNum", "score",
            "startTime", "endTime", "peopleNum", "participantNum", "challengerType", "leaderboardId"};
    static final String[] CHALLENGE_USER_KEYS = {"uid", "name", "profilePictureUrl", "challengeUid", "challengeScore",
            "challengeRank", "challengeUserScore", "challengeUserName", "challengeUserPictureUrl", "hisScore", "result"};
    static final String[] MESSAGE_KEYS = {"msgid", "msgfromid", "msgfrom", "profilePictureUrl", "content", "status",
            "dateline", "count", "newCount", "type", "subject"};
    static final String[] TOPICAL_KEYS = {"topicalId", "uid", "title", "content", "responseNum", "viewNum", "totalNum",
            "lastDate", "name", "profilePictureUrl", "createDate"};
    static final String[] REPLY_KEYS = {"uid", "name", "profilePictureUrl", "replyTopicalId", "content", "replyDate"};
    static final String[] MOVEMENT_KEYS = {"movementId", "uid", "name", "profilePictureUrl", "message", "productId",
            "create_time", "type", "typeImgUrl"};
    static final String[] GAME_KEYS = {"productId", "productName", "gameName", "fee", "billFlag", "typeName", "serviceId",
            "spName", "gameDesc", "gameImgUrl", "gameBroadImgUrl", "gameDetailsUrl", "userFeint", "achievementNum",
            "highestScore", "gameLevel", "sharingNum", "userNum", "onLineDate", "sharingDate", "sharingCause"};
    static final String[] USER_GAME_KEYS = {"uid", "productId", "productName", "gameImgUrl", "gameFeint", "achievementNum",
            "highestScore", "rank", "achievementDate", "scoreDate", "lastDate"};
    static final String[] CONFIG_KEYS = {"configId", "configName", "description", "configValue"};

    private static final Pattern GAME_PATH = Pattern.compile("^/op/games/([^/]+)/(.*)$");
    private static final Pattern TOKEN_SMS = Pattern.compile("#cmnetToken#([^#]+)#([^#]+)#");

    private HttpServer http;
    private final int port;
    private final String base;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> boundImsi = new HashMap<String, String>();
    private final Map<String, String[]> tokens = new HashMap<String, String[]>();
    private int version = 1;
    private int nextId = 5000;

    private CommunityServer(int port, File data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        load(data);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free one) seeded from the data file. */
    public static CommunityServer start(int port) throws IOException {
        return new CommunityServer(port, dataFile());
    }

    static File dataFile() {
        String path = System.getProperty("community.server.data", "stubs/standin/community/community-data.txt");
        return new File(path);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("community.server.port", "8090"));
        CommunityServer server = start(port);
        System.out.println("Community stand-in server on " + server.getBaseUrl()
                + " (client: -Dcommunity.server.url=" + server.getBaseUrl() + ")");
    }

    public String getBaseUrl() {
        return base;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves again on the same port after stop(), with the state (and sessions) kept. */
    public void restart() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------ data

    private void load(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            Map<String, String> rec = new LinkedHashMap<String, String>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                rec.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).replace("{base}", base));
            }
            if ("version".equals(parts[0])) {
                version = Integer.parseInt(rec.get("value"));
            } else {
                table(parts[0]).add(rec);
            }
        }
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, String>>();
            tables.put(name, t);
        }
        return t;
    }

    private Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(key))) return r;
        }
        return null;
    }

    private List<Map<String, String>> all(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(key))) out.add(r);
        }
        return out;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long lnum(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean friends(String a, String b) {
        for (Map<String, String> f : table("friend")) {
            if ((f.get("a").equals(a) && f.get("b").equals(b)) || (f.get("a").equals(b) && f.get("b").equals(a))) return true;
        }
        return false;
    }

    private List<String> friendIds(String uid) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> f : table("friend")) {
            if (f.get("a").equals(uid)) ids.add(f.get("b"));
            else if (f.get("b").equals(uid)) ids.add(f.get("a"));
        }
        return ids;
    }

    private Map<String, String> game(String productId) {
        Map<String, String> g = find("game", "productId", productId);
        if (g == null) {
            // an app id the seed does not name plays the first game
            g = new LinkedHashMap<String, String>(table("game").get(0));
            g.put("productId", productId);
        }
        return g;
    }

    private Map<String, String> bestScore(String productId, String leaderboardId, String uid) {
        for (Map<String, String> s : table("score")) {
            if (s.get("productId").equals(productId) && s.get("uid").equals(uid)
                    && (leaderboardId == null || s.get("leaderboardId").equals(leaderboardId))) return s;
        }
        return null;
    }

    private long highestScore(String productId, String uid) {
        long best = 0;
        for (Map<String, String> s : table("score")) {
            if (s.get("productId").equals(productId) && s.get("uid").equals(uid)) best = Math.max(best, lnum(s.get("score")));
        }
        return best;
    }

    /** A player of the game: a score or an achievement of it. */
    private boolean plays(String productId, String uid) {
        boolean plays = highestScore(productId, uid) > 0;
        for (Map<String, String> a : all("achievement", "productId", productId)) plays |= unlocked(uid, a.get("achievementId"));
        return plays;
    }

    private boolean unlocked(String uid, String achievementId) {
        for (Map<String, String> ua : all("userAchievement", "uid", uid)) {
            if (ua.get("achievementId").equals(achievementId)) return true;
        }
        return false;
    }

    private String unlockDate(String uid, String achievementId) {
        for (Map<String, String> ua : all("userAchievement", "uid", uid)) {
            if (ua.get("achievementId").equals(achievementId)) return ua.get("unlockDate");
        }
        return null;
    }

    /** The user as the client sees it, with the counts computed from the state. */
    private Map<String, String> userOut(Map<String, String> u, String viewer, String productId) {
        Map<String, String> r = new LinkedHashMap<String, String>(u);
        String uid = u.get("uid");
        int achievements = 0, medals = 0, feint = 0;
        for (Map<String, String> ua : all("userAchievement", "uid", uid)) {
            Map<String, String> a = find("achievement", "achievementId", ua.get("achievementId"));
            if (a == null) continue;
            if ("1".equals(a.get("medal"))) medals++;
            else achievements++;
            feint += num(a.get("feint"));
        }
        r.put("achievementNum", String.valueOf(achievements));
        r.put("medalNum", String.valueOf(medals));
        r.put("gameFeint", String.valueOf(feint));
        r.put("highestScore", String.valueOf(highestScore(productId, uid)));
        r.put("friendFlag", String.valueOf(viewer != null && friends(viewer, uid)));
        r.put("online", String.valueOf(sessions.containsValue(uid)));
        if (!uid.equals(viewer)) r.remove("account");
        return r;
    }

    private List<Map<String, String>> usersOut(List<String> uids, String viewer, String productId) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (String id : uids) {
            Map<String, String> u = find("user", "uid", id);
            if (u != null) out.add(userOut(u, viewer, productId));
        }
        return out;
    }

    private void movement(String uid, String productId, int type, String message) {
        table("movement").add(0, rec("movementId", newId(), "uid", uid, "productId", productId, "type", String.valueOf(type),
                "message", message, "create_time", now()));
    }

    private Map<String, String> movementOut(Map<String, String> m) {
        Map<String, String> r = new LinkedHashMap<String, String>(m);
        Map<String, String> u = find("user", "uid", m.get("uid"));
        if (u != null) {
            r.put("name", u.get("name"));
            r.put("profilePictureUrl", u.get("profilePictureUrl"));
        }
        r.put("typeImgUrl", base + "/img/icon.png");
        return r;
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: its parameters, session user, game and route. */
    private static final class Call {
        Map<String, String> p = new HashMap<String, String>();
        String uid;
        String app;
        String route;
        String setCookie;

        String get(String key) {
            return p.get(key);
        }
    }

    /** A failure the client reads as an exception element. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "text/xml; charset=UTF-8";
        int code = 200;
        Call c = new Call();
        try {
            parse(ex, c);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cmgcenter/")) path = path.substring("/cmgcenter".length());
            synchronized (this) {
                if (path.startsWith("/img/")) {
                    File file = new File("stubs/standin/community/img", new File(path).getName());
                    body = file.isFile() ? Files.readAllBytes(file.toPath()) : png();
                    type = "image/png";
                } else if (path.endsWith("/charging") || path.equals("/charging")) {
                    // No parameter of the request is read here, so every charge gets this same
                    // fixed reply whatever code, number or verification it carries, and whether
                    // the path is /charging or ends in /charging; a real billing service answers
                    // each charge by its own outcome.
                    body = "hRet=1\rstatus=unpaid".getBytes(StandardCharsets.UTF_8); // the billing stand-in always answers unpaid
                    type = "text/plain; charset=UTF-8";
                } else if (path.equals("/sms")) {
                    body = sms(c).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=UTF-8";
                } else if (path.startsWith("/game/") || path.startsWith("/ad/")) {
                    body = "<html><body>Stand-in page</body></html>".getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else {
                    Matcher m = GAME_PATH.matcher(path);
                    if (m.matches()) {
                        c.app = m.group(1);
                        c.route = m.group(2);
                    } else if (path.startsWith("/op/")) {
                        c.route = path.substring(4);
                        c.app = c.get("product_id") != null ? c.get("product_id") : table("game").get(0).get("productId");
                    } else {
                        throw new Refused("unknown path " + path);
                    }
                    body = route(c).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Refused r) {
            body = new Xml().open("exception").field("class", "ServerException").field("message", r.getMessage())
                    .close("exception").toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = new Xml().open("exception").field("class", e.getClass().getSimpleName()).field("message", String.valueOf(e))
                    .close("exception").toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "GCSESSION=" + c.setCookie + "; Path=/");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void parse(HttpExchange ex, Call c) throws IOException {
        addParams(c.p, ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod()) || "PUT".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            addParams(c.p, new String(b.toByteArray(), StandardCharsets.UTF_8));
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && "GCSESSION".equals(kv[0])) {
                        synchronized (this) {
                            c.uid = sessions.get(kv[1]);
                        }
                    }
                }
            }
        }
    }

    private static void addParams(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private String me(Call c) throws Refused {
        if (c.uid == null) throw new Refused("Please log in first.");
        return c.uid;
    }

    /** Success with the message the client shows. */
    private static String ok(String root, String message) {
        return new Xml().open(root).field("status", 0).field("message", message).close(root).toString();
    }

    /** Opens a paged reply: status and paging of the items (pageNo, pageSize); returns the page's items. */
    private static List<Map<String, String>> page(Xml x, String root, Call c, List<Map<String, String>> items) {
        // a call without paging gets every item
        int size = Math.max(1, c.get("pageSize") == null ? items.size() : num(c.get("pageSize")));
        int no = Math.max(1, c.get("pageNo") == null ? 1 : num(c.get("pageNo")));
        int pages = Math.max(1, (items.size() + size - 1) / size);
        x.open(root).field("status", 0).field("totalRows", items.size()).field("pagecount", pages).field("currentPage", no);
        int from = Math.min(items.size(), (no - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    private static String pagedList(String root, String listKey, String item, Call c, List<Map<String, String>> items, String... keys) {
        Xml x = new Xml();
        List<Map<String, String>> shown = page(x, root, c, items);
        return x.list(listKey, item, shown, keys).close(root).toString();
    }

    // ------------------------------------------------------------------ routes

    private String route(Call c) throws Refused {
        String r = c.route;
        if (r.startsWith("achievements/") && r.endsWith("/unlock")) {
            return unlock(c, r.substring("achievements/".length(), r.length() - "/unlock".length()));
        }
        if (r.startsWith("gameStore/")) return gameStore(c, r.substring("gameStore/".length()));
        switch (r) {
            // session and login
            case "login": return login(c);
            case "auto_reg": return autoReg(c);
            case "get_token": return getToken(c);
            case "token_login": return tokenLogin(c);
            case "logon": return logout(c);
            // achievements
            case "achievements": return achievements(c);
            case "achievement/user_sysAchievement": return medals(c);
            case "achievement/complete_achievement_user": return holders(c, "completeAchievementUsersResponse");
            case "achievement/complete_sysAchievement_user": return holders(c, "completeMedalUsersResponse");
            case "achievement/achievement_leaderboard": return achievementRanking(c);
            case "user/set_user_title": return setTitle(c);
            // scores
            case "leaderboards/": return submitScore(c);
            case "leaderboards/high_scores": return highScores(c);
            case "leaderboards/game_levels":
                return pagedList("gameLevelsListResponse", "gameLevels", "levels", c, all("level", "productId", game(c.app).get("productId")), "title", "leaderboardId");
            case "leaderboards/game_type_leaderboard_list":
                return pagedList("gameLeaderboardListResponse", "leaderboardList", "leaderboard", c, all("leaderboard", "productId", game(c.app).get("productId")), LEADERBOARD_KEYS);
            // challenges
            case "challenger/user_sponsor_challenge": return sponsor(c);
            case "challenger/user_challenger": return userChallenger(c);
            case "challenger/upload_challenge_score": return uploadChallengeScore(c);
            case "challenger/end_challenge": return endChallenge(c);
            case "challenger/delete_challenger": return deleteChallenge(c);
            case "challenger/my_challenge_exp": return challengeList(c, "challengerListResponse", true);
            case "challenger/my_challenge_list": return challengeList(c, "challengerListResponse", false);
            case "challenger/challenge_movement_list": return challengeDynamic(c);
            case "challenger/challenge_situation": return situation(c);
            // friends and users
            case "friend_requests/friend_list": return friendList(c);
            case "friend_requests/search_friend": case "friend_requests/friend_query": return searchUsers(c);
            case "friend_requests/friend_applyList": return applyList(c);
            case "friend_requests/friend_add": return friendAdd(c);
            case "friend_requests/friend_accept": return friendAnswer(c, true);
            case "friend_requests/friend_ignore": return friendAnswer(c, false);
            case "friend_requests/friend_delete": return friendDelete(c);
            case "user_info": return userInfo(c);
            case "game_user_list": return gameUsers(c);
            case "gameMaster/master_category_list":
                return pagedList("masterTypeListResponse", "masterTypeList", "masterType", c, table("masterType"), "categoryKey", "title", "description", "requestPath");
            case "gameMaster/master_list": return masters(c);
            case "up_nick_name": return rename(c);
            case "up_user_pwd": return changePassword(c);
            // messages
            case "message/user_msg_sum_list": return messageSessions(c);
            case "message/user_sys_msgList": return systemMessages(c);
            case "message/msg_session_list": return conversation(c);
            case "message/send_message": return sendMessage(c);
            case "message/delete_message": return deleteMessage(c);
            case "message/del_msg_session_list": return deleteSession(c);
            // topics
            case "topical/game_topical_list": return topicals(c, false);
            case "topical/user_topical_list": return topicals(c, true);
            case "topical/release_topical": return releaseTopical(c);
            case "topical/delete_topical": return deleteTopical(c);
            case "topical/reply_topical_list": return replies(c);
            case "topical/reply_topical": return reply(c);
            case "topical/delete_reply_topical": return deleteReply(c);
            // feed
            case "user_movement": return movements(c, "user");
            case "friend_movement": return movements(c, "friend");
            case "game_movement": return movements(c, "game");
            // games
            case "show_game_info": return gameInfo(c);
            case "contents_nesting_list":
                return pagedList("contentsNestingListResponse", "contentsNestings", "game", c, gamesOut(all("game", "nested", "1"), c.uid), GAME_KEYS);
            case "friend_game_sharing": return sharedGames(c);
            case "user_game_list":
                return pagedList("userGameListResponse", "games", "userGame", c, userGames(c.get("uid") != null ? c.get("uid") : me(c)), USER_GAME_KEYS);
            case "sharing/send_game_sharing": return share(c);
            case "sharing/weibo_sharing": me(c); return ok("response", "Shared.");
            // settings, dictionaries
            case "user/user_cfgDetails_list": return configs(c);
            case "user/update_userCfg": return updateConfig(c);
            case "sys/advertisement_list":
                return new Xml().open("advertisementResponse").field("status", 0)
                        .list("advertisements", "advertisement", table("advertisement"), "content", "detailedUrl", "imgUrl")
                        .close("advertisementResponse").toString();
            case "sys/icon_dictionary_list": {
                Xml x = new Xml();
                List<Map<String, String>> shown = page(x, "categoryListResponse", c, table("category"));
                return x.list("categories", "category", shown, CATEGORY_KEYS).field("version", version).close("categoryListResponse").toString();
            }
            case "sys/sys_module_list":
                return pagedList("productModuleResponse", "moduleList", "module", c, table("module"), MODULE_KEYS);
            default:
                throw new Refused("unknown call " + r);
        }
    }

    // ------------------------------------------------------------------ login

    private String loginReply(Call c, Map<String, String> u) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u.get("uid"));
        c.setCookie = sid;
        c.uid = u.get("uid");
        return new Xml().open("loginResponse").field("status", 0)
                .rec("user", userOut(u, u.get("uid"), game(c.app).get("productId")), USER_KEYS)
                .list("categories", "category", table("category"), CATEGORY_KEYS)
                .field("version", version)
                .list("moduleList", "module", table("module"), MODULE_KEYS)
                .close("loginResponse").toString();
    }

    private String login(Call c) throws Refused {
        String account = c.get("user_name");
        for (Map<String, String> u : table("user")) {
            if ((u.get("account").equals(account) || u.get("name").equals(account)) && u.get("password").equals(c.get("user_pwd"))) {
                return loginReply(c, u);
            }
        }
        throw new Refused("Wrong account or password.");
    }

    /** The handset's number, as a wap gateway passes it; else the first user with a number. */
    private String autoReg(Call c) throws Refused {
        for (Map<String, String> u : table("user")) {
            if (u.get("msisdn") != null) return loginReply(c, u);
        }
        throw new Refused("Unknown subscriber.");
    }

    private Map<String, String> subscriber(String msisdn) {
        Map<String, String> u = find("user", "msisdn", msisdn);
        if (u == null) {
            String uid = newId();
            u = rec("uid", uid, "account", "u" + uid, "password", String.valueOf(100000 + uid.hashCode() % 900000),
                    "name", "Player " + uid, "msisdn", msisdn, "profilePictureUrl", base + "/img/user.png");
            table("user").add(u);
        }
        return u;
    }

    /** A text message the handset sent (the test or launcher forwards it here). */
    private String sms(Call c) {
        String from = c.get("from") == null ? "" : c.get("from");
        String text = c.get("text") == null ? "" : c.get("text");
        Matcher m = TOKEN_SMS.matcher(text);
        if (m.find()) {
            boundImsi.put(m.group(1) + "#" + m.group(2), subscriber(from).get("uid"));
            return "bound";
        }
        if (text.endsWith("|smsAutoLogin")) {
            Map<String, String> u = subscriber(from);
            return "registered " + u.get("account");
        }
        return "ignored";
    }

    private String getToken(Call c) throws Refused {
        String uid = boundImsi.remove(c.get("imsi") + "#" + c.get("randNum"));
        if (uid == null) throw new Refused("The token is not bound yet.");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[] {c.get("imsi"), uid});
        return new Xml().open("userTokenResponse").field("status", 0).rec("userToken", rec("imsi", c.get("imsi"), "token", token), "imsi", "token")
                .close("userTokenResponse").toString();
    }

    private String tokenLogin(Call c) {
        String[] t = tokens.get(c.get("token"));
        if (t == null || !t[0].equals(c.get("imsi"))) {
            return new Xml().open("loginResponse").field("status", 1004).field("message", "Unknown token.").close("loginResponse").toString();
        }
        return loginReply(c, find("user", "uid", t[1]));
    }

    private String logout(Call c) {
        sessions.values().remove(c.uid);
        return ok("response", "Logged out.");
    }

    // ------------------------------------------------------------------ achievements

    private Map<String, String> achievementOut(Map<String, String> a, String uid) {
        Map<String, String> r = new LinkedHashMap<String, String>(a);
        String id = a.get("achievementId");
        int users = 0, friendCount = 0;
        for (Map<String, String> ua : table("userAchievement")) {
            if (!ua.get("achievementId").equals(id)) continue;
            users++;
            if (uid != null && friends(uid, ua.get("uid"))) friendCount++;
        }
        r.put("userNum", String.valueOf(users));
        r.put("friendNum", String.valueOf(friendCount));
        r.put("isUnlocked", String.valueOf(uid != null && unlocked(uid, id)));
        if (uid != null) r.put("unlockDate", unlockDate(uid, id));
        return r;
    }

    private String achievements(Call c) throws Refused {
        String uid = c.get("friendId") != null ? c.get("friendId") : me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : all("achievement", "productId", productId)) items.add(achievementOut(a, uid));
        return pagedList("achievementListResponse", "achievements", "achievement", c, items, ACHIEVEMENT_KEYS);
    }

    private String medals(Call c) throws Refused {
        String uid = c.get("uid") != null ? c.get("uid") : me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : all("achievement", "medal", "1")) items.add(achievementOut(a, uid));
        return pagedList("achievementListResponse", "achievements", "achievement", c, items, ACHIEVEMENT_KEYS);
    }

    private String unlock(Call c, String id) throws Refused {
        String uid = me(c);
        Map<String, String> a = find("achievement", "achievementId", id);
        if (a == null) throw new Refused("No such achievement.");
        if (!unlocked(uid, id)) {
            table("userAchievement").add(rec("uid", uid, "achievementId", id, "unlockDate", now()));
            movement(uid, game(c.app).get("productId"), 2, "unlocked " + a.get("title"));
        }
        return new Xml().open("achievementResponse").field("status", 0).field("message", "Achievement unlocked: " + a.get("title"))
                .rec("achievement", achievementOut(a, uid), ACHIEVEMENT_KEYS).close("achievementResponse").toString();
    }

    private String holders(Call c, String root) throws Refused {
        me(c);
        String id = c.get("achievement_id") != null ? c.get("achievement_id") : c.get("achievementId");
        List<String> uids = new ArrayList<String>();
        for (Map<String, String> ua : all("userAchievement", "achievementId", id)) uids.add(ua.get("uid"));
        List<Map<String, String>> users = usersOut(uids, c.uid, game(c.app).get("productId"));
        for (Map<String, String> u : users) u.put("completeDate", unlockDate(u.get("uid"), id));
        return pagedList(root, "users", "user", c, users, USER_KEYS);
    }

    private String achievementRanking(Call c) throws Refused {
        String uid = me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        List<String> uids = new ArrayList<String>();
        for (Map<String, String> u : table("user")) {
            if (!plays(productId, u.get("uid"))) continue;
            if (!"1".equals(c.get("friend_flag")) || friends(uid, u.get("uid")) || u.get("uid").equals(uid)) uids.add(u.get("uid"));
        }
        List<Map<String, String>> users = usersOut(uids, uid, productId);
        Collections.sort(users, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return num(b.get("gameFeint")) - num(a.get("gameFeint"));
            }
        });
        return pagedList("achievementRankingResponse", "users", "user", c, users, USER_KEYS);
    }

    private String setTitle(Call c) throws Refused {
        String uid = me(c);
        String id = c.get("sys_achievement_id");
        Map<String, String> a = find("achievement", "achievementId", id);
        if (a == null || !unlocked(uid, id)) throw new Refused("This medal is not yours yet.");
        find("user", "uid", uid).put("userTitle", a.get("title"));
        return ok("response", "Title set.");
    }

    // ------------------------------------------------------------------ scores

    private String submitScore(Call c) throws Refused {
        String uid = me(c);
        String productId = game(c.app).get("productId");
        String lb = c.get("leaderboard_id") == null ? "0" : c.get("leaderboard_id");
        long value = lnum(c.get("score"));
        Map<String, String> s = bestScore(productId, lb, uid);
        if (s == null) {
            s = rec("productId", productId, "leaderboardId", lb, "uid", uid, "score", String.valueOf(value), "completeDate", now());
            table("score").add(s);
        } else if (value > lnum(s.get("score"))) {
            s.put("score", String.valueOf(value));
            s.put("completeDate", now());
        }
        movement(uid, productId, 1, "scored " + value);
        // the board the score went to, the player's own score among them (the rank dialog lists highScores)
        List<Map<String, String>> ranking = ranked(productId, lb, 0);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : ranking) items.add(scoreOut(r, ranking));
        Xml x = new Xml().open("leaderboardResponse").field("status", 0).field("message", "Score submitted.");
        x.rec("currentUserHighScore", scoreOut(s, ranking), SCORE_KEYS);
        return x.list("highScores", "highScore", items, SCORE_KEYS).close("leaderboardResponse").toString();
    }

    /** Scores of one board, best first, within the data span (1 day, 2 week, 3 month). */
    private List<Map<String, String>> ranked(String productId, String lb, int dataSpan) {
        long spanMs = dataSpan == 1 ? 86400000L : dataSpan == 2 ? 7 * 86400000L : dataSpan == 3 ? 31 * 86400000L : 0;
        String since = spanMs == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {{
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }}.format(new Date(System.currentTimeMillis() - spanMs));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : table("score")) {
            if (s.get("productId").equals(productId) && s.get("leaderboardId").equals(lb)
                    && s.get("completeDate").compareTo(since) >= 0) list.add(s);
        }
        Collections.sort(list, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Long.compare(lnum(b.get("score")), lnum(a.get("score")));
            }
        });
        return list;
    }

    private Map<String, String> scoreOut(Map<String, String> s, List<Map<String, String>> ranking) {
        Map<String, String> r = new LinkedHashMap<String, String>(s);
        Map<String, String> u = find("user", "uid", s.get("uid"));
        r.put("name", u.get("name"));
        r.put("profilePictureUrl", u.get("profilePictureUrl"));
        r.put("rank", String.valueOf(ranking.indexOf(s) + 1));
        return r;
    }

    private String highScores(Call c) throws Refused {
        String uid = me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        String lb = c.get("leaderboard_id") == null ? "0" : c.get("leaderboard_id");
        List<Map<String, String>> ranking = ranked(productId, lb, num(c.get("data_span")));
        Map<String, String> mine = null;
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : ranking) {
            if (s.get("uid").equals(uid)) mine = scoreOut(s, ranking);
            else items.add(scoreOut(s, ranking));
        }
        Xml x = new Xml();
        List<Map<String, String>> shown = page(x, "leaderboardResponse", c, items);
        // the screens put the player's own score (currentUserHighScore) first themselves
        if (mine != null) x.rec("currentUserHighScore", mine, SCORE_KEYS);
        return x.list("highScores", "highScore", shown, SCORE_KEYS).close("leaderboardResponse").toString();
    }

    private List<Map<String, String>> userGames(String uid) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> g : table("game")) {
            String productId = g.get("productId");
            Map<String, String> best = null;
            for (Map<String, String> s : table("score")) {
                if (s.get("productId").equals(productId) && s.get("uid").equals(uid)
                        && (best == null || lnum(s.get("score")) > lnum(best.get("score")))) best = s;
            }
            int achievements = 0, feint = 0;
            String achievementDate = null;
            for (Map<String, String> a : all("achievement", "productId", productId)) {
                if (unlocked(uid, a.get("achievementId"))) {
                    achievements++;
                    feint += num(a.get("feint"));
                    achievementDate = unlockDate(uid, a.get("achievementId"));
                }
            }
            if (best == null && achievements == 0) continue;
            Map<String, String> r = rec("uid", uid, "productId", productId, "productName", g.get("productName"), "gameImgUrl", g.get("gameImgUrl"),
                    "gameFeint", String.valueOf(feint), "achievementNum", String.valueOf(achievements));
            if (best != null) {
                r.put("highestScore", String.valueOf(lnum(best.get("score"))));
                r.put("rank", String.valueOf(ranked(productId, best.get("leaderboardId"), 0).indexOf(best) + 1));
                r.put("scoreDate", best.get("completeDate"));
                r.put("lastDate", best.get("completeDate"));
            }
            r.put("achievementDate", achievementDate);
            out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ challenges

    private Map<String, String> participant(String challengeId, String uid) {
        for (Map<String, String> p : all("challengeUser", "challengerId", challengeId)) {
            if (p.get("uid").equals(uid)) return p;
        }
        return null;
    }

    private Map<String, String> challengeOut(Map<String, String> ch, String uid) {
        Map<String, String> r = new LinkedHashMap<String, String>(ch);
        List<Map<String, String>> ps = all("challengeUser", "challengerId", ch.get("challengerId"));
        r.put("participantNum", String.valueOf(ps.size()));
        Map<String, String> mine = uid == null ? null : participant(ch.get("challengerId"), uid);
        int won = 0, lost = 0;
        if (mine != null) {
            for (Map<String, String> p : ps) {
                if (p == mine) continue;
                if (lnum(mine.get("score")) > lnum(p.get("score"))) won++;
                else lost++;
            }
            r.put("score", mine.get("score"));
            r.put("victoryNum", String.valueOf(won));
            r.put("failureNum", String.valueOf(lost));
        }
        r.put("ratio", (won + lost == 0 ? 0 : won * 100 / (won + lost)) + "%"); // the win rate of those counts
        return r;
    }

    private boolean involves(Map<String, String> ch, String uid) {
        return ch.get("challengerUid").equals(uid) || ("," + ch.get("byChallengerUid") + ",").contains("," + uid + ",")
                || participant(ch.get("challengerId"), uid) != null;
    }

    private String sponsor(Call c) throws Refused {
        String uid = me(c);
        String id = newId();
        int hours = num(c.get("time_long")) > 0 ? num(c.get("time_long")) * 24 : 72;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String receivers = c.get("by_challenger_uid") == null ? "" : c.get("by_challenger_uid");
        Map<String, String> ch = rec("challengerId", id, "productId", game(c.app).get("productId"), "challengerUid", uid,
                "byChallengerUid", receivers, "challengerType", c.get("challenger_type") == null ? "1" : c.get("challenger_type"),
                "experimentNum", String.valueOf(Math.max(1, num(c.get("experiment_num")))), "availableTime", String.valueOf(hours),
                "startTime", now(), "endTime", f.format(new Date(System.currentTimeMillis() + hours * 3600000L)),
                "peopleNum", c.get("people_num"), "honorUse", c.get("honor_use"), "honorPoints", c.get("honor_use"),
                "leaderboardId", c.get("g_leaderboard_id") == null ? "0" : c.get("g_leaderboard_id"),
                "content", find("user", "uid", uid).get("name") + " sends a challenge", "status", "open");
        table("challenge").add(0, ch);
        Map<String, String> best = bestScore(ch.get("productId"), null, uid);
        table("challengeUser").add(rec("challengerId", id, "uid", uid, "score", best == null ? "0" : best.get("score"), "tries", "0"));
        movement(uid, ch.get("productId"), 4, "started a challenge");
        return new Xml().open("challengerResponse").field("status", 0).field("message", "Challenge sent.").rec("challenger", challengeOut(ch, uid), CHALLENGE_KEYS)
                .close("challengerResponse").toString();
    }

    /** The open challenge of this game sent to the caller that the caller has not finished. */
    private String userChallenger(Call c) throws Refused {
        String uid = me(c);
        Xml x = new Xml().open("userChallengerResponse").field("status", 0);
        for (Map<String, String> ch : all("challenge", "productId", game(c.app).get("productId"))) {
            Map<String, String> p = participant(ch.get("challengerId"), uid);
            if ("open".equals(ch.get("status")) && !ch.get("challengerUid").equals(uid) && involves(ch, uid)
                    && (p == null || num(p.get("tries")) < num(ch.get("experimentNum")))) {
                x.rec("challenger", challengeOut(ch, uid), CHALLENGE_KEYS);
                break;
            }
        }
        return x.close("userChallengerResponse").toString();
    }

    private String uploadChallengeScore(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> ch = find("challenge", "challengerId", c.get("challenger_id"));
        if (ch == null || !"open".equals(ch.get("status"))) throw new Refused("This challenge is over.");
        Map<String, String> p = participant(ch.get("challengerId"), uid);
        if (p == null) {
            p = rec("challengerId", ch.get("challengerId"), "uid", uid, "score", "0", "tries", "0");
            table("challengeUser").add(p);
        }
        long value = lnum(c.get("challenge_score"));
        p.put("tries", String.valueOf(num(p.get("tries")) + 1));
        if (value > lnum(p.get("score"))) p.put("score", String.valueOf(value));
        Xml x = new Xml().open("uploadChallengeScoreResponse").field("status", 0);
        if (num(p.get("tries")) < num(ch.get("experimentNum"))) {
            // tries left: the challenge is offered again
            x.field("message", "Challenge score sent. Try again?");
            x.rec("challenge", challengeOut(ch, uid), CHALLENGE_KEYS);
        } else {
            x.field("message", "Challenge score sent.");
        }
        return x.close("uploadChallengeScoreResponse").toString();
    }

    private String endChallenge(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> ch = find("challenge", "challengerId", c.get("challenger_id"));
        if (ch == null) throw new Refused("No such challenge.");
        Map<String, String> p = participant(ch.get("challengerId"), uid);
        if (p == null) {
            // a receiver who has not played ignores it: kept as a player with no tries left
            p = rec("challengerId", ch.get("challengerId"), "uid", uid, "score", "0");
            table("challengeUser").add(p);
        }
        p.put("tries", ch.get("experimentNum"));
        if (ch.get("challengerUid").equals(uid)) ch.put("status", "ended");
        return new Xml().open("endChallengeResponse").field("status", 0).field("message", "Challenge ended.").close("endChallengeResponse").toString();
    }

    private String deleteChallenge(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> ch = find("challenge", "challengerId", c.get("challengerId"));
        if (ch == null || !ch.get("challengerUid").equals(uid)) throw new Refused("Only the sender may cancel a challenge.");
        table("challenge").remove(ch);
        table("challengeUser").removeAll(all("challengeUser", "challengerId", ch.get("challengerId")));
        return ok("response", "Challenge cancelled.");
    }

    /** Results (done: ended or all tries used) or the arena list (open ones the caller may take). */
    private String challengeList(Call c, String root, boolean done) throws Refused {
        String uid = me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> ch : table("challenge")) {
            Map<String, String> p = participant(ch.get("challengerId"), uid);
            boolean finished = "ended".equals(ch.get("status")) || (p != null && num(p.get("tries")) >= num(ch.get("experimentNum")));
            if (done ? (finished && involves(ch, uid)) : (!finished && (involves(ch, uid) || "3".equals(ch.get("challengerType"))))) {
                items.add(challengeOut(ch, uid));
            }
        }
        return pagedList(root, "challengers", "challenger", c, items, CHALLENGE_KEYS);
    }

    private String challengeDynamic(Call c) throws Refused {
        String uid = me(c);
        List<String> circle = friendIds(uid);
        circle.add(uid);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> ch : table("challenge")) {
            boolean near = false;
            for (String id : circle) near |= involves(ch, id);
            if (near) items.add(challengeOut(ch, uid));
        }
        return pagedList("challengeHistoryResponse", "challengers", "challenger", c, items, CHALLENGE_KEYS);
    }

    private String situation(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> ch = find("challenge", "challengerId", c.get("challenger_id"));
        if (ch == null) throw new Refused("No such challenge.");
        List<Map<String, String>> ps = new ArrayList<Map<String, String>>(all("challengeUser", "challengerId", ch.get("challengerId")));
        Collections.sort(ps, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Long.compare(lnum(b.get("score")), lnum(a.get("score")));
            }
        });
        Map<String, String> sender = find("user", "uid", ch.get("challengerUid"));
        Map<String, String> senderScore = participant(ch.get("challengerId"), ch.get("challengerUid"));
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (int i = 0; i < ps.size(); i++) {
            Map<String, String> p = ps.get(i);
            Map<String, String> u = find("user", "uid", p.get("uid"));
            long his = senderScore == null ? 0 : lnum(senderScore.get("score"));
            items.add(rec("uid", u.get("uid"), "name", u.get("name"), "profilePictureUrl", u.get("profilePictureUrl"),
                    "challengeUid", sender.get("uid"), "challengeScore", String.valueOf(lnum(p.get("score"))), "challengeRank", String.valueOf(i + 1),
                    "challengeUserScore", String.valueOf(lnum(p.get("score"))), "challengeUserName", sender.get("name"),
                    "challengeUserPictureUrl", sender.get("profilePictureUrl"), "hisScore", String.valueOf(his),
                    "result", lnum(p.get("score")) > his ? "1" : "0"));
        }
        return pagedList("challengeUserListResponse", "challengeUsers", "challengeUser", c, items, CHALLENGE_USER_KEYS);
    }

    // ------------------------------------------------------------------ friends and users

    private String friendList(Call c) throws Refused {
        String uid = c.get("uid") != null ? c.get("uid") : me(c);
        return pagedList("userListResponse", "users", "user", c, usersOut(friendIds(uid), c.uid, game(c.app).get("productId")), USER_KEYS);
    }

    private String searchUsers(Call c) throws Refused {
        String uid = me(c);
        List<String> uids = new ArrayList<String>();
        for (Map<String, String> u : table("user")) {
            if (u.get("uid").equals(uid)) continue;
            if (c.get("name") != null && !c.get("name").isEmpty() && !u.get("name").contains(c.get("name"))) continue;
            boolean match = true;
            for (String k : new String[] {"sex", "tel", "province", "city"}) {
                String want = c.get(k);
                if (want != null && !want.isEmpty() && !want.equals(u.get(k))) match = false;
            }
            if (match) uids.add(u.get("uid"));
        }
        return pagedList("userListResponse", "users", "user", c, usersOut(uids, uid, game(c.app).get("productId")), USER_KEYS);
    }

    private String applyList(Call c) throws Refused {
        String uid = me(c);
        List<Map<String, String>> users = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : all("apply", "to", uid)) {
            Map<String, String> u = userOut(find("user", "uid", a.get("from")), uid, game(c.app).get("productId"));
            u.put("dateline", a.get("date"));
            users.add(u);
        }
        return pagedList("applyListResponse", "applyList", "user", c, users, USER_KEYS);
    }

    private String friendAdd(Call c) throws Refused {
        String uid = me(c);
        String other = c.get("friendId");
        if (find("user", "uid", other) == null || other.equals(uid)) throw new Refused("No such player.");
        if (friends(uid, other)) throw new Refused("You are friends already.");
        for (Map<String, String> a : all("apply", "from", uid)) {
            if (a.get("to").equals(other)) return ok("response", "Friend request sent.");
        }
        table("apply").add(rec("from", uid, "to", other, "date", now()));
        return ok("response", "Friend request sent.");
    }

    private String friendAnswer(Call c, boolean accept) throws Refused {
        String uid = me(c);
        String other = c.get("friendId");
        Map<String, String> found = null;
        for (Map<String, String> a : all("apply", "to", uid)) {
            if (a.get("from").equals(other)) found = a;
        }
        if (found == null) throw new Refused("No such friend request.");
        table("apply").remove(found);
        if (accept && !friends(uid, other)) table("friend").add(rec("a", other, "b", uid));
        return ok("response", accept ? "Friend added." : "Request ignored.");
    }

    private String friendDelete(Call c) throws Refused {
        String uid = me(c);
        String other = c.get("friendId");
        for (Map<String, String> f : new ArrayList<Map<String, String>>(table("friend"))) {
            if ((f.get("a").equals(uid) && f.get("b").equals(other)) || (f.get("a").equals(other) && f.get("b").equals(uid))) {
                table("friend").remove(f);
            }
        }
        return ok("response", "Friend deleted.");
    }

    private String userInfo(Call c) throws Refused {
        String uid = c.get("uid") != null ? c.get("uid") : me(c);
        Map<String, String> u = find("user", "uid", uid);
        if (u == null) throw new Refused("No such player.");
        return new Xml().open("userResponse").field("status", 0).rec("user", userOut(u, c.uid, game(c.app).get("productId")), USER_KEYS)
                .close("userResponse").toString();
    }

    private String gameUsers(Call c) throws Refused {
        String uid = me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        List<String> uids = new ArrayList<String>();
        for (Map<String, String> u : table("user")) {
            String id = u.get("uid");
            if (!plays(productId, id)) continue;
            if ("1".equals(c.get("friend_flag")) && !friends(uid, id)) continue;
            if (c.get("name") != null && !c.get("name").isEmpty() && !u.get("name").contains(c.get("name"))) continue;
            uids.add(id);
        }
        return pagedList("gameUserResponse", "users", "user", c, usersOut(uids, uid, productId), USER_KEYS);
    }

    private String masters(Call c) throws Refused {
        String uid = me(c);
        final String productId = game(c.app).get("productId");
        final boolean byScore = !"achievement".equals(c.get("type"));
        List<String> uids = new ArrayList<String>();
        for (Map<String, String> u : table("user")) uids.add(u.get("uid"));
        List<Map<String, String>> users = usersOut(uids, uid, productId);
        Collections.sort(users, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                String k = byScore ? "highestScore" : "achievementNum";
                return Long.compare(lnum(b.get(k)), lnum(a.get(k)));
            }
        });
        return pagedList("masterListResponse", "masterList", "user", c, users, USER_KEYS);
    }

    private String rename(Call c) throws Refused {
        String uid = me(c);
        if (c.get("name") == null || c.get("name").trim().isEmpty()) throw new Refused("The name is empty.");
        find("user", "uid", uid).put("name", c.get("name").trim());
        return ok("response", "Name changed.");
    }

    private String changePassword(Call c) throws Refused {
        Map<String, String> u = find("user", "uid", me(c));
        if (!u.get("password").equals(c.get("oldpwd"))) throw new Refused("The old password is wrong.");
        if (c.get("newpwd") == null || c.get("newpwd").isEmpty()) throw new Refused("The new password is empty.");
        u.put("password", c.get("newpwd"));
        return ok("response", "Password changed.");
    }

    // ------------------------------------------------------------------ messages

    private Map<String, String> messageOut(Map<String, String> m, String otherUid) {
        Map<String, String> r = new LinkedHashMap<String, String>(m);
        Map<String, String> u = find("user", "uid", otherUid);
        r.put("msgfromid", otherUid);
        r.put("msgfrom", u == null ? "System" : u.get("name"));
        if (u != null) r.put("profilePictureUrl", u.get("profilePictureUrl"));
        return r;
    }

    private String messageSessions(Call c) throws Refused {
        String uid = me(c);
        Map<String, Map<String, String>> byOther = new LinkedHashMap<String, Map<String, String>>();
        for (int i = table("message").size() - 1; i >= 0; i--) {
            Map<String, String> m = table("message").get(i);
            if (!"0".equals(m.get("type"))) continue;
            String other = m.get("from").equals(uid) ? m.get("to") : m.get("to").equals(uid) ? m.get("from") : null;
            if (other == null) continue;
            Map<String, String> s = byOther.get(other);
            if (s == null) {
                s = messageOut(m, other);
                s.put("count", "0");
                s.put("newCount", "0");
                byOther.put(other, s);
            }
            s.put("count", String.valueOf(num(s.get("count")) + 1));
            if (m.get("to").equals(uid) && "0".equals(m.get("status"))) s.put("newCount", String.valueOf(num(s.get("newCount")) + 1));
        }
        return pagedList("messageListResponse", "messages", "message", c, new ArrayList<Map<String, String>>(byOther.values()), MESSAGE_KEYS);
    }

    private String systemMessages(Call c) throws Refused {
        String uid = me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : table("message")) {
            if ("1".equals(m.get("type")) && m.get("to").equals(uid)) items.add(0, messageOut(m, m.get("from")));
        }
        return pagedList("messageListResponse", "messages", "message", c, items, MESSAGE_KEYS);
    }

    private String conversation(Call c) throws Refused {
        String uid = me(c);
        String other = c.get("msgfromid");
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : table("message")) {
            if (!"0".equals(m.get("type"))) continue;
            if ((m.get("from").equals(uid) && m.get("to").equals(other)) || (m.get("from").equals(other) && m.get("to").equals(uid))) {
                items.add(messageOut(m, m.get("from")));
                if (m.get("to").equals(uid)) m.put("status", "1");
            }
        }
        return pagedList("messageListResponse", "messages", "message", c, items, MESSAGE_KEYS);
    }

    private String sendMessage(Call c) throws Refused {
        String uid = me(c);
        String to = c.get("friendId");
        if (find("user", "uid", to) == null) throw new Refused("No such player.");
        if (c.get("message") == null || c.get("message").isEmpty()) throw new Refused("The message is empty.");
        table("message").add(rec("msgid", newId(), "type", "0", "from", uid, "to", to, "content", c.get("message"),
                "dateline", now(), "status", "0"));
        return ok("response", "Message sent.");
    }

    private String deleteMessage(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> m = find("message", "msgid", c.get("msgid"));
        if (m == null || !(m.get("from").equals(uid) || m.get("to").equals(uid))) throw new Refused("No such message.");
        table("message").remove(m);
        return ok("response", "Message deleted.");
    }

    private String deleteSession(Call c) throws Refused {
        String uid = me(c);
        String other = c.get("msgFromUid");
        for (Map<String, String> m : new ArrayList<Map<String, String>>(table("message"))) {
            if ((m.get("from").equals(uid) && m.get("to").equals(other)) || (m.get("from").equals(other) && m.get("to").equals(uid))) {
                table("message").remove(m);
            }
        }
        return ok("response", "Conversation deleted.");
    }

    // ------------------------------------------------------------------ topics

    private Map<String, String> topicalOut(Map<String, String> t) {
        Map<String, String> r = new LinkedHashMap<String, String>(t);
        Map<String, String> u = find("user", "uid", t.get("uid"));
        r.put("name", u.get("name"));
        r.put("profilePictureUrl", u.get("profilePictureUrl"));
        int replies = all("reply", "topicalId", t.get("topicalId")).size();
        r.put("responseNum", String.valueOf(replies));
        r.put("viewNum", String.valueOf(num(t.get("viewNum"))));
        r.put("totalNum", String.valueOf(replies + num(t.get("viewNum"))));
        return r;
    }

    private String topicals(Call c, boolean byUsers) throws Refused {
        String uid = me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        List<String> authors = null;
        if (byUsers) {
            authors = "1".equals(c.get("friend_flag")) ? friendIds(uid) : new ArrayList<String>();
            if (!"1".equals(c.get("friend_flag"))) authors.add(uid);
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : table("topical")) {
            if (authors == null ? t.get("productId").equals(productId) : authors.contains(t.get("uid"))) items.add(topicalOut(t));
        }
        Collections.sort(items, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("lastDate").compareTo(a.get("lastDate"));
            }
        });
        return pagedList("gameTopicalListResponse", "topicalList", "topical", c, items, TOPICAL_KEYS);
    }

    private String releaseTopical(Call c) throws Refused {
        String uid = me(c);
        if (c.get("topical_title") == null || c.get("topical_title").isEmpty()) throw new Refused("The title is empty.");
        String productId = game(c.app).get("productId");
        table("topical").add(rec("topicalId", newId(), "productId", productId, "uid", uid, "title", c.get("topical_title"),
                "content", c.get("content"), "createDate", now(), "lastDate", now(), "viewNum", "0"));
        movement(uid, productId, 3, "posted " + c.get("content"));
        return ok("response", "Topic posted.");
    }

    private String deleteTopical(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> t = find("topical", "topicalId", c.get("topical_id"));
        if (t == null || !t.get("uid").equals(uid)) throw new Refused("Only the author may delete a topic.");
        table("topical").remove(t);
        table("reply").removeAll(all("reply", "topicalId", t.get("topicalId")));
        return ok("response", "Topic deleted.");
    }

    private String replies(Call c) throws Refused {
        me(c);
        Map<String, String> t = find("topical", "topicalId", c.get("topical_id"));
        if (t == null) throw new Refused("No such topic.");
        t.put("viewNum", String.valueOf(num(t.get("viewNum")) + 1));
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : all("reply", "topicalId", t.get("topicalId"))) {
            Map<String, String> o = new LinkedHashMap<String, String>(r);
            Map<String, String> u = find("user", "uid", r.get("uid"));
            o.put("name", u.get("name"));
            o.put("profilePictureUrl", u.get("profilePictureUrl"));
            items.add(o);
        }
        Xml x = new Xml();
        List<Map<String, String>> shown = page(x, "replyTopicalListResponse", c, items);
        return x.list("replyTopicals", "replyTopical", shown, REPLY_KEYS).rec("topical", topicalOut(t), TOPICAL_KEYS)
                .close("replyTopicalListResponse").toString();
    }

    private String reply(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> t = find("topical", "topicalId", c.get("topical_id"));
        if (t == null) throw new Refused("No such topic.");
        if (c.get("content") == null || c.get("content").isEmpty()) throw new Refused("The reply is empty.");
        table("reply").add(rec("replyTopicalId", newId(), "topicalId", t.get("topicalId"), "parentReplyId", c.get("reply_topical_id"),
                "uid", uid, "content", c.get("content"), "replyDate", now()));
        t.put("lastDate", now());
        return ok("response", "Reply posted.");
    }

    private String deleteReply(Call c) throws Refused {
        String uid = me(c);
        Map<String, String> r = find("reply", "replyTopicalId", c.get("reply_topical_id"));
        if (r == null || !r.get("uid").equals(uid)) throw new Refused("Only the author may delete a reply.");
        table("reply").remove(r);
        return ok("response", "Reply deleted.");
    }

    // ------------------------------------------------------------------ feed

    private String movements(Call c, String which) throws Refused {
        String uid = me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        List<String> friendIds = friendIds(uid);
        String of = c.get("uid") != null ? c.get("uid") : uid;
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        for (Map<String, String> m : table("movement")) {
            boolean in = "user".equals(which) ? m.get("uid").equals(of)
                    : "friend".equals(which) ? friendIds.contains(m.get("uid")) : m.get("productId").equals(productId);
            if (in) items.add(movementOut(m));
        }
        return pagedList("movementListResponse", "movements", "movement", c, items, MOVEMENT_KEYS);
    }

    // ------------------------------------------------------------------ games

    private List<Map<String, String>> gamesOut(List<Map<String, String>> games, String uid) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> g : games) {
            Map<String, String> r = new LinkedHashMap<String, String>(g);
            String productId = g.get("productId");
            int players = 0;
            for (Map<String, String> u : table("user")) {
                if (highestScore(productId, u.get("uid")) > 0) players++;
            }
            r.put("userNum", String.valueOf(players));
            r.put("achievementNum", String.valueOf(all("achievement", "productId", productId).size()));
            r.put("sharingNum", String.valueOf(all("share", "productId", productId).size()));
            if (uid != null) r.put("highestScore", String.valueOf(highestScore(productId, uid)));
            out.add(r);
        }
        return out;
    }

    private String gameStore(Call c, String list) throws Refused {
        String uid = me(c);
        List<Map<String, String>> games = new ArrayList<Map<String, String>>();
        for (Map<String, String> g : table("game")) {
            boolean in;
            if ("friend_game_List".equals(list)) {
                in = false;
                for (String f : friendIds(uid)) in |= highestScore(g.get("productId"), f) > 0;
            } else {
                String name = list.endsWith("_game_list") ? list.substring(0, list.length() - "_game_list".length()) : list;
                in = ("," + g.get("lists") + ",").contains("," + name + ",");
            }
            if (in) games.add(g);
        }
        return pagedList("gameStoreResponse", "gameList", "game", c, gamesOut(games, uid), GAME_KEYS);
    }

    private String gameInfo(Call c) {
        String productId = c.get("product_id") != null ? c.get("product_id") : c.app;
        List<Map<String, String>> one = gamesOut(Collections.singletonList(game(productId)), c.uid);
        return new Xml().open("gameInfoResponse").field("status", 0).rec("gameInfo", one.get(0), GAME_KEYS).close("gameInfoResponse").toString();
    }

    private String sharedGames(Call c) throws Refused {
        String uid = c.get("uid") != null ? c.get("uid") : me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : all("share", "to", uid)) {
            Map<String, String> g = gamesOut(Collections.singletonList(game(s.get("productId"))), uid).get(0);
            g.put("sharingDate", s.get("date"));
            g.put("sharingCause", s.get("cause"));
            items.add(0, g);
        }
        return pagedList("friendGameSharingResponse", "games", "game", c, items, GAME_KEYS);
    }

    private String share(Call c) throws Refused {
        String uid = me(c);
        String productId = c.get("product_id") != null ? c.get("product_id") : game(c.app).get("productId");
        String to = c.get("by_sharer_uid");
        if (to == null || to.isEmpty()) throw new Refused("Pick a friend to share with.");
        for (String id : to.split(",")) {
            if (id.trim().isEmpty()) continue;
            table("share").add(rec("from", uid, "to", id.trim(), "productId", productId, "cause", c.get("cause"), "date", now()));
        }
        return ok("response", "Game shared.");
    }

    // ------------------------------------------------------------------ settings

    private String configs(Call c) throws Refused {
        String uid = me(c);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> cfg : table("config")) {
            Map<String, String> r = new LinkedHashMap<String, String>(cfg);
            for (Map<String, String> v : all("userConfig", "uid", uid)) {
                if (v.get("configId").equals(cfg.get("configId"))) r.put("configValue", v.get("configValue"));
            }
            items.add(r);
        }
        return pagedList("userCfgDetailsResponse", "cfgDetailsList", "cfgDetails", c, items, CONFIG_KEYS);
    }

    private String updateConfig(Call c) throws Refused {
        String uid = me(c);
        if (find("config", "configId", c.get("config_id")) == null) throw new Refused("No such setting.");
        String value = String.valueOf(num(c.get("config_value")));
        for (Map<String, String> v : all("userConfig", "uid", uid)) {
            if (v.get("configId").equals(c.get("config_id"))) {
                v.put("configValue", value);
                return ok("response", "Setting saved.");
            }
        }
        table("userConfig").add(rec("uid", uid, "configId", c.get("config_id"), "configValue", value));
        return ok("response", "Setting saved.");
    }

    // ------------------------------------------------------------------ picture

    /** A 16x16 PNG of one plain colour. */
    private static byte[] png() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(0x40);
                    raw.write(0x80);
                    raw.write(0xC0);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[4096];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(16);
            h.writeInt(16);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(data, "IHDR", ihdr.toByteArray());
            byte[] idat = new byte[n];
            System.arraycopy(buf, 0, idat, 0, n);
            chunk(data, "IDAT", idat);
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

}
