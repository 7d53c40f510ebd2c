package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.BackendServer.o;

/**
 * The backend stand-in's memory: accounts and their session, the hosts of seed.json with what the
 * calls change about them, chats, calls, moments, orders, and the seeded random that games draw
 * from. Also the renderers that give these the JSON shapes the app parses.
 */
final class State {

    static final class Account {
        final int deviceId;
        final String udid;
        final long created = System.currentTimeMillis();
        String token;
        String via = "guest";
        String nickname;
        String avatar = "";
        String gender = "male";
        String birthday;
        String email;
        String phone;
        String country = "US";
        String fullName;
        String userName;
        String description = "";
        int age = 25;
        long coins;
        long vipExpire;
        int subVipType;
        String vipLevel; // the level (vipType) of the VIP plan bought last
        long spent;
        long recharged;
        int orderCount;
        boolean sms;
        boolean deletePending;
        /** The account's pass (MembershipKeys): "free", "elite" or "royal". */
        String pass = "free";
        boolean groupMute;
        Integer ageStatus;
        String fcmToken;
        String deleteCode;
        int signDays;
        long lastSignDay = -1;
        int passFreeClaimed;
        int passRoyalClaimed;
        long lastWheelFree;
        long lastBackFree;
        long spinDay; // the day (epoch day) of the spin tab's spins counted in spins
        int spins;
        boolean wheelDrawn; // the spin tab's wheel has drawn its girls since the launch
        int freeFansUnlocks;
        int freeMsgs;
        int aiFree;
        int smsUsed;
        int assistLeft;
        int luckyPlays;
        int launches;
        String room; // the live room (its host's udid) the account entered last (enterLive)
        final Set<String> follows = new HashSet<>();
        final Set<String> blocks = new HashSet<>();
        final Set<String> likes = new HashSet<>();
        final Set<String> skipped = new HashSet<>();
        final Set<String> unlockedAuthors = new HashSet<>();
        final Set<String> unlockedMoments = new HashSet<>();
        final Set<String> unlockedFans = new HashSet<>();
        final Set<String> reported = new HashSet<>();
        final Set<String> claimedTasks = new HashSet<>();
        final Set<String> claimedPrivileges = new HashSet<>();
        final Set<String> leftGroups = new HashSet<>();
        final Set<String> busyNotify = new HashSet<>();
        final Set<String> assisted = new HashSet<>();
        final Map<String, String> privacy = new LinkedHashMap<>();
        final List<String> hobbies = new ArrayList<>();
        final List<Map<String, Object>> resources = new ArrayList<>();
        final Map<Integer, Integer> freeGifts = new LinkedHashMap<>();
        final List<Card> cards = new ArrayList<>();
        final Map<Integer, Long> outfits = new LinkedHashMap<>();
        final Map<String, Integer> outfitInUse = new HashMap<>();
        final Set<String> outfitUseCancelled = new HashSet<>(); // the outfit types whose use the user switched off (cancelAllUse)
        final Map<String, Integer> counters = new HashMap<>();
        final Map<String, Chat> chats = new LinkedHashMap<>();
        final List<Call> calls = new ArrayList<>();
        final List<Map<String, Object>> giftLogs = new ArrayList<>();
        final Map<String, Long> spentOn = new HashMap<>();
        final List<Map<String, Object>> aiPhotos = new ArrayList<>();
        final List<Map<String, Object>> reports = new ArrayList<>();
        final List<Map<String, Object>> coinLogs = new ArrayList<>();
        final List<Map<String, Object>> lampLogs = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final Map<String, Long> guards = new HashMap<>();
        String uploadKey;
        long uploadKeyExpire;

        Account(int deviceId, String udid) {
            this.deviceId = deviceId;
            this.udid = udid == null ? String.format("u%07d", deviceId) : udid; // as long as the ids the app masks for display
            this.nickname = "Guest" + deviceId;
        }

        boolean vip() {
            return vipExpire > System.currentTimeMillis();
        }

        void count(String counter) {
            counters.merge(counter, 1, Integer::sum);
        }
    }

