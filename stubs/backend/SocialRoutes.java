package backend;

import backend.BackendServer.Codes;
import backend.BackendServer.Req;
import backend.State.Account;
import backend.State.Comment;
import backend.State.Host;
import backend.State.Moment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

import static backend.BackendServer.fail;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.slice;

/**
 * Backend stand-in (see BackendServer): hosts and their lists, follows, likes and relations, moments
 * and comments, ranks.
 */
final class SocialRoutes {
    private SocialRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void register(BackendServer b) {
        State s = b.state;

        // Host lists.
        b.on("loadGirlList", r -> {
            List<Host> hs = new ArrayList<>();
            String area = r.str("area", "All");
            Set<String> tags = new HashSet<>(Arrays.asList(r.str("tagIds", "").split(",")));
            tags.remove("");
            for (Host h : s.hosts.values()) {
                if (!"All".equalsIgnoreCase(area) && !area.isEmpty() && !area.equalsIgnoreCase(h.s("country"))) continue;
                boolean tagged = tags.isEmpty();
                for (JsonElement t : h.a("tags")) tagged |= tags.contains(String.valueOf(s.hobbyId(t.getAsString())));
                if (!tagged) continue;
                String type = r.str("type", "");
                if ("online".equals(type) && "offline".equals(h.status)) continue;
                if ("follow".equals(type) && !s.me().follows.contains(h.udid)) continue;
                hs.add(h);
            }
            if ("hot".equals(r.str("type"))) hs.sort(Comparator.comparingLong((Host h) -> h.charm).reversed());
            if ("new".equals(r.str("type"))) Collections.reverse(hs);
            Map<String, Object> page = (Map<String, Object>) pageOf(s, hs, r.num("start", 0), r.num("count", 20));
            // One who follows no one is recommended the hosts online now.
            if ("follow".equals(r.str("type")) && hs.isEmpty() && r.num("start", 0) == 0) page.put("recGirlList", s.girls(online(s, null)));
            return page;
        });
        b.on("getLikeMeList", r -> pageOf(s, filter(s, h -> h.b("likesUser")), r.num("start", 0), r.num("count", 20)));
        b.on("getMatchList", r -> {
            // The cards to swipe: hosts online now whom the user has neither liked nor skipped yet.
            Account a = s.me();
            Map<String, Object> page = (Map<String, Object>) pageOf(s, filter(s, h -> !"offline".equals(h.status)
                    && !a.likes.contains(h.udid) && !a.skipped.contains(h.udid) && !a.blocks.contains(h.udid)), r.num("start", 0), 20);
            if (((List<?>) page.get("itemList")).isEmpty()) page.put("emptyListDesc", "You have seen everyone for now");
            return page;
        });
        b.on("getLoveGirlList", r -> pageOf(s, filter(s, h -> s.me().spentOn.containsKey(h.udid)
                && State.loveLevel(s.me().spentOn.get(h.udid)) >= r.num("loveLevel", 0)), 0, 0));
        b.on("refreshHotGirls", r -> {
            // The spin tab's wheel: its first set since the launch is drawn as the tab opens, each later one ends a spin.
            // The day's first spins are free; later ones cost the config's coinsPerSpin (the wheel's price).
            Account a = s.me();
            long today = LocalDate.now().toEpochDay();
            if (a.spinDay != today) {
                a.spinDay = today;
                a.spins = 0;
            }
            if (a.wheelDrawn && ++a.spins > s.seed.get("freeSpinsPerDay").getAsInt()
                    && !s.spend(a, s.seed.getAsJsonObject("wheel").get("price").getAsInt(), null)) {
                return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins to spin");
            }
            a.wheelDrawn = true;
            List<Host> online = online(s, null);
            Collections.shuffle(online, s.random);
            return pageOf(s, online, 0, 4);
        });
        b.on("getRecommendGirlAfterRating", r -> pageOf(s, online(s, r.str("uid")), 0, 4));
        b.on("getRecommendGirlForBusy", r -> pageOf(s, online(s, r.str("authorId")), 0, 4));
        b.on("getCardGirlList", r -> {
            // A usable call card works with any host online now; with none, the online hosts are recommended.
            boolean usable = s.usableCard(s.me(), r.num("cardId", -1)) != null;
            Map<String, Object> page = (Map<String, Object>) pageOf(s, usable ? online(s, null) : new ArrayList<>(),
                    r.num("start", 0), r.num("count", 20));
            if (((List<?>) page.get("itemList")).isEmpty() && r.num("start", 0) == 0) {
                page.put("recGirlList", s.girls(online(s, null)));
                page.put("emptyListDesc", usable ? "No one is online now" : "This card can no longer be used");
            }
            return page;
        });
        b.on("fetchTagData", r -> {
            // The hobby tags the hosts carry, with the ids loadGirlList filters by.
            Set<String> used = new HashSet<>();
            for (Host h : s.hosts.values()) for (JsonElement t : h.a("tags")) used.add(t.getAsString());
            Map<String, Object> tagMap = new LinkedHashMap<>();
            s.hobbyGroups().forEach((group, tags) -> {
                tags.removeIf(t -> !used.contains(((Map<?, ?>) t).get("showName")));
                if (!tags.isEmpty()) tagMap.put(group, tags);
            });
            return o("tagMap", tagMap);
        });
        b.on("loadAreaList", r -> AccountRoutes.areas(s));
        b.on("getAuthorVideos", r -> {
            String id = r.str("authorId", "");
            Host h = s.host(id);
            Account me = s.me();
            if (h == null) {
                Account a = id.equals(me.udid) ? me : s.accountByUdid(id);
                if (a == null) return BackendServer.http(404, "application/json", "{\"code\":1004,\"msg\":\"no such author\"}");
                return o("count", a.resources.size(), "itemList", a.resources, "girlInfo", s.userAsGirl(a),
                        "similarGirls", new ArrayList<>(), "similarGirlsCount", 0, "reported", false);
            }
            boolean locked = h.i("unlockCoins") > 0 && !me.unlockedAuthors.contains(h.udid) && !me.vip();
            List<Object> videos = s.videos(h);
            if (locked) for (Object v : videos) ((Map<String, Object>) v).put("limitSec", 3);
            List<Object> cards = new ArrayList<>();
            for (State.Card c : me.cards) if (s.usableCard(me, c.id) != null) cards.add(s.card(c));
            List<Object> similar = s.girls(online(s, h.udid));
            long moments = s.moments.values().stream().filter(m -> m.author.equals(h.udid) && !m.deleted).count();
            return o("count", videos.size(), "itemList", r.bool("withVideos") || r.str("withVideos") == null
                            ? slice(videos, r.num("start", 0), r.num("count", 0)) : new ArrayList<>(),
                    "girlInfo", s.girl(h), "availableCardList", cards, "similarGirls", similar, "similarGirlsCount", similar.size(),
                    "fansContentList", ChatRoutes.fansContent(s, h), "girlOpenMomentsNum", (int) moments,
                    "avatarFrameOutfitId", me.outfitInUse.get("avatarFrame"), "reported", me.reported.contains("author:" + h.udid),
                    "cpOutfitConfigBean", coupleOutfits(s, me));
        });

        // Follows, likes, relations and unlocks.
        b.on("followAuthor", r -> {
            Account a = s.me();
            String id = r.str("authorId", "");
            if (s.host(id) == null) return fail(Codes.NOT_FOUND, "No such user");
            if (a.blocks.contains(id)) return fail(Codes.BLOCKED, "Unblock this user first");
            if (a.follows.add(id)) a.count("follows");
            return ok();
        });
        b.on("unfollowAuthor", r -> {
            s.me().follows.remove(r.str("authorId", ""));
            return ok();
        });
        b.on("recordAction", r -> {
            Account a = s.me();
            String id = r.str("authorId", "");
            if (s.host(id) == null) return fail(Codes.NOT_FOUND, "No such user");
            if ("like".equals(r.str("action"))) {
                a.likes.add(id);
                a.skipped.remove(id);
            } else {
                a.likes.remove(id);
                a.skipped.add(id);
            }
            return ok();
        });
        b.on("fetchRelationList", r -> o("itemList", s.girls(relations(s))));
        b.on("removeRelation", r -> {
            s.me().skipped.add("relation:" + r.str("udid"));
            return ok();
        });
        b.on("unlockAuthor", r -> unlock(s, r.str("authorId"), s.me().unlockedAuthors));
        b.on("unlockMoments", r -> unlock(s, r.str("authorId"), s.me().unlockedMoments));
        b.on("getAssistGirlList", r -> {
            Account a = s.me();
            return o("itemList", slice(s.girls(s.hosts.values()), r.num("start", 0), r.num("count", 20)),
                    "assistExtraRatio", s.cfg.get("assistExtraRatio").getAsDouble(), "assistLeftCount", a.assistLeft,
                    "assistCardExpireTime", a.created + 7 * State.DAY);
        });
        b.on("assistGirl", r -> {
            Account a = s.me();
            String id = r.str("authorId", "");
            if (s.host(id) == null) return fail(Codes.NOT_FOUND, "No such user");
            if (a.assisted.contains(id)) return fail(Codes.DENIED, "You already assist her");
            if (a.assistLeft <= 0) return fail(Codes.DENIED, "No assists left");
            a.assistLeft--;
            a.assisted.add(id);
            return ok();
        });
        b.on("pushGirlUdids", r -> {
            for (String id : r.str("authorIds", "").split(",")) {
                Host h = s.host(id.trim());
                if (h != null && "online".equals(h.status) && !s.me().blocks.contains(h.udid)) {
                    return ok(o("uri", "app://sweetdate/chat?authorId=" + h.udid)); // HotGirlsDialog opens the chat with the girl it names
                }
            }
            return ok(o());
        });
        b.on("getWhatsapp", r -> {
            Account a = s.me();
            Host h = s.host(r.str("authorId"));
            if (h == null) return fail(Codes.NOT_FOUND, "No such user");
            String key = "whatsapp:" + h.udid;
            if (!a.vip() && !a.unlockedFans.contains(key)) {
                if (!s.spend(a, s.cfgInt("whatsappCoins"), h.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
                a.unlockedFans.add(key);
            }
            return ok(h.s("whatsapp"));
        });

        // Moments and comments.
        b.on("addMoment", r -> {
            Moment m = new Moment();
            m.id = s.id("m");
            m.author = s.me().udid;
            m.content = r.jstr("content");
            m.type = r.jstr("momentType").isEmpty() ? "text" : r.jstr("momentType");
            if (r.json != null && r.json.has("resourceList") && r.json.get("resourceList").isJsonArray()) {
                JsonArray res = r.json.getAsJsonArray("resourceList");
                for (JsonElement e : res) m.resources.add(b.gson().fromJson(e, Map.class));
            }
            if (m.content.isBlank() && m.resources.isEmpty()) return fail(Codes.DENIED, "Write something or add a picture");
            s.moments.put(m.id, m);
            return ok(m.id);
        });
        b.on("getMomentsList", r -> {
            Account a = s.me();
            String type = r.str("type", "");
            List<Moment> list = new ArrayList<>();
            for (Moment m : s.moments.values()) {
                if (m.deleted || a.blocks.contains(m.author) || "follow".equals(type) && !a.follows.contains(m.author)) continue;
                list.add(0, m);
            }
            if ("recommend".equals(type)) list.sort(Comparator.comparingInt((Moment m) -> -m.likedBy.size()));
            return moments(s, list, r);
        });
        b.on("getUserMoments", r -> {
            Account owner = s.accounts.get(r.num("deviceId", -1));
            String author = r.str("udid", "").isEmpty() && owner != null ? owner.udid : r.str("udid", "");
            List<Moment> list = new ArrayList<>();
            for (Moment m : s.moments.values()) if (!m.deleted && m.author.equals(author)) list.add(0, m);
            return moments(s, list, r);
        });
        b.on("getSquareDetail", r -> {
            Moment m = s.moments.get(r.str("squareId", ""));
            return m == null || m.deleted ? fail(Codes.NOT_FOUND, "This moment was deleted") : ok(s.moment(m));
        });
        b.on("squareLike", r -> likeMoment(s, r, true));
        b.on("squareDisLike", r -> likeMoment(s, r, false));
        b.on("squareDel", r -> {
            Moment m = s.moments.get(r.str("momentId", ""));
            if (m == null || m.deleted) return fail(Codes.NOT_FOUND, "This moment was deleted");
            if (!m.author.equals(s.me().udid)) return fail(Codes.DENIED, "Only its author can delete it");
            m.deleted = true;
            return ok();
        });
        b.on("getComments", r -> {
            String root = r.str("rootParentId", "").replaceFirst("^0$", ""); // the app asks for the top level with "0"
            List<Object> items = new ArrayList<>();
            for (Comment c : s.comments.values()) {
                if (c.deleted || !c.moment.equals(r.str("squareId"))) continue;
                boolean top = c.rootParentId == null || c.rootParentId.isEmpty() || c.rootParentId.equals("0");
                if (root.isEmpty() ? top : root.equals(c.rootParentId)) items.add(s.comment(c, root.isEmpty()));
            }
            return o("itemList", slice(items, r.num("offset", 0), r.num("count", 20)));
        });
        b.on("sendSquareComment", r -> {
            Moment m = s.moments.get(r.jstr("momentId"));
            if (m == null || m.deleted) return fail(Codes.NOT_FOUND, "This moment was deleted");
            if (r.jstr("content").isBlank()) return fail(Codes.DENIED, "Write a comment");
            Comment c = new Comment();
            c.id = s.id("c");
            c.moment = m.id;
            c.from = s.me().udid;
            c.parentId = r.jstr("parentId");
            c.rootParentId = r.jstr("rootParentId");
            Comment parent = s.comments.get(c.parentId);
            c.to = parent != null ? parent.from : r.jstr("toDeviceId");
            c.content = r.jstr("content");
            s.comments.put(c.id, c);
            return ok(s.comment(c, false));
        });
        b.on("commentLike", r -> likeComment(s, r, true));
        b.on("commentDisLike", r -> likeComment(s, r, false));
        b.on("commentDel", r -> {
            Comment c = s.comments.get(r.str("commentId", ""));
            if (c == null || c.deleted) return fail(Codes.NOT_FOUND, "This comment was deleted");
            Moment m = s.moments.get(c.moment);
            String me = s.me().udid;
            if (!c.from.equals(me) && (m == null || !m.author.equals(me))) return fail(Codes.DENIED, "You can't delete this comment");
            c.deleted = true;
            return ok();
        });
        b.on("getMomentNotificationMessages", r -> {
            String me = s.me().udid;
            List<Object> items = new ArrayList<>();
            for (Comment c : s.comments.values()) {
                Moment m = s.moments.get(c.moment);
                if (c.deleted || c.from.equals(me) || m == null) continue;
                Comment parent = s.comments.get(c.parentId);
                boolean mine = parent != null ? parent.from.equals(me) : m.author.equals(me);
                if (mine) items.add(o("type", parent != null ? "reply" : "comment", "user", s.momentsUser(c.from), "moment", s.moment(m),
                        "comment", s.comment(c, false), "replyComment", parent == null ? null : s.comment(parent, false), "createTime", c.time));
            }
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });
        b.on("getInsDetail", r -> o("graphql", o()));
        b.on("refreshPlayUrl", r -> {
            String url = r.str("url", "");
            if (!AccountRoutes.isUrl(url)) return fail(Codes.NOT_FOUND, "No such file");
            return ok(url.replaceAll("([?&])t=\\d+", "$1").replaceAll("[?&]$", "")
                    + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis());
        });

        // Entering a host's live room (EnterLive): by her udid, or by the room id "room_" + udid.
        b.on("enterLive", r -> {
            Host h = s.host(r.str("udid", CallRoutes.room(r.str("roomId"))));
            Account me = s.me();
            if (h == null || !h.b("living") || "offline".equals(h.status)) return fail(Codes.NOT_FOUND, "This room has closed");
            me.room = h.udid;
            // The room's treasure boxes not drawn yet (sendLuckyBox's), each as the room shows it, joined or not by the user.
            List<Object> boxes = new ArrayList<>();
            for (Map<String, Object> box : s.luckyBoxes.values()) {
                Map<String, Object> shown = (Map<String, Object>) box.get("box");
                if (!h.udid.equals(box.get("room")) || (Long) shown.get("drawTime") <= System.currentTimeMillis()) continue;
                shown = new LinkedHashMap<>(shown);
                shown.put("joined", ((List<String>) box.get("joined")).contains(me.udid));
                boxes.add(shown);
            }
            List<Object> audience = CallRoutes.audience(s, h.udid);
            Map<String, Object> streamer = CallRoutes.userInfo(h);
            streamer.putAll(o("age", h.i("age"), "country", h.s("country"), "followed", me.follows.contains(h.udid)));
            return o("roomInfo", CallRoutes.roomInfo(h),
                    "streamerInfo", streamer, "selfInfo", o("udid", me.udid, "nickname", me.nickname, "avatar", me.avatar, "user", true),
                    "liveTitle", h.s("description"), "liveStatus", "living", "hostNum", 1, "liveUserList", audience,
                    "liveUserNum", audience.size(), "coinsPerConnMin", h.i("coinsPerMin"),
                    // A party's seats: its host's own, then each of its guest hosts' (partyGuests).
                    "hostList", h.b("party") ? seats(s, h) : null, "luckyBoxList", boxes);
        });

        // Ranks, computed from the gifts sent in the rank's period (RankKeys: dailyRank, weeklyRank, allRank).
        b.on("fetchRankList", r -> {
            long since = since(r.str("rankType", ""));
            if ("sent".equals(r.str("tabType"))) {
                List<Object> items = userRank(s, a -> giftCoins(a, null, since));
                return o("count", items.size(), "itemList", items, "ruleList", Arrays.asList(
                        "Boys are ranked by the coins of the gifts they sent " + periodName(r.str("rankType", "")) + "."));
            }
            // The girls (and new girls): by the coins of the gifts they received in the period; with none, by charm.
            Map<String, Long> received = new LinkedHashMap<>();
            for (Account a : s.accounts.values()) {
                for (Host h : s.hosts.values()) {
                    long coins = giftCoins(a, h.udid, since);
                    if (coins > 0) received.merge(h.udid, coins, Long::sum);
                }
            }
            List<Object> items = received.isEmpty() ? hostRank(s) : hostRank(s, received);
            return o("count", items.size(), "itemList", items, "ruleList", Arrays.asList(
                    "Girls are ranked by the coins of the gifts they received " + periodName(r.str("rankType", "")) + "."));
        });
        b.on("getRankList", r -> {
            // A girl's supporters: the accounts by the coins of the gifts they sent her in the period.
            long since = since(r.str("rankType", ""));
            List<Object> items = userRank(s, a -> giftCoins(a, r.str("girlUdid", ""), since));
            return o("count", items.size(), "itemList", items);
        });
        b.on("getLiveGiftRankData", r -> {
            String girl = r.str("girlUdid", "");
            List<Object> items = userRank(s, a -> a.spentOn.getOrDefault(girl, 0L));
            Account me = s.me();
            int rank = 0;
            for (int i = 0; i < items.size(); i++) if (me.udid.equals(((Map<?, ?>) items.get(i)).get("udid"))) rank = i + 1;
            return o("itemList", items, "userInfo", rankItem(s, me, me.spentOn.getOrDefault(girl, 0L), rank));
        });
        b.on("getSendCoins", r -> {
            List<Object> items = new ArrayList<>();
            for (Object x : userRank(s, a -> a.spentOn.getOrDefault(r.str("udid", ""), 0L))) {
                Map<?, ?> m = (Map<?, ?>) x;
                items.add(o("nickname", m.get("nickname"), "avatar", m.get("avatar"), "sendGiftGems", m.get("charmValue")));
            }
            return o("itemList", items);
        });
        b.on("getCpRankList", r -> {
            // Couples by the love value of the gifts sent in the period: today, the last 7 days or all time.
            long since = since(r.str("rankType", ""));
            Map<String, long[]> love = new LinkedHashMap<>();
            for (Account a : s.accounts.values()) {
                for (Map<String, Object> g : a.giftLogs) {
                    if ((Long) g.get("sendTime") >= since) {
                        love.computeIfAbsent(a.deviceId + "/" + g.get("udid"), k -> new long[1])[0] += ((Number) g.get("addLoveValue")).longValue();
                    }
                }
            }
            List<Map.Entry<String, long[]>> couples = new ArrayList<>(love.entrySet());
            couples.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -e.getValue()[0]));
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, long[]> e : couples) {
                String[] key = e.getKey().split("/", 2);
                Account a = s.accounts.get(Integer.parseInt(key[0]));
                Host h = s.host(key[1]);
                if (h == null) continue;
                items.add(o("girlInfo", o("udid", h.udid, "authorId", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(),
                                "gender", "female", "age", h.i("age"), "country", h.s("country"), "userType", "chatGirl", "girlOnlineStatus", h.status),
                        "userInfo", o("nickname", a.nickname, "avatar", a.avatar, "age", a.age, "country", a.country, "score", String.valueOf(e.getValue()[0])),
                        "cpValue", (int) e.getValue()[0], "rank", items.size() + 1));
            }
            return o("count", items.size(), "itemList", items, "ruleList", Arrays.asList("Ranked by the love value of the gifts a couple shares."));
        });
        b.on("girlPkRank", r -> {
            List<Object> items = new ArrayList<>();
            int rank = 0;
            for (Object x : hostRank(s)) {
                Map<?, ?> m = (Map<?, ?>) x;
                items.add(o("udid", m.get("udid"), "nickname", m.get("nickname"), "avatar", m.get("avatar"), "country", m.get("country"),
                        "rank", ++rank, "charmValue", ((Number) m.get("charmValue")).intValue(), "topUsers", topUsers(s, (String) m.get("udid"))));
            }
            return o("itemList", items);
        });
        b.on("girlPkGiftRank", r -> o("itemList", topUsers(s, r.str("id", ""))));
        b.on("girlPkTopUserRank", r -> o("itemList", slice(topUsers(s, r.str("udid", "")), r.num("start", 0), r.num("count", 20))));
        b.on("getPrayRank", r -> {
            List<Object> items = new ArrayList<>();
            int rank = 0, mine = 0;
            List<Account> all = new ArrayList<>(s.accounts.values());
            all.sort(Comparator.comparingInt((Account a) -> -a.luckyPlays));
            for (Account a : all) {
                if (a.luckyPlays == 0) continue;
                rank++;
                if (a == s.me()) mine = rank;
                items.add(o("nickname", a.nickname, "avatar", a.avatar, "age", a.age, "country", a.country, "score", String.valueOf(a.luckyPlays)));
            }
            return o("itemList", items, "rank", mine, "score", String.valueOf(s.me().luckyPlays));
        });
    }

    interface HostTest {
        boolean test(Host h);
    }

    static List<Host> filter(State s, HostTest t) {
        List<Host> out = new ArrayList<>();
        for (Host h : s.hosts.values()) if (t.test(h)) out.add(h);
        return out;
    }

    /** The couple outfits on sale (CpOutfitConfigBean): the seed's couple nicknames at the days and coins buyOutfit charges,
     * and whether the account wears one now. */
    static Map<String, Object> coupleOutfits(State s, Account a) {
        List<Object> nicknames = new ArrayList<>();
        Integer held = null;
        for (JsonElement e : s.seed.getAsJsonArray("outfits")) {
            JsonObject outfit = e.getAsJsonObject();
            if (!"cpNickname".equals(outfit.get("type").getAsString())) continue;
            int id = outfit.get("id").getAsInt();
            List<Object> prices = new ArrayList<>();
            for (Map.Entry<String, JsonElement> p : outfit.getAsJsonObject("prices").entrySet()) {
                prices.add(o("days", Integer.parseInt(p.getKey()), "coins", p.getValue().getAsInt(), "title", p.getKey() + " days"));
            }
            nicknames.add(o("outfitId", id, "priceConfigList", prices, "loveLevelLimit", 0, "userLevelLimit", 0));
            if (a.outfits.getOrDefault(id, 0L) > System.currentTimeMillis()) held = id;
        }
        return o("cpNicknameStatus", held == null ? "closed" : "opened", "cpNicknameOutfitId", held,
                "cpNicknameConfig", o("cpOutfitList", nicknames, "description", "Wear a couple nickname with her"));
    }

    /** A party's seats (JoinUserInfo): its host's, then its guest hosts'. */
    static List<Object> seats(State s, Host party) {
        List<Host> seated = new ArrayList<>(Arrays.asList(party));
        for (JsonElement guest : party.a("partyGuests")) seated.add(s.host(guest.getAsString()));
        List<Object> out = new ArrayList<>();
        for (Host h : seated) {
            out.add(o("udid", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(),
                    "streamId", "stream_" + h.udid, "hasHost", true, "microphoneStatus", "ENABLED", "cameraStatus", "ENABLED"));
        }
        return out;
    }

    static List<Host> online(State s, String except) {
        return filter(s, h -> "online".equals(h.status) && !h.udid.equals(except) && !s.me().blocks.contains(h.udid));
    }

    /** The hosts the user follows or has spent on, less those removed from the list (the app's follows tab). */
    static List<Host> relations(State s) {
        Account a = s.me();
        return filter(s, h -> (a.follows.contains(h.udid) || a.spentOn.containsKey(h.udid)) && !a.skipped.contains("relation:" + h.udid));
    }

    /** A page of moments, as MomentsListData. */
    static Object moments(State s, List<Moment> list, Req r) {
        List<Object> items = new ArrayList<>();
        for (Moment m : slice(list, r.num("start", 0), r.num("count", 10))) items.add(s.moment(m));
        return o("itemList", items, "bannerList", new ArrayList<>());
    }

    static Object pageOf(State s, List<Host> hs, int start, int count) {
        List<Object> items = s.girls(hs);
        return s.girlList(slice(items, start, count), items.size());
    }

    private static Object unlock(State s, String id, Set<String> unlocked) {
        Host h = s.host(id);
        Account a = s.me();
        if (h == null) return fail(Codes.NOT_FOUND, "No such user");
        if (a.vip() || unlocked.contains(h.udid)) return ok();
        if (!s.spend(a, h.i("unlockCoins"), h.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
        unlocked.add(h.udid);
        return ok();
    }

    private static Object likeMoment(State s, Req r, boolean like) {
        Moment m = s.moments.get(r.str("momentId", ""));
        if (m == null || m.deleted) return fail(Codes.NOT_FOUND, "This moment was deleted");
        if (like) m.likedBy.add(s.me().udid);
        else m.likedBy.remove(s.me().udid);
        return ok();
    }

    private static Object likeComment(State s, Req r, boolean like) {
        Comment c = s.comments.get(r.str("commentId", ""));
        if (c == null || c.deleted) return fail(Codes.NOT_FOUND, "This comment was deleted");
        if (like) c.likedBy.add(s.me().udid);
        else c.likedBy.remove(s.me().udid);
        return ok();
    }

    static Map<String, Object> rankItem(State s, Account a, long value, int rank) {
        return o("udid", a.udid, "deviceId", String.valueOf(a.deviceId), "nickname", a.nickname, "avatar", a.avatar, "gender", a.gender,
                "age", a.age, "country", a.country, "userType", "real", "level", s.wealthLevel(a), "charmValue", value, "rank", rank);
    }

    /** Accounts ranked by a value they have spent; those with nothing spent are left out. */
    static List<Object> userRank(State s, ToLongFunction<Account> value) {
        List<Account> all = new ArrayList<>(s.accounts.values());
        all.removeIf(a -> value.applyAsLong(a) <= 0);
        all.sort(Comparator.comparingLong(value).reversed());
        List<Object> out = new ArrayList<>();
        for (Account a : all) out.add(rankItem(s, a, value.applyAsLong(a), out.size() + 1));
        return out;
    }

    static List<Object> hostRank(State s) {
        Map<String, Long> charm = new LinkedHashMap<>();
        for (Host h : s.hosts.values()) charm.put(h.udid, h.charm);
        return hostRank(s, charm);
    }

    /** The hosts of [values] ranked by their value. */
    static List<Object> hostRank(State s, Map<String, Long> values) {
        List<Host> hs = new ArrayList<>();
        for (String udid : values.keySet()) hs.add(s.host(udid));
        hs.sort(Comparator.comparingLong((Host h) -> values.get(h.udid)).reversed());
        List<Object> out = new ArrayList<>();
        for (Host h : hs) {
            out.add(o("udid", h.udid, "authorId", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(),
                    "gender", "female", "age", h.i("age"), "country", h.s("country"), "locale", h.s("locale"), "userType", "chatGirl",
                    "charmValue", values.get(h.udid), "rank", out.size() + 1, "girlOnlineStatus", h.status));
        }
        return out;
    }

    /** When a rank period began: today (dailyRank), the last 7 days (weeklyRank) or ever (allRank). */
    static long since(String period) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return "dailyRank".equals(period) ? today : "weeklyRank".equals(period) ? today - 6 * State.DAY : 0;
    }

    static String periodName(String period) {
        return "dailyRank".equals(period) ? "today" : "weeklyRank".equals(period) ? "in the last 7 days" : "in all";
    }

    /** The coins of the gifts an account sent since a time, to one host or (host null) to any. */
    static long giftCoins(Account a, String host, long since) {
        long coins = 0;
        for (Map<String, Object> g : a.giftLogs) {
            if ((Long) g.get("sendTime") >= since && (host == null || host.equals(g.get("udid")))) coins += ((Number) g.get("addLoveValue")).longValue();
        }
        return coins;
    }

    static List<Object> topUsers(State s, String host) {
        List<Object> out = new ArrayList<>();
        for (Object x : userRank(s, a -> a.spentOn.getOrDefault(host, 0L))) {
            Map<?, ?> m = (Map<?, ?>) x;
            out.add(o("id", m.get("udid"), "nickname", m.get("nickname"), "avatar", m.get("avatar"), "level", m.get("level"),
                    "charmValue", m.get("charmValue")));
        }
        return out;
    }
}
