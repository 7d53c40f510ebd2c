package backend;

import backend.BackendServer.Codes;
import backend.BackendServer.Req;
import backend.State.Account;
import backend.State.Chat;
import backend.State.Host;
import backend.State.Msg;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.http;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.slice;

/**
 * Backend stand-in (see BackendServer): chats with hosts (send, history, unread, the stranger folder,
 * the poll), gifts, unlocks, fan groups.
 */
final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(BackendServer b) {
        State s = b.state;

        b.on("user/sendMsg", r -> {
            Account a = s.me();
            Host h = s.host(r.str("authorId"));
            String type = r.str("msgType", "text");
            if (h == null) return fail(Codes.NOT_FOUND, "No such user");
            if (a.blocks.contains(h.udid)) return fail(Codes.BLOCKED, "You have blocked this user");
            if (r.str("content", "").isBlank()) return fail(Codes.DENIED, "The message is empty");
            Msg m = mine(s, a, s.chat(a, h.udid).msgs, h.udid, type, r);
            if ("gift".equals(type)) {
                Object error = giftFromContent(s, a, h, m);
                if (error != null) return error;
            } else if (h == s.official) { // feedback is free; an answer to the team's question keeps its topic (none: a plain message)
                String topic = r.str("feedbackNodeId", "").isEmpty() ? null : r.str("feedbackNodeId");
                m.feedbackNode = topic == null ? null : topic(s.official.seed.getAsJsonObject("feedbackTopics"), topic);
                if (topic != null && m.feedbackNode == null) m.feedbackNode = s.server.gson().toJsonTree(o("id", topic)).getAsJsonObject();
            } else if (!a.vip() && a.freeMsgs > 0) {
                a.freeMsgs--;
            } else if (!a.vip() && !s.spend(a, s.cfgInt("friendTextPrice"), h.udid)) {
                return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            }
            Chat c = s.chat(a, h.udid);
            c.msgs.add(m);
            a.count("messages");
            Map<String, Object> item = s.chatItem(m, c);
            if ("gift".equals(type)) { // the answer's gift carries the love with her it brought (loveInfo: girlId, loveValue, loveLevel)
                JsonObject gift = JsonParser.parseString(m.content).getAsJsonObject();
                Map<String, Object> love = s.loveInfo(a, h.udid);
                gift.add("loveInfo", s.server.gson().toJsonTree(o("girlId", h.udid, "loveValue", love.get("loveValue"), "loveLevel", love.get("loveLevel"))));
                item.put("content", gift.toString());
            }
            return o("code", 0, "msg", "success", "data", item);
        });
        b.on("chat/load", r -> {
            Account a = s.me();
            Chat c = s.chatById(a, r.num("chatId", -1));
            if (c == null && s.host(r.str("authorId")) != null) c = s.chat(a, r.str("authorId"));
            if (c == null) return http(404, "application/json", "{\"code\":1004,\"msg\":\"no such chat\"}");
            long before = r.lng("lastMsgId", 0);
            List<Msg> older = new ArrayList<>();
            for (Msg m : c.msgs) if (before <= 0 || m.id < before) older.add(m);
            int size = Math.max(1, r.num("pageSize", 20));
            List<Object> items = new ArrayList<>();
            for (Msg m : older.subList(Math.max(0, older.size() - size), older.size())) {
                m.read = true;
                items.add(s.chatItem(m, c));
            }
            Host h = s.host(c.host);
            boolean saidNothing = c.msgs.stream().noneMatch(m -> m.from.equals(a.udid));
            return o("itemList", items, "count", c.msgs.size(), "index", c.msgs.size(), "remainingMsgNum", a.vip() ? 999 : a.freeMsgs,
                    "sayHello", saidNothing, "latestContent", itemList(s, a, c), "girlInputing", false, "sendServerMode", false,
                    "fansContentShow", h != null && h.a("fansContent").size() > 0,
                    "assistGirlInfo", o("assistLeftCount", a.assistLeft, "assistExpireTime", a.created + 7 * State.DAY,
                            "assistRatio", s.cfg.get("assistExtraRatio").getAsDouble()));
        });
        b.on("getMsgList", r -> msgList(s, r.num("start", 0), false));
        b.on("getStrangerMsgList", r -> msgList(s, r.num("start", 0), true));
        b.on("clearChatHistory", r -> {
            Chat c = s.chatById(s.me(), r.num("chatId", -1));
            if (c == null) return fail(Codes.NOT_FOUND, "No such chat");
            c.msgs.clear();
            return ok();
        });
        b.on("cancelGift", r -> {
            Account a = s.me();
            Host h = s.host(r.str("dbAuthorId"));
            Chat c = h == null ? null : s.chat(a, h.udid);
            Msg m = null;
            if (c != null) for (Msg x : c.msgs) if (String.valueOf(x.id).equals(r.str("msgId"))) m = x;
            if (m == null || !"gift".equals(m.type) || !m.from.equals(a.udid)) return fail(Codes.NOT_FOUND, "No such gift");
            if (m.cancelled || System.currentTimeMillis() - m.time > s.cfgInt("cancelGiftIntSeconds") * 1000L) {
                return fail(Codes.DENIED, "This gift can no longer be taken back");
            }
            m.cancelled = true;
            s.credit(a, m.coins, "Gift returned");
            a.spent -= m.coins;
            a.spentOn.merge(h.udid, -(long) m.coins, Long::sum);
            h.charm -= m.coins;
            return ok();
        });
        b.on("unlockMessage", r -> {
            Account a = s.me();
            Host h = s.host(r.str("authorId"));
            Msg m = null;
            if (h != null) for (Msg x : s.chat(a, h.udid).msgs) if (x.id == r.lng("msgId", -1)) m = x;
            if (m == null) return o("code", Codes.NOT_FOUND, "msg", "No such message", "data", a.coins);
            if (m.unlockCoins > 0) {
                if (!s.spend(a, m.unlockCoins, h.udid)) return o("code", Codes.NOT_ENOUGH_COINS, "msg", "Not enough coins", "data", a.coins);
                m.unlockCoins = 0;
            }
            return o("code", 0, "msg", "success", "data", a.coins);
        });
        b.on("translate", r -> {
            Account a = s.me();
            List<String> texts = r.all("q");
            long cost = a.vip() ? 0 : (long) s.cfgInt("translateCoins") * texts.size();
            if (!s.spend(a, cost, null)) {
                return http(402, "application/json", "{\"code\":1001,\"msg\":\"Not enough coins to translate\"}");
            }
            // No translation engine here: each text comes back marked with the target language.
            List<Object> out = new ArrayList<>();
            for (String t : texts) out.add(o("translatedText", "[" + r.str("target", "en") + "] " + t, "detectedSourceLanguage", "und"));
            return o("data", o("translations", out));
        });
        b.on("getFansContent", r -> {
            Account a = s.me();
            Host h = s.host(r.str("girlUdid"));
            if (h == null) return http(404, "application/json", "{\"code\":1004,\"msg\":\"no such user\"}");
            return o("itemList", fansContent(s, h), "remainFreeUnlockCount", a.freeFansUnlocks, "showUploadMoreBtn", false,
                    "showVideoCallBtn", "online".equals(h.status), "avatar", h.a("photos").get(0).getAsString(), "nickname", h.s("nickname"),
                    "locale", h.s("locale"), "guardStatus", guard(s, a, h));
        });
        b.on("unlockFansContent", r -> {
            Account a = s.me();
            String id = r.str("contentId", "");
            for (Host h : s.hosts.values()) {
                for (JsonElement e : h.a("fansContent")) {
                    JsonObject f = e.getAsJsonObject();
                    if (!f.get("id").getAsString().equals(id)) continue;
                    if (a.unlockedFans.contains(id)) return ok();
                    if (a.freeFansUnlocks > 0) {
                        a.freeFansUnlocks--;
                    } else {
                        int coins = s.cfgInt("video".equals(f.get("resourceType").getAsString())
                                ? "unlockFansContentVideoCoins" : "unlockFansContentImageCoins");
                        if (!s.spend(a, coins, h.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
                    }
                    a.unlockedFans.add(id);
                    return ok();
                }
            }
            return fail(Codes.NOT_FOUND, "No such content");
        });
        b.on("giftMenuList", r -> {
            Host h = s.host(r.str("authorId"));
            List<Object> items = new ArrayList<>();
            if (h != null) for (JsonElement id : h.a("wishGiftIds")) items.add(o("serve", h.s("nickname") + " wishes for a " + s.gifts.get(id.getAsInt()).get("name").getAsString(),
                    "giftName", s.gifts.get(id.getAsInt()).get("name").getAsString(), "giftId", id.getAsLong()));
            return o("itemList", items);
        });
        b.on("smsRemind", r -> {
            Account a = s.me();
            if (s.host(r.str("authorUdid")) == null) return fail(Codes.NOT_FOUND, "No such user");
            if (a.smsUsed >= s.cfgInt("smsRemindMaxCount")) return fail(Codes.DENIED, "No reminders left today");
            a.smsUsed++;
            return ok();
        });
        b.on("lotteryChooseResult", r -> {
            s.me().count("lottery:" + r.str("decision", r.str("action", "")));
            return ok();
        });
        b.on("getCoupleSpaceList", r -> {
            Account a = s.me();
            Host h = s.host(r.str("girlId"));
            if (h == null) return http(404, "application/json", "{\"code\":1004,\"msg\":\"no such user\"}");
            List<Object> events = new ArrayList<>();
            long first = 0;
            for (Map<String, Object> g : a.giftLogs) {
                if (!h.udid.equals(g.get("udid"))) continue;
                long time = (Long) g.get("sendTime");
                if (first == 0) first = time;
                events.add(o("type", "gift", "description", "Sent " + g.get("giftName"), "time", time, "fromUser", true,
                        "extraInfo", o("giftId", g.get("giftId"), "loveLevel", State.loveLevel(a.spentOn.getOrDefault(h.udid, 0L)))));
            }
            Map<String, Object> love = s.loveInfo(a, h.udid);
            boolean open = (Integer) love.get("loveLevel") >= 2;
            return o("girlInfo", s.girl(h), "userInfo", o("udid", a.udid, "nickname", a.nickname, "avatar", a.avatar), "itemList", events,
                    "loveDays", first == 0 ? 0 : (int) ((System.currentTimeMillis() - first) / State.DAY) + 1, "loveInfo", love,
                    "minLoveLevel", 2, "rules", "Gifts raise your love level; the couple space opens at level 2.",
                    "alertWindowMsg", open ? null : "Reach love level 2 with " + h.s("nickname") + " to open your couple space");
        });

        // Fan groups: each host has one; following her makes the user a member.
        b.on("groupChatList", r -> {
            Account a = s.me();
            List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
            for (Host h : s.hosts.values()) (member(a, h) ? mine : others).add(group(s, a, h));
            return o("itemList", slice(mine, r.num("offset", 0), r.num("count", 20)), "recommendGroupList", others);
        });
        b.on("getGroupChatLatestMsg", r -> {
            Account a = s.me();
            Host h = s.host(r.str("groupUdid"));
            if (h == null) return http(404, "application/json", "{\"code\":1004,\"msg\":\"no such group\"}");
            List<Object> items = new ArrayList<>();
            for (Msg m : h.groupMsgs) if (m.index > r.lng("lastIndex", 0)) items.add(s.chatItem(m, null));
            return o("index", h.groupMsgs.size(), "canSendMsg", member(a, h), "itemList", items, "topNotice", h.s("description"),
                    "loveInfo", s.loveInfo(a, h.udid), "guardStatus", guard(s, a, h), "remainFreeUnlockCount", a.freeFansUnlocks,
                    "fansContentList", fansContent(s, h), "showUploadMoreBtn", false, "groupOwnerInfo", group(s, a, h),
                    "myUserInfo", o("userId", a.udid, "nickname", a.nickname, "userType", "real", "userLevel", s.wealthLevel(a)));
        });
        b.on("sendGroupChatMsg", r -> {
            Account a = s.me();
            Host h = s.host(r.str("groupUdid"));
            if (h == null) return fail(Codes.NOT_FOUND, "No such group");
            if (!member(a, h)) return fail(Codes.DENIED, "Follow her to join her fan group");
            if (r.str("content", "").isBlank()) return fail(Codes.DENIED, "The message is empty");
            Msg m = mine(s, a, h.groupMsgs, h.udid, r.str("msgType", "text"), r);
            if ("gift".equals(m.type)) {
                Object error = giftFromContent(s, a, h, m);
                if (error != null) return error;
            }
            h.groupMsgs.add(m);
            return ok(s.chatItem(m, null));
        });
        b.on("quitGroupChat", r -> {
            s.me().leftGroups.add(r.str("groupUdid", ""));
            return ok();
        });
        b.on("setGroupChatMute", r -> {
            s.me().groupMute = "mute".equals(r.str("operate"));
            return ok();
        });
        b.on("getGroupChatFansList", r -> fans(s, r, false));
        b.on("getGroupChatGuardFansList", r -> fans(s, r, true));
    }

    static Msg mine(State s, Account a, List<Msg> into, String to, String type, Req r) {
        Msg m = new Msg();
        m.id = s.nextLong();
        m.index = into.size() + 1;
        m.from = a.udid;
        m.to = to;
        m.type = type;
        m.content = r.str("content");
        m.replyId = r.str("replyMsgId");
        m.replyStr = r.str("replyMsgStr");
        m.read = true;
        return m;
    }

    /** Charges a gift message: its content is the gift as JSON (id, giftNum, costType). */
    static Object giftFromContent(State s, Account a, Host h, Msg m) {
        JsonObject g;
        try {
            g = JsonParser.parseString(m.content).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(Codes.DENIED, "Unknown gift");
        }
        int id = g.has("id") ? g.get("id").getAsInt() : -1;
        int num = g.has("giftNum") ? Math.max(1, g.get("giftNum").getAsInt()) : 1;
        String costType = g.has("costType") ? g.get("costType").getAsString() : "coins";
        Object error = sendGift(s, a, h, id, num, "freeGift".equals(costType));
        if (error == null) m.coins = "freeGift".equals(costType) ? 0 : s.gifts.get(id).get("coins").getAsInt() * num;
        return error;
    }

    /** Takes a gift's price (or one from the backpack) and records it for the gift logs and ranks. */
    static Object sendGift(State s, Account a, Host h, int id, int num, boolean fromBackpack) {
        JsonObject gift = s.gifts.get(id);
        if (gift == null) return fail(Codes.NOT_FOUND, "Unknown gift");
        if (a.blocks.contains(h.udid)) return fail(Codes.BLOCKED, "You have blocked this user");
        int price = gift.get("coins").getAsInt() * num;
        if (fromBackpack) {
            int have = a.freeGifts.getOrDefault(id, 0);
            if (have < num) return fail(Codes.NOT_ENOUGH_COINS, "Not enough of this gift in your backpack");
            a.freeGifts.put(id, have - num);
            a.spentOn.merge(h.udid, (long) price, Long::sum);
            h.charm += price;
        } else if (!s.spend(a, price, h.udid)) {
            return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
        }
        a.count("gifts");
        a.giftLogs.add(o("udid", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(), "giftId", id,
                "giftName", gift.get("name").getAsString(), "giftImage", gift.get("imageUrl").getAsString(), "giftNum", num,
                "addLoveValue", price, "sendTime", System.currentTimeMillis()));
        return null;
    }

    static boolean member(Account a, Host h) {
        return a.follows.contains(h.udid) && !a.leftGroups.contains(h.udid);
    }

    static String guard(State s, Account a, Host h) {
        return State.loveLevel(a.spentOn.getOrDefault(h.udid, 0L)) >= 2 ? "guard" : "none";
    }

    static Map<String, Object> group(State s, Account a, Host h) {
        Msg last = h.groupMsgs.isEmpty() ? null : h.groupMsgs.get(h.groupMsgs.size() - 1);
        return o("groupName", h.s("nickname") + "'s fans", "ownerUdid", h.udid, "description", h.s("description"), "mute", a.groupMute,
                "lastMsgTime", last == null ? 0L : last.time, "latestMsgIndex", h.groupMsgs.size(), "unread", 0, "type", "fans",
                "avatar", h.a("photos").get(0).getAsString(), "nickname", h.s("nickname"), "locale", h.s("locale"));
    }

    static List<Object> fansContent(State s, Host h) {
        Account a = s.me();
        List<Object> out = new ArrayList<>();
        for (JsonElement e : h.a("fansContent")) {
            JsonObject f = e.getAsJsonObject();
            boolean open = a.unlockedFans.contains(f.get("id").getAsString());
            out.add(o("id", f.get("id").getAsString(), "udid", h.udid, "resourceType", f.get("resourceType").getAsString(),
                    "cover", f.get("cover").getAsString(), "playUrl", open ? f.get("playUrl").getAsString() : null, "unlocked", open,
                    "text", f.get("text").getAsString(), "free", a.freeFansUnlocks > 0));
        }
        return out;
    }

    private static Object fans(State s, Req r, boolean guardsOnly) {
        Host h = s.host(r.str("udid"));
        List<Object> items = new ArrayList<>();
        if (h != null) {
            for (Account a : s.accounts.values()) {
                long love = a.spentOn.getOrDefault(h.udid, 0L);
                if (!member(a, h) || guardsOnly && State.loveLevel(love) < 2) continue;
                items.add(o("userId", a.udid, "avatar", a.avatar, "nickname", a.nickname, "country", a.country,
                        "userLevel", s.wealthLevel(a), "loveValue", (int) love));
            }
        }
        return o("itemList", slice(items, r.num("offset", 0), r.num("count", 20)));
    }

    /** One row of the chat list (MsgList.ItemList): the host, the last message and the unread count. */
    static Map<String, Object> itemList(State s, Account a, Chat c) {
        Host h = s.host(c.host);
        Msg last = c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1);
        int unread = (int) c.msgs.stream().filter(m -> !m.read).count();
        List<Object> avatars = new ArrayList<>();
        for (JsonElement p : h.a("photos")) avatars.add(o("url", p.getAsString(), "height", 800, "width", 600));
        Map<String, Object> user = o("id", h.udid, "udid", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(), "avatarList", avatars,
                "description", h.s("description"), "age", h.i("age"), "locale", h.s("locale"), "gender", "female",
                "girlOnlineStatus", h.status, "type", "chatGirl", "living", h.b("living") && !"offline".equals(h.status));
        return o("user", user, "chatId", c.chatId, "sendTime", last == null ? 0L : last.time, "type", last == null ? "text" : last.type,
                "content", last == null ? "" : rowText(last), "unread", unread,
                "lastMsgFromUid", last == null ? null : last.from, "index", c.msgs.size(), "msgId", last == null ? 0L : last.id);
    }

    /** What a row shows of a message, as the app words it (ChatPresenterImpl.syncLatestMsgToList). */
    static String rowText(Msg m) {
        switch (m.type) {
            case "image":
                return "[image]";
            case "video":
                return "[video]";
            case "videoCall":
                return "[video call]";
            default:
                try {
                    JsonElement text = JsonParser.parseString(m.content).getAsJsonObject().get("text");
                    return text == null || text.isJsonNull() ? "" : text.getAsString();
                } catch (RuntimeException e) {
                    return m.content == null ? "" : m.content;
                }
        }
    }

    /**
     * The message list (MsgList) from start on: chats the user took part in or whose host he
     * follows, newest first; the others in the stranger folder (or, for strangers, those alone);
     * hosts he asked to hear about once free; his fan groups and the game center as rows.
     */
    /** The node of the official account's feedback tree whose id is id, or null. */
    static JsonObject topic(JsonObject node, String id) {
        if (node == null || id.equals(node.get("id").getAsString())) return node;
        if (!node.has("subNodeItemList")) return null;
        for (JsonElement e : node.getAsJsonArray("subNodeItemList")) {
            JsonObject found = topic(e.getAsJsonObject(), id);
            if (found != null) return found;
        }
        return null;
    }

    static Object msgList(State s, int start, boolean strangers) {
        Account a = s.me();
        List<Chat> chats = new ArrayList<>(a.chats.values());
        chats.removeIf(c -> a.blocks.contains(c.host) || c.msgs.isEmpty());
        chats.sort(Comparator.comparingLong((Chat c) -> -c.msgs.get(c.msgs.size() - 1).time));
        List<Object> items = new ArrayList<>();
        int unread = 0, strangerUnread = 0;
        Map<String, Object> stranger = null;
        for (Chat c : chats) {
            Map<String, Object> row = itemList(s, a, c);
            int n = (Integer) row.get("unread");
            unread += n;
            boolean known = a.follows.contains(c.host) || c.msgs.stream().anyMatch(m -> m.from.equals(a.udid));
            if (known != strangers) {
                items.add(row);
            } else {
                strangerUnread += n;
                if (stranger == null) stranger = o("title", "Strangers", "desc", row.get("content"), "sendTime", row.get("sendTime"));
            }
        }
        if (stranger != null) stranger.put("unread", strangerUnread);
        if (strangers) stranger = null;
        Map<String, Object> groups = null;
        for (Host h : s.hosts.values()) {
            if (!member(a, h)) continue;
            Msg last = h.groupMsgs.isEmpty() ? null : h.groupMsgs.get(h.groupMsgs.size() - 1);
            long time = last == null ? 0L : last.time;
            if (groups == null || time > (Long) groups.get("lastMsgTime")) {
                groups = o("title", "Fan groups", "description", last == null ? h.s("nickname") + "'s fans" : rowText(last),
                        "lastMsgTime", time, "unReadCount", 0, "insertIndex", 0);
            }
        }
        Host calling = null;
        for (String id : strangers ? new ArrayList<String>() : new ArrayList<>(a.busyNotify)) {
            Host h = s.host(id);
            if (h != null && "online".equals(h.status)) {
                calling = h;
                a.busyNotify.remove(id);
                break;
            }
        }
        List<Object> living = new ArrayList<>();
        for (Host h : s.hosts.values()) if (h.b("living") && !"offline".equals(h.status) && !a.blocks.contains(h.udid)) living.add(s.girl(h));
        return o("itemList", slice(items, start, 0), "count", items.size(), "unread", unread, "strangerChatBean", stranger,
                "videoCallGirl", calling == null ? null : s.girl(calling), "remainingChatNum", a.vip() ? 999 : a.freeMsgs,
                "likeMeList", s.girls(SocialRoutes.filter(s, h -> h.b("likesUser"))), "livingGirlList", living,
                "showMoreLiving", living.size() > 3, "groupChatBean", strangers ? null : groups,
                "gameBannerBean", strangers || s.cfg.getAsJsonArray("games").size() == 0 ? null
                        : o("title", "Game center", "description", "Play and win coins", "uri", "", "index", 1));
    }
}