    static final class Host {
        final JsonObject seed;
        final String udid;
        String status;
        long charm;
        long freeAt;
        final List<Msg> groupMsgs = new ArrayList<>();

        Host(JsonObject seed) {
            this.seed = seed;
            this.udid = seed.get("udid").getAsString();
            this.status = seed.get("status").getAsString();
            this.charm = seed.get("charm").getAsLong();
        }

        String s(String name) {
            JsonElement e = seed.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String name) {
            JsonElement e = seed.get(name);
            return e == null ? 0 : e.getAsInt();
        }

        boolean b(String name) {
            JsonElement e = seed.get(name);
            return e != null && e.getAsBoolean();
        }

        JsonArray a(String name) {
            JsonElement e = seed.get(name);
            return e == null ? new JsonArray() : e.getAsJsonArray();
        }
    }

    static final class Card {
        final int id;
        final String type;
        final long expire;
        final long created = System.currentTimeMillis();
        boolean used;

        Card(int id, String type, long expire) {
            this.id = id;
            this.type = type;
            this.expire = expire;
        }
    }

    static final class Chat {
        final int chatId;
        final String host;
        final List<Msg> msgs = new ArrayList<>();

        Chat(int chatId, String host) {
            this.chatId = chatId;
            this.host = host;
        }
    }

    static final class Msg {
        long id;
        long index;
        String from;
        String to;
        String type;
        String content;
        long time = System.currentTimeMillis();
        boolean read;
        String replyId;
        String replyStr;
        int unlockCoins;
        int coins;
        int awardCoins;
        boolean cancelled;
        JsonObject feedbackNode; // the official account's question with its topics, or the topic a feedback answers
    }

    static final class Call {
        String callId;
        String host;
        String type;
        long start = System.currentTimeMillis();
        int seconds;
        int coins;
        boolean ended;
        int cardId;
        String cardType;

        boolean match() {
            return "match".equals(type) || "freeMatch".equals(type);
        }
    }

    static final class Moment {
        String id;
        String author;
        String content = "";
        String type = "text";
        List<Object> resources = new ArrayList<>();
        long time = System.currentTimeMillis();
        final Set<String> likedBy = new HashSet<>();
        boolean deleted;
    }

    static final class Comment {
        String id;
        String moment;
        String parentId;
        String rootParentId;
        String from;
        String to;
        String content;
        long time = System.currentTimeMillis();
        final Set<String> likedBy = new HashSet<>();
        boolean deleted;
    }

    static final class Order {
        final String key;
        final JsonObject sku;
        final Account owner;
        boolean paid;
        boolean credited;
        Map<String, Object> coupon;
        String host;

        /** The price to pay: the product's, less the coupon's discount (a percentage) or reduction. */
        double price() {
            double price = sku.get("price").getAsDouble();
            if (coupon == null) return price;
            double off = ((Number) coupon.get("discount")).doubleValue();
            return Math.round(("reduce".equals(coupon.get("type")) ? price - off : price * (1 - off / 100)) * 100) / 100.0;
        }

        Order(String key, JsonObject sku, Account owner) {
            this.key = key;
            this.sku = sku;
            this.owner = owner;
        }
    }

    final BackendServer server;
    final JsonObject seed;
    final JsonObject cfg;
    final Random random;
    final Map<String, Host> hosts = new LinkedHashMap<>();
    final Host official;
    final Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
    final Map<String, JsonObject> skus = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> identities = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> verifyCodes = new HashMap<>();
    final Set<String> verifiedEmails = new HashSet<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> threesomes = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> luckyBoxes = new LinkedHashMap<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    final List<Map<String, Object>> slotHistory = new ArrayList<>();
    final Map<String, Integer> freeSpinTokens = new HashMap<>();
    long slotPool;
    Account session;
    /** The account made before any request named its device; the first device's own account takes its place. */
    private Account unbound;
    private long nextId = 1000;

    State(BackendServer server) {
        this.server = server;
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cfg = seed.getAsJsonObject("config");
        official = new Host(seed.getAsJsonObject("official"));
        random = new Random(seed.get("randomSeed").getAsLong());
        for (JsonElement h : seed.getAsJsonArray("hosts")) {
            Host host = new Host(h.getAsJsonObject());
            hosts.put(host.udid, host);
            String moment = host.s("moment");
            if (moment != null) {
                Moment m = new Moment();
                m.id = id("m");
                m.author = host.udid;
                m.content = moment;
                m.type = "picture";
                m.resources.add(o("cover", host.a("photos").get(0).getAsString(), "playUrl", host.a("photos").get(0).getAsString(), "type", "picture"));
                moments.put(m.id, m);
            }
        }
        for (JsonElement g : seed.getAsJsonArray("gifts")) gifts.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());
        for (JsonElement s : seed.getAsJsonArray("skus")) skus.put(s.getAsJsonObject().get("goodsId").getAsString(), s.getAsJsonObject());
        slotPool = seed.getAsJsonObject("slot").get("pool").getAsLong();
        session = unbound = newAccount();
    }

    /**
     * The account a request acts for: the one whose udid is the request's clientId (the id the app
     * sends as its user), or, for a device not seen yet, its own guest account with that udid.
     */
    void actFor(String clientId) {
        if (clientId == null || clientId.isBlank()) return;
        Account a = accountByUdid(clientId);
        if (a == null) {
            if (unbound != null) accounts.remove(unbound.deviceId);
            unbound = null;
            a = newAccount(clientId);
        }
        session = a;
    }

    String id(String prefix) {
        return prefix + (++nextId);
    }

    long nextLong() {
        return ++nextId;
    }

    int cfgInt(String name) {
        JsonElement e = cfg.get(name);
        return e == null ? 0 : e.getAsInt();
    }

    /** A fresh account: the seed's starting coins, one free-call card, and each host's greeting. */
    Account newAccount() {
        return newAccount(null);
    }

    Account newAccount(String udid) {
        Account a = new Account((int) nextLong(), udid);
        a.token = id("t");
        credit(a, seed.get("newAccountCoins").getAsLong(), "Welcome coins");
        a.freeFansUnlocks = cfgInt("freeFansUnlocks");
        a.freeMsgs = cfgInt("freeMessages");
        a.aiFree = cfgInt("aiPhotoFree");
        a.assistLeft = cfgInt("assistCount");
        a.cards.add(new Card((int) nextLong(), "free", System.currentTimeMillis() + 7L * DAY));
        Map<String, Object> coupon = server.gson().fromJson(seed.get("welcomeCoupon"), Map.class);
        long days = ((Number) coupon.remove("days")).longValue();
        coupon.putAll(o("id", (int) nextLong(), "status", 0, "validStartTime", System.currentTimeMillis(),
                "validEndTime", System.currentTimeMillis() + days * DAY, "available", true, "offPrice", 0.0));
        a.coupons.add(coupon);
        accounts.put(a.deviceId, a);
        JsonObject topics = official.seed.getAsJsonObject("feedbackTopics");
        if (topics != null) { // the team's chat asks what the user needs, before (older than) the hosts' greetings
            Msg ask = hostSays(a, official, "feedbackSelect", server.gson().toJson(o("type", "feedbackSelect", "text", topics.get("nodeShowTitle").getAsString())), 0);
            ask.feedbackNode = topics;
            ask.time--;
        }
        for (Host h : hosts.values()) {
            if (h.s("greeting") != null) hostSays(a, h, "text", server.gson().toJson(o("type", "text", "text", h.s("greeting"))), 0);
            if (h.seed.has("lockedPhoto")) {
                JsonObject p = h.seed.getAsJsonObject("lockedPhoto");
                hostSays(a, h, "image", server.gson().toJson(o("type", "image", "imageUrl", p.get("url").getAsString())), p.get("coins").getAsInt());
            }
        }
        return a;
    }

    static final long DAY = 24L * 3600 * 1000;

    /** What the clock has changed: hosts whose outside call has ended are free again. */
    void tick() {
        for (Host h : hosts.values()) {
            if (h.freeAt > 0 && h.freeAt <= System.currentTimeMillis()) {
                h.freeAt = 0;
                CallRoutes.free(this, h.udid);
            }
        }
    }

    Account me() {
        return session;
    }

    /** A host by udid, or the official account (the team's chat, not listed with the hosts). */
    Host host(String udid) {
        return udid == null ? null : official.udid.equals(udid) ? official : hosts.get(udid);
    }

    Chat chat(Account a, String host) {
        return a.chats.computeIfAbsent(host, h -> new Chat((int) nextLong(), h));
    }

    Chat chatById(Account a, int chatId) {
        for (Chat c : a.chats.values()) if (c.chatId == chatId) return c;
        return null;
    }

    Msg hostSays(Account a, Host h, String type, String content, int unlockCoins) {
        Chat c = chat(a, h.udid);
        Msg m = new Msg();
        m.id = nextLong();
        m.index = c.msgs.size() + 1;
        m.from = h.udid;
        m.to = a.udid;
        m.type = type;
        m.content = content;
        m.unlockCoins = unlockCoins;
        c.msgs.add(m);
        return m;
    }

    // Coins ---------------------------------------------------------------------------------------

    /** Takes coins for something bought from a host (or from the app when host is null). */
    boolean spend(Account a, long coins, String host) {
        if (coins < 0 || coins > a.coins) return false;
        a.coins -= coins;
        a.spent += coins;
        Host h = host(host);
        if (host != null) {
            a.spentOn.merge(host, coins, Long::sum);
            if (h != null) h.charm += coins;
        }
        logCoins(a, h == null ? "Spent" : "Spent on " + h.s("nickname"), -coins);
        return true;
    }

    void credit(Account a, long coins) {
        credit(a, coins, "Reward");
    }

    void credit(Account a, long coins, String type) {
        a.coins += coins;
        logCoins(a, type, coins);
    }

    /** A line of the coin log (CoinItem); a change of nothing is left out, except a VIP purchase. */
    void logCoins(Account a, String type, long change) {
        if (change != 0 || "VIP".equals(type)) {
            a.coinLogs.add(o("coinType", type, "changeCoins", (int) change, "createTime", System.currentTimeMillis()));
        }
    }

    /** Credits a paid order's product once: coins, VIP days or the royal pass. */
    Map<String, Object> settle(Account a, Order order) {
        if (!order.credited) {
            order.credited = true;
            JsonObject sku = order.sku;
            String type = sku.get("type").getAsString();
            int num = sku.get("num").getAsInt();
            if ("Coins".equals(type)) {
                credit(a, num + (sku.has("extraCoins") ? sku.get("extraCoins").getAsInt() : 0), "Recharge");
            } else if ("VIP".equals(type) || "SUB_VIP".equals(type)) {
                logCoins(a, "VIP", 0);
                a.vipExpire = Math.max(a.vipExpire, System.currentTimeMillis()) + num * DAY;
                if ("SUB_VIP".equals(type)) a.subVipType = 3;
                a.vipLevel = sku.get("vipType").getAsString();
            } else if ("royalPass".equals(type)) {
                a.pass = "elite".equals(sku.get("vipType").getAsString()) ? "elite" : "royal"; // royal, or elite upgraded (upgradePass)
            } else if ("Guard".equals(type) && host(order.host) != null) {
                a.guards.put(order.host, Math.max(a.guards.getOrDefault(order.host, 0L), System.currentTimeMillis()) + num * DAY);
            }
            a.recharged += Math.round(order.price() * 100);
            if (order.coupon != null) a.coupons.remove(order.coupon);
            a.orderCount++;
        }
        return o("orderNum", a.orderCount, "levelInfo", o("curLevel", wealthLevel(a)), "vipExpireTime", a.vipExpire,
                "subVipType", a.subVipType, "title", order.sku.get("title").getAsString());
    }

    /** Wealth comes from coins spent plus money paid (in cents). */
    long wealth(Account a) {
        return a.spent + a.recharged;
    }

    int wealthLevel(Account a) {
        JsonArray levels = seed.getAsJsonArray("wealthLevels");
        int level = 0;
        for (int i = 0; i < levels.size(); i++) if (wealth(a) >= levels.get(i).getAsLong()) level = i;
        return level;
    }

    /** The wealth level and the way to the next (WealthLevelInfo). */
    Map<String, Object> levelInfo(Account a) {
        JsonArray levels = seed.getAsJsonArray("wealthLevels");
        int level = wealthLevel(a), top = levels.size() - 1;
        long next = levels.get(Math.min(level + 1, top)).getAsLong();
        return o("level", level, "levelStr", "Lv" + level, "value", (int) wealth(a), "maxValue", (int) next,
                "progress", Math.min(1.0, wealth(a) / (double) Math.max(1, next)), "hasUnclaimedRewards", false);
    }

    /** Love with a host grows with the coins spent on her: level n needs 10^(n+1) coins. */
    static int loveLevel(long value) {
        int level = 0;
        for (long need = 100; value >= need && level < 6; need *= 10) level++;
        return level;
    }

    Map<String, Object> loveInfo(Account a, String host) {
        long value = a.spentOn.getOrDefault(host, 0L);
        int level = loveLevel(value);
        long min = level == 0 ? 0 : (long) Math.pow(10, level + 1);
        long max = (long) Math.pow(10, level + 2);
        return o("loveLevel", level, "loveTitle", "Level " + level, "loveValue", value, "maxLoveValue", max,
                "minLoveValue", min, "priviledgeDetailUrl", "",
                "guardExpireDays", a.guards.getOrDefault(host, 0L) > System.currentTimeMillis()
                        ? String.valueOf((a.guards.get(host) - System.currentTimeMillis()) / DAY + 1) : null,
                "lovePrivilegeStatus", level >= 2 ? "on" : "off");
    }

    // Renderers -----------------------------------------------------------------------------------

    /** A host as the app's Girl. */
    Map<String, Object> girl(Host h) {
        Account a = me();
        List<Object> avatars = new ArrayList<>();
        for (JsonElement p : h.a("photos")) avatars.add(o("url", p.getAsString(), "height", 800, "width", 600));
        Map<String, Object> g = o("authorId", h.udid, "udid", h.udid, "type", "girl", "userType", "chatGirl", "gender", "female",
                "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(), "avatarList", avatars,
                "age", h.i("age"), "country", h.s("country"), "countryCode", h.s("country"), "locale", h.s("locale"),
                "description", h.s("description"), "coinsPerMin", h.i("coinsPerMin"), "oriCoinsPerMin", h.i("coinsPerMin"),
                "status", h.status, "girlOnlineStatus", h.status, "living", h.b("living") && !"offline".equals(h.status),
                "liveStatus", h.b("living") && !"offline".equals(h.status) ? "living" : "offline",
                "charmValue", h.charm, "followCount", (a.follows.contains(h.udid) ? 1 : 0),
                "liked", a.follows.contains(h.udid), "blocked", a.blocks.contains(h.udid),
                "locked", h.i("unlockCoins") > 0 && !a.unlockedAuthors.contains(h.udid) && !a.vip(),
                "reported", a.reported.contains("author:" + h.udid), "canUnlockMoments", !a.unlockedMoments.contains(h.udid),
                "loveInfo", loveInfo(a, h.udid), "resourceList", videos(h), "activeTime", System.currentTimeMillis(), "showCoupleSpace", true,
                "partyInfo", partyInfo(h));
        // A living host's room, which her page previews for playSec seconds (not while she is in a call).
        if (Boolean.TRUE.equals(g.get("living")) && "online".equals(h.status)) g.put("roomInfo", o("streamId", "stream_" + h.udid, "playSec", 10, "partyId", partyInfo(h) == null ? null : partyInfo(h).get("partyId")));
        List<Object> tags = new ArrayList<>();
        for (JsonElement t : h.a("tags")) tags.add(o("showName", t.getAsString(), "tagId", hobbyId(t.getAsString())));
        g.put("showTagList", tags);
        return g;
    }

    /** A party host's room as Girl.PartyInfo, or null. */
    Map<String, Object> partyInfo(Host h) {
        if (!h.b("party")) return null;
        long gifts = 0;
        for (Account a : accounts.values()) gifts += a.spentOn.getOrDefault(h.udid, 0L);
        return o("partyId", Integer.parseInt(h.udid.replaceAll("\\D", "")), "title", h.s("nickname") + "'s party",
                "userCount", CallRoutes.audience(this, h.udid).size(), "cover", h.a("photos").get(0).getAsString(), "giftValues", (int) gifts);
    }

    List<Object> videos(Host h) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : h.a("videos")) {
            JsonObject v = e.getAsJsonObject();
            out.add(o("id", v.get("id").getAsInt(), "cover", v.get("cover").getAsString(), "playUrl", v.get("playUrl").getAsString(),
                    "duration", v.get("duration").getAsInt(), "type", "video", "width", 720, "height", 1280,
                    "coverList", list1(v.get("cover").getAsString()), "playUrlList", list1(v.get("playUrl").getAsString())));
        }
        return out;
    }

    /** The seed's hobby groups as tags, numbered 1, 2, … across the groups in the seed's order. */
    Map<String, List<Object>> hobbyGroups() {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        int id = 0;
        for (Map.Entry<String, JsonElement> e : cfg.getAsJsonObject("hobbies").entrySet()) {
            List<Object> tags = new ArrayList<>();
            for (JsonElement t : e.getValue().getAsJsonArray()) tags.add(o("tagId", ++id, "showName", t.getAsString()));
            groups.put(e.getKey(), tags);
        }
        return groups;
    }

    /** The id of a hobby tag by its name, or null. */
    Object hobbyId(String name) {
        for (List<Object> group : hobbyGroups().values()) {
            for (Object t : group) if (name.equals(((Map<?, ?>) t).get("showName"))) return ((Map<?, ?>) t).get("tagId");
        }
        return null;
    }

    /** The tags of the given ids, from the hobby groups. */
    List<Object> hobbyTags(List<String> ids) {
        List<Object> tags = new ArrayList<>();
        for (List<Object> group : hobbyGroups().values()) {
            for (Object t : group) if (ids.contains(String.valueOf(((Map<?, ?>) t).get("tagId")))) tags.add(t);
        }
        return tags;
    }

    static List<Object> list1(Object x) {
        List<Object> l = new ArrayList<>();
        l.add(x);
        return l;
    }

    List<Object> girls(Iterable<Host> hs) {
        List<Object> out = new ArrayList<>();
        for (Host h : hs) if (!me().blocks.contains(h.udid)) out.add(girl(h));
        return out;
    }

    /** The GirlList shape: every field the app reads without a default. */
    Map<String, Object> girlList(List<Object> items, int total) {
        boolean party = false;
        for (Host h : hosts.values()) party |= h.b("party") && h.b("living") && !"offline".equals(h.status);
        return o("count", total, "itemList", items, "recGirlList", new ArrayList<>(), "desc", "", "showPartyBanner", party);
    }

    /** The signed-in user as a Girl (the profile's shape). */
    Map<String, Object> userAsGirl(Account a) {
        Map<String, Object> g = o("authorId", a.udid, "udid", a.udid, "type", "user", "userType", "real", "gender", a.gender,
                "nickname", a.nickname, "avatar", a.avatar, "avatarList", list1(o("url", a.avatar, "height", 0, "width", 0)),
                "age", a.age, "country", a.country, "countryCode", a.country, "description", a.description,
                "level", wealthLevel(a), "levelInfo", levelInfo(a), "resourceList", a.resources, "whatsAppNum", a.phone);
        g.put("showTagList", hobbyTags(a.hobbies));
        return g;
    }

    /** Who wrote a moment or comment, as MomentsUser. */
    Map<String, Object> momentsUser(String udid) {
        Host h = host(udid);
        if (h != null) {
            return o("udid", h.udid, "deviceId", h.udid, "userType", "chatGirl", "gender", "female", "avatar", h.a("photos").get(0).getAsString(),
                    "nickname", h.s("nickname"), "age", String.valueOf(h.i("age")), "country", h.s("country"),
                    "followed", me().follows.contains(h.udid), "levelDesc", "");
        }
        Account a = accountByUdid(udid);
        String name = a == null ? "" : a.nickname;
        return o("udid", udid, "deviceId", a == null ? "" : String.valueOf(a.deviceId), "userType", "real",
                "gender", a == null ? "" : a.gender, "avatar", a == null ? "" : a.avatar, "nickname", name,
                "age", a == null ? "" : String.valueOf(a.age), "country", a == null ? "" : a.country, "followed", false,
                "levelDesc", a == null ? "" : "Lv" + wealthLevel(a));
    }

    Account accountByUdid(String udid) {
        for (Account a : accounts.values()) if (a.udid.equals(udid)) return a;
        return null;
    }

    Map<String, Object> moment(Moment m) {
        long comments = this.comments.values().stream().filter(c -> c.moment.equals(m.id) && !c.deleted).count();
        return o("id", m.id, "user", momentsUser(m.author), "content", m.content, "translateContent", "", "momentType", m.type,
                "resourceList", m.resources, "likeCount", m.likedBy.size(), "commentCount", String.valueOf(comments),
                "liked", m.likedBy.contains(me().udid), "createTime", m.time, "momentStatus", m.deleted ? "deleted" : "normal",
                "isTranslate", false, "adapterType", 0);
    }

    Map<String, Object> comment(Comment c, boolean withReplies) {
        List<Object> replies = new ArrayList<>();
        int count = 0;
        if (withReplies) {
            for (Comment r : comments.values()) {
                if (!r.deleted && c.id.equals(r.rootParentId) && !r.id.equals(c.id)) {
                    replies.add(comment(r, false));
                    count++;
                }
            }
        }
        return o("id", c.id, "parentId", c.parentId, "rootParentId", c.rootParentId, "content", c.content, "createTime", c.time,
                "fromUser", momentsUser(c.from), "toUser", c.to == null || c.to.isEmpty() ? null : momentsUser(c.to),
                "likeCount", c.likedBy.size(), "liked", c.likedBy.contains(me().udid), "deleted", c.deleted,
                "commentList", replies, "commentNum", count, "totalNumber", count);
    }

    Map<String, Object> chatItem(Msg m, Chat c) {
        boolean locked = m.unlockCoins > 0;
        return o("id", m.id, "index", m.index, "chatId", c == null ? 0 : c.chatId, "fromId", m.from, "toId", m.to,
                "dbAuthorId", c == null ? m.to : c.host, "msgType", m.type, "content", locked ? lockedContent(m) : m.content,
                "sendTime", m.time, "read", m.read, "sendStatus", 0, "awardCoins", m.awardCoins,
                "replyMsgId", m.replyId, "replyMsgStr", m.replyStr, "costType", locked ? "coins" : null,
                "contentModel", locked ? o("type", m.type, "coins", m.unlockCoins, "text", "") : null, "feedbackNode", m.feedbackNode);
    }

    /** A locked photo or video: its kind, price and cover, without what plays it. */
    static String lockedContent(Msg m) {
        JsonObject c = JsonParser.parseString(m.content).getAsJsonObject();
        JsonElement url = c.has("cover") ? c.get("cover") : c.has("imageUrl") ? c.get("imageUrl") : c.get("playUrl");
        c.remove("imageUrl");
        c.remove("playUrl");
        if (url != null) c.add("cover", url);
        c.addProperty("locked", true);
        c.addProperty("unlocked", false);
        c.addProperty("coins", m.unlockCoins);
        return c.toString();
    }

    Map<String, Object> gift(JsonObject g) {
        return o("id", g.get("id").getAsInt(), "name", g.get("name").getAsString(), "coins", g.get("coins").getAsInt(),
                "giftType", g.get("giftType").getAsString(), "costType", "coins", "imageUrl", g.get("imageUrl").getAsString(),
                "minLoveLevel", g.has("minLoveLevel") ? g.get("minLoveLevel").getAsInt() : 0);
    }

    List<Object> allGifts() {
        List<Object> out = new ArrayList<>();
        for (JsonObject g : gifts.values()) out.add(gift(g));
        return out;
    }

    Map<String, Object> sku(JsonObject s) {
        String type = s.get("type").getAsString();
        Map<String, Object> m = o("id", s.get("id").getAsInt(), "goodsId", s.get("goodsId").getAsString(), "type", type, "title", s.get("title").getAsString(),
                "desc", s.get("title").getAsString(), "num", s.get("num").getAsInt(), "price", s.get("price").getAsDouble(),
                "oriPrice", s.get("price").getAsDouble(), "lubiPrice", s.get("price").getAsDouble(), "oriLubiPrice", s.get("price").getAsDouble(),
                "imageUrl", "", "status", "on", "extraCoins", s.has("extraCoins") ? s.get("extraCoins").getAsInt() : 0,
                "ifSubScribe", s.has("ifSubScribe") && s.get("ifSubScribe").getAsBoolean(), "createTime", 0, "updateTime", 0,
                "ifLowPriceVip", s.has("ifLowPriceVip") && s.get("ifLowPriceVip").getAsBoolean(),
                "ifInstallment", s.has("ifInstallment") && s.get("ifInstallment").getAsBoolean(), "vipType", s.has("vipType") ? s.get("vipType").getAsString() : null,
                "bestOffer", false, "mostHot", false, "ifDefault", false, "discount", 0, "realDiscount", 0);
        // The special offer: an account's for a day from its start.
        boolean special = s.has("ifSpecial") && s.get("ifSpecial").getAsBoolean();
        m.put("ifSpecial", special);
        m.put("expireTime", special ? me().created + DAY : 0L);
        if (special) m.put("newSpecialBean", o("baseCoins", s.get("num").getAsInt(), "oriCoins", s.get("num").getAsInt(), "extraCoins", s.get("extraCoins").getAsInt()));
        return m;
    }

    /** The products by group, as ChatProducts (every group present). */
    Map<String, Object> chatProducts() {
        Map<String, Object> groups = o("Coins", new ArrayList<>(), "VIP", new ArrayList<>(), "SUB_VIP", new ArrayList<>(),
                "Guard", new ArrayList<>(), "royalPass", new ArrayList<>(), "Package", new ArrayList<>());
        for (JsonObject s : skus.values()) {
            @SuppressWarnings("unchecked")
            List<Object> l = (List<Object>) groups.get(s.get("type").getAsString());
            if (l != null) l.add(sku(s));
        }
        return groups;
    }

    Map<String, Object> card(Card c) {
        JsonObject t = seed.getAsJsonObject("cardTypes").getAsJsonObject(c.type);
        return o("id", c.id, "cardType", c.type, "cardName", t.get("cardName").getAsString(), "desc", t.get("cardName").getAsString(),
                "cardStatus", c.used ? "used" : c.expire < System.currentTimeMillis() ? "expired" : "available", "expiredTime", c.expire,
                "createTime", c.created, "currentTime", System.currentTimeMillis(),
                "configDetail", cardTerms(c.type));
    }

    /** A card kind's terms (ConfigDetail): a discount card's price is of the standard call price. */
    Map<String, Object> cardTerms(String type) {
        JsonObject t = seed.getAsJsonObject("cardTypes").getAsJsonObject(type);
        return o("freeSecs", t.has("freeSecs") ? t.get("freeSecs").getAsInt() : 0,
                "discount", t.has("discount") ? t.get("discount").getAsInt() : 0,
                "discountedCoinsPerMin", t.has("discount") ? CallRoutes.discountedPrice(cfgInt("coinsPerVideoCall"), t) : 0,
                "discountMins", t.has("discountMins") ? t.get("discountMins").getAsInt() : 0, "type", type, "payMethods", "");
    }

    Card usableCard(Account a, int id) {
        for (Card c : a.cards) if (c.id == id && !c.used && c.expire > System.currentTimeMillis()) return c;
        return null;
    }
}
