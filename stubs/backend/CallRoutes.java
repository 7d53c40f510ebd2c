package backend;

import backend.BackendServer.Codes;
import backend.State.Account;
import backend.State.Call;
import backend.State.Card;
import backend.State.Host;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import im.zego.zegoexpress.ZegoExpressEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static backend.BackendServer.fail;
import static backend.BackendServer.http;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.slice;

/**
 * Backend stand-in (see BackendServer): video calls and their records, random match, live rooms,
 * three-person calls.
 */
final class CallRoutes {
    private CallRoutes() {
    }

    static void register(BackendServer b) {
        State s = b.state;

        b.on("getVideoCallGirl", r -> {
            Account a = s.me();
            Host h = s.host(r.str("girlId"));
            if (h == null) return http(404, "application/json", "{\"code\":1004,\"msg\":\"no such user\"}");
            return callBean(s, a, h, a.blocks.contains(h.udid) ? "blocked" : "call", r.num("cardId", -1));
        });
        b.on("requestGirlCall", r -> {
            Account a = s.me();
            Host h = s.host(r.str("udid"));
            if (h == null) return fail(Codes.NOT_FOUND, "No such user");
            if (a.blocks.contains(h.udid)) return fail(Codes.BLOCKED, "You have blocked this user");
            if (!"online".equals(h.status)) {
                List<Host> others = SocialRoutes.online(s, h.udid);
                if (r.bool("mustThisGirl") || others.isEmpty()) return fail(Codes.BUSY, h.s("nickname") + " is busy now");
                h = others.get(s.random.nextInt(others.size()));
            }
            if (a.coins < h.i("coinsPerMin")) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins for a call");
            return ok(h.udid);
        });
        b.on("reportPlayStart", r -> {
            Call c = open(s, r.str("udid"));
            if (c != null) c.start = System.currentTimeMillis();
            return ok();
        });
        b.on("callDuration", r -> {
            Call c = open(s, r.str("girlId"));
            if (c == null) return fail(Codes.NOT_FOUND, "No call with her is going on");
            return bill(s, c, Math.max(0, r.num("seconds", 0)));
        });
        // A hang-up: a call that connected is billed for the time since reportPlayStart, by the server's clock; a random
        // match that never switched to paid (matchSwitchMode) ends unbilled, as the app counts it a free match.
        b.on("reportStopVideoCall", r -> {
            Call c = open(s, r.str("girlId"));
            if (c == null || c.start == 0 || c.match() && c.coins == 0) return endOpen(s, r.str("girlId"));
            return bill(s, c, (int) Math.ceil((System.currentTimeMillis() - c.start) / 1000.0));
        });
        b.on("cancelChat", r -> endOpen(s, r.str("girlId")));
        b.on("busyCallNotify", r -> {
            Host h = s.host(r.str("udid"));
            if (h == null) return fail(Codes.NOT_FOUND, "No such user");
            s.me().busyNotify.add(h.udid);
            // A host busy with someone else's call (one the stand-in doesn't hold) ends it after a while.
            if ("busy".equals(h.status) && h.freeAt == 0) h.freeAt = System.currentTimeMillis() + s.cfgInt("busyCallSeconds") * 1000L;
            return ok();
        });
        b.on("getCallHistory", r -> {
            List<Object> items = new ArrayList<>();
            List<Call> calls = s.me().calls;
            for (int i = calls.size() - 1; i >= 0; i--) {
                Call c = calls.get(i);
                if (s.me().reported.contains("author:" + c.host)) continue;
                items.add(o("callId", c.callId, "girlInfo", s.girl(s.host(c.host)), "videoCallType", c.type, "startTime", c.start,
                        "duration", c.seconds, "coins", c.coins, "ended", c.ended));
            }
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)), "count", items.size());
        });
        b.on("matchUser", r -> {
            Account a = s.me();
            String area = r.str("area", "All");
            List<Host> free = SocialRoutes.online(s, null);
            free.removeIf(h -> !"All".equalsIgnoreCase(area) && !area.isEmpty() && !area.equalsIgnoreCase(h.s("country")));
            if (free.isEmpty()) return fail(Codes.BUSY, "No one is free right now, try again soon");
            Host h = free.get(s.random.nextInt(free.size()));
            // A user who can't pay her is refused, unless he is due the return reward: he gets a free match, in whose
            // room he hears of it (tellBackFree).
            boolean freeMatch = "free".equals(r.str("limitType")) || a.coins < h.i("coinsPerMin") && ShopRoutes.backFreeDue(s, a);
            if (!freeMatch && a.coins < h.i("coinsPerMin")) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins for a call");
            Map<String, Object> bean = callBean(s, a, h, freeMatch ? "freeMatch" : "match", -1);
            // A match's free preview (matchPlaySec), its switch-to-pay tip (matchSwitchTipSec) and its rating after.
            bean.put("matchPlaySec", s.cfgInt("matchPlaySec"));
            bean.put("showContinueTipsStartSec", s.cfgInt("matchSwitchTipSec"));
            bean.put("showMatchContinueTipsBtn", s.cfgInt("matchSwitchTipSec") > 0);
            bean.put("showRateWindow", s.cfg.get("matchRateWindow").getAsBoolean());
            if (bean.get("roomInfo") != null) tellBackFree(s, a, (String) ((Map<?, ?>) bean.get("roomInfo")).get("roomId"), h.udid);
            return o("code", 0, "msg", "success", "data", bean);
        });
        b.on("matchLive", r -> {
            for (Call c : s.me().calls) if (!c.ended && c.match()) end(s, c);
            return ok();
        });
        b.on("matchSwitchMode", r -> {
            Account a = s.me();
            Call c = open(s, r.str("girlId"));
            if (c == null) return fail(Codes.NOT_FOUND, "No call with her is going on");
            Host h = s.host(c.host);
            if (!s.spend(a, h.i("coinsPerMin"), h.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            c.coins += h.i("coinsPerMin");
            if ("freeMatch".equals(c.type)) c.type = "match";
            return ok();
        });
        b.on("notifyGirl", r -> {
            for (Call c : s.me().calls) {
                if (!c.ended && c.callId.equals(r.str("callId"))) {
                    if (c.match()) tellBackFree(s, s.me(), "room_" + c.callId, c.host);
                    return ok(o("hisUdid", c.host, "hisStreamId", "stream_" + c.host, "roomId", "room_" + c.callId,
                            "streamId", "stream_" + s.me().udid, "callId", c.callId));
                }
            }
            return fail(Codes.NOT_FOUND, "The call has ended");
        });
        b.on("pictureScan", r -> AccountRoutes.isUrl(r.str("imageUrl")) ? ok(o("countdown", 0)) : fail(Codes.DENIED, "No picture"));
        b.on("videoCallblur", r -> {
            s.me().count("blur:" + r.str("action"));
            return ok();
        });
        b.on("reportCall", r -> {
            Object answer = AccountRoutes.report(s, "call:" + r.str("callId") + ":" + r.str("authorId"), r);
            return ((Map<?, ?>) answer).get("code").equals(0) ? ok("Thanks, we will look into it") : answer;
        });

        // Live rooms.
        b.on("multLivingList", r -> {
            List<Object> items = new ArrayList<>();
            for (Host h : s.hosts.values()) {
                if (!h.b("living") || "offline".equals(h.status) || s.me().blocks.contains(h.udid)) continue;
                items.add(o("streamerInfo", userInfo(h), "userType", "chatGirl", "roomInfo", roomInfo(h),
                        "liveStatus", h.b("party") ? "Partying" : "living", "liveUserNum", audience(s, h.udid).size(),
                        "liveCover", h.a("photos").get(0).getAsString(), "liveTitle", h.s("description"), "partyInfo", s.partyInfo(h)));
            }
            // The app asks from an offset ("page"), which it moves on by the items it got.
            return o("itemList", slice(items, r.num("page", 0), r.num("count", 20)));
        });
        b.on("liveUserList", r -> o("liveUserList", slice(audience(s, room(r.str("roomId"))), r.num("start", 0), r.num("count", 20))));
        b.on("multLiveUserList", r -> o("liveUserList", slice(audience(s, room(r.str("userId"))), r.num("start", 0), r.num("count", 20))));
        b.on("getGiftHistory", r -> {
            String host = room(r.str("roomId"));
            List<Object> items = new ArrayList<>();
            for (Account a : s.accounts.values()) {
                for (Map<String, Object> g : a.giftLogs) {
                    if (!host.equals(g.get("udid"))) continue;
                    items.add(o("senderInfo", o("udid", a.udid, "nickname", a.nickname, "avatar", a.avatar), "createTime", g.get("sendTime"),
                            "giftMessage", o("giftId", g.get("giftId"), "giftName", g.get("giftName"), "giftNum", g.get("giftNum"),
                                    "imageUrl", g.get("giftImage"))));
                }
            }
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });

        // Three-person calls: the calling girl, an invited one, and the paying user.
        b.on("getThreesomeGirlList", r -> o("itemList", slice(s.girls(SocialRoutes.online(s, null)), 0, r.num("count", 20)),
                "description", "Invite a second girl; the call costs " + s.cfgInt("threesomeCallPrice") + " coins a minute."));
        b.on("loadThreesomeGirlList", r -> SocialRoutes.pageOf(s, SocialRoutes.online(s, r.str("callingGirlId")), 0, r.num("count", 20)));
        b.on("inviteGirlThreesome", r -> {
            Account a = s.me();
            Host g = s.host(r.str("girlUdid"));
            if (g == null) return fail(Codes.NOT_FOUND, "No such user");
            if (!"online".equals(g.status)) return fail(Codes.BUSY, g.s("nickname") + " is busy now");
            if (a.coins < s.cfgInt("threesomeCallPrice")) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            String id = r.str("tCallId", "");
            Map<String, Object> t = s.threesomes.get(id);
            if (t == null) {
                id = s.id("tc");
                t = o("callId", id, "g1", r.str("callingGirlId", ""), "topic", r.str("topic", ""), "start", System.currentTimeMillis());
                s.threesomes.put(id, t);
            }
            if (t.containsKey("g2")) return fail(Codes.BUSY, "The call is full");
            t.put("g2", g.udid);
            g.status = "busy";
            // She answers a moment later: ZEGO's server tells the user's call room with the first girl (pk_call).
            Call call = open(s, (String) t.get("g1"));
            if (call != null) {
                String room = "room_" + call.callId, from = g.udid;
                String command = s.server.gson().toJson(o("type", "pk_call", "data", o("tcallId", id, "userUdid", a.udid,
                        "roomId", "room_" + id, "streamerId", "stream_" + g.udid)));
                CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> ZegoExpressEngine.sendCustomCommand(room, from, command));
            }
            return ok(o("tCallId", id));
        });
        b.on("joinedThreesome", r -> {
            Map<String, Object> t = s.threesomes.get(r.str("tCallId", ""));
            return t == null || t.containsKey("ended") ? fail(Codes.NOT_FOUND, "The call has ended") : ok(threesome(s, t));
        });
        b.on("roomInfoThreesome", r -> {
            Map<String, Object> t = s.threesomes.get(r.str("tCallId", ""));
            return t == null || t.containsKey("ended") ? o("callId", "-1") : threesome(s, t);
        });
        b.on("kickThreesome", r -> {
            Map<String, Object> t = s.threesomes.get(r.str("tCallId", ""));
            if (t == null || t.containsKey("ended")) return fail(Codes.NOT_FOUND, "The call has ended");
            for (String slot : new String[]{"g1", "g2"}) {
                if (r.str("girlUdid", "").equals(t.get(slot))) {
                    t.remove(slot);
                    free(s, r.str("girlUdid"));
                    return ok();
                }
            }
            return fail(Codes.NOT_FOUND, "She is not in this call");
        });
        b.on("quitThreesome", r -> {
            Account a = s.me();
            Map<String, Object> t = s.threesomes.get(r.str("tCallId", ""));
            if (t == null || t.containsKey("ended")) return fail(Codes.NOT_FOUND, "The call has ended");
            long cost = (long) Math.ceil(r.lng("callTimeSec", 0) / 60.0) * s.cfgInt("threesomeCallPrice");
            long taken = Math.min(cost, a.coins);
            s.spend(a, taken, (String) t.get("g2"));
            t.put("ended", r.str("quitReason", "quit"));
            free(s, (String) t.get("g2"));
            a.count("calls");
            return taken < cost ? fail(Codes.NOT_ENOUGH_COINS, "The call ran out of coins") : ok();
        });
        b.on("threesomeSendMsg", r -> {
            Map<String, Object> t = s.threesomes.get(r.str("tCallId", ""));
            if (t == null || t.containsKey("ended")) return fail(Codes.NOT_FOUND, "The call has ended");
            Host to = s.host(r.str("toUdid"));
            if ("gift".equals(r.str("msgType"))) {
                if (to == null) return fail(Codes.NOT_FOUND, "No such user");
                State.Msg m = ChatRoutes.mine(s, s.me(), new ArrayList<>(), to.udid, "gift", r);
                Object error = ChatRoutes.giftFromContent(s, s.me(), to, m);
                if (error != null) return error;
            }
            s.me().count("threesomeMsg");
            return ok();
        });
    }

    /** A user due the back free coins hears of them in a match's room (command_data), as getBackFreeCoins pays them. */
    static void tellBackFree(State s, Account a, String room, String from) {
        if (!ShopRoutes.backFreeDue(s, a)) return;
        String command = s.server.gson().toJson(o("type", "command_data", "data", o("title", "Welcome back",
                "desc", "Free coins to start chatting again", "freeCoins", s.cfgInt("backFreeCoins"))));
        CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> ZegoExpressEngine.sendCustomCommand(room, from, command));
    }

    /** What a call to a host would be: busy, not affordable, free with a free-call card, or paid (at a discount card's price). */
    static Map<String, Object> callBean(State s, Account a, Host h, String kind, int cardId) {
        int ori = h.i("coinsPerMin");
        Card card = s.usableCard(a, cardId);
        JsonObject discount = card != null && "discount".equals(card.type) ? s.seed.getAsJsonObject("cardTypes").getAsJsonObject("discount") : null;
        int price = discount == null ? ori : discountedPrice(ori, discount);
        String type;
        List<Object> busy = null;
        if ("blocked".equals(kind)) {
            type = "10s";
        } else if (!"online".equals(h.status)) {
            type = "busy";
            busy = s.girls(SocialRoutes.online(s, h.udid));
        } else if (card != null && discount == null || "freeMatch".equals(kind)) {
            type = "freeZego";
        } else if (a.coins < price) {
            type = "blurVideo";
            card = null;
        } else {
            type = "payZego";
        }
        Map<String, Object> room = null;
        String callId = null;
        if (type.endsWith("Zego")) {
            Call c = new Call();
            c.callId = s.id("call");
            c.host = h.udid;
            c.type = "call".equals(kind) ? type : kind;
            if (card != null) {
                card.used = true;
                c.cardId = card.id;
                c.cardType = card.type;
            }
            a.calls.add(c);
            h.status = "busy";
            callId = c.callId;
            room = o("roomId", "room_" + c.callId, "streamId", "stream_" + a.udid, "hisStreamId", "stream_" + h.udid, "callId", c.callId);
        }
        Map<String, Object> g = s.girl(h);
        return o("girlId", h.udid, "nickname", h.s("nickname"), "avatar", g.get("avatar"), "avatarList", g.get("avatarList"),
                "age", h.i("age"), "gender", "female", "locale", h.s("locale"), "userType", "chatGirl", "coinsPerMin", price,
                "oriCoinsPerMin", ori, "coins", (int) a.coins, "connectSec", "blurVideo".equals(type) ? 0 : 3,
                "playSec", "freeZego".equals(type) && card != null ? s.cardTerms(card.type).get("freeSecs") : 0, // a free card's free seconds
                "remainSec", price == 0 ? 0 : (int) (a.coins / price * 60), "videoCallType", type, "roomInfo", room,
                "liked", a.likes.contains(h.udid), "loveInfo", s.loveInfo(a, h.udid), "cardId", card == null ? -1 : card.id,
                "cardType", card == null ? null : card.type, "priceDiscount", discount == null ? 0 : discount.get("discount").getAsInt(),
                "discountMins", discount == null ? -1 : discount.get("discountMins").getAsInt(),
                "showFreeWindow", card != null, "busyGirlList", busy, "showBusyNotifyBtn", busy != null && !a.busyNotify.contains(h.udid),
                "busyDesc", busy == null ? null : h.s("nickname") + " is busy now", "desc", callId,
                "alertUserDesc", "blocked".equals(kind) ? "You have blocked this user" : null, "ifShowFollow", !a.follows.contains(h.udid),
                "gameList", AccountRoutes.moreItems(), "spinOptionList", spinOptions(s), "showBlurScreen", "payZego".equals(type),
                "tempActivityOptionList", activities(s));
    }

    /** The gift wheel of a call: the seed's eight options (callSpin), each a gift of the catalog times its num. */
    static List<Object> spinOptions(State s) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("callSpin")) {
            JsonObject g = s.gifts.get(e.getAsJsonObject().get("giftId").getAsInt());
            int num = e.getAsJsonObject().get("num").getAsInt();
            out.add(o("id", out.size() + 1, "giftId", g.get("id").getAsInt(), "giftName", g.get("name").getAsString(),
                    "title", g.get("name").getAsString(), "desc", g.get("coins").getAsInt() * num + " coins", "num", num));
        }
        return out;
    }

    /** The server's running activities (TempActivityOption), each a page of the server. */
    static List<Object> activities(State s) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("tempActivities")) {
            JsonObject t = e.getAsJsonObject();
            out.add(o("activityName", t.get("activityName").getAsString(), "title", t.get("title").getAsString(),
                    "url", s.server.baseUrl() + "activity/" + t.get("activityName").getAsString()));
        }
        return out;
    }

    /** A discount card's price per minute of a host's price (its discount a percentage). */
    static int discountedPrice(int price, JsonObject discount) {
        return price * (100 - discount.get("discount").getAsInt()) / 100;
    }

    /**
     * Ends call c after [seconds]: each started minute past a free-call card's free seconds costs the host's price;
     * with a discount card the first discountMins minutes cost the card's price.
     */
    static Object bill(State s, Call c, int seconds) {
        Account a = s.me();
        c.seconds = seconds;
        Host h = s.host(c.host);
        JsonObject cardType = c.cardType == null ? null : s.seed.getAsJsonObject("cardTypes").getAsJsonObject(c.cardType);
        boolean discount = "discount".equals(c.cardType);
        int free = cardType != null && cardType.has("freeSecs") ? cardType.get("freeSecs").getAsInt() : c.match() ? s.cfgInt("matchPlaySec") : 0; // a match pays after its preview
        long minutes = (long) Math.ceil(Math.max(0, c.seconds - free) / 60.0);
        long cheap = discount ? Math.min(minutes, cardType.get("discountMins").getAsInt()) : 0;
        long cost = c.type.startsWith("free") && c.cardId <= 0 ? 0
                : cheap * (discount ? discountedPrice(h.i("coinsPerMin"), cardType) : 0) + (minutes - cheap) * h.i("coinsPerMin");
        cost = Math.max(0, cost - c.coins); // less what the call paid already (a match's first minute, at matchSwitchMode)
        long taken = Math.min(cost, a.coins);
        s.spend(a, taken, h.udid);
        c.coins += (int) taken;
        end(s, c);
        return taken < cost ? fail(Codes.NOT_ENOUGH_COINS, "The call ran out of coins") : ok();
    }

    static Call open(State s, String host) {
        List<Call> calls = s.me().calls;
        for (int i = calls.size() - 1; i >= 0; i--) if (!calls.get(i).ended && calls.get(i).host.equals(host)) return calls.get(i);
        return null;
    }

    static void end(State s, Call c) {
        if (c.ended) return;
        c.ended = true;
        s.me().count("calls");
        free(s, c.host);
    }

    private static Object endOpen(State s, String host) {
        Call c = open(s, host);
        if (c != null) end(s, c);
        return ok();
    }

    /** A host leaves a call: she is online again unless another call still holds her. */
    static void free(State s, String host) {
        Host h = s.host(host);
        if (h == null) return;
        for (Account a : s.accounts.values()) for (Call c : a.calls) if (!c.ended && c.host.equals(host)) return;
        for (Map<String, Object> t : s.threesomes.values()) if (!t.containsKey("ended") && host.equals(t.get("g2"))) return;
        if ("busy".equals(h.status)) h.status = "online";
    }

    /** A host's live room (RoomInfo): a party room has several hosts. */
    static Map<String, Object> roomInfo(Host h) {
        return o("roomId", "room_" + h.udid, "streamId", "stream_" + h.udid, "streamUrl", "", "liveId", 0,
                "roomType", h.b("party") ? "MultiHosts" : "LiveRoom");
    }

    static String room(String roomId) {
        return roomId == null ? "" : roomId.replaceFirst("^room_", "");
    }

    static Map<String, Object> userInfo(Host h) {
        return o("udid", h.udid, "nickname", h.s("nickname"), "avatar", h.a("photos").get(0).getAsString(), "streamerId", "stream_" + h.udid);
    }

    /** A room's audience: the accounts that have given its host something, and the user. */
    static List<Object> audience(State s, String host) {
        List<Object> out = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            if (a == s.me() || a.spentOn.getOrDefault(host, 0L) > 0) {
                out.add(o("udid", a.udid, "deviceId", a.deviceId, "nickname", a.nickname, "avatar", a.avatar,
                        "userLevel", String.valueOf(s.wealthLevel(a))));
            }
        }
        return out;
    }

    static Map<String, Object> threesome(State s, Map<String, Object> t) {
        Account a = s.me();
        List<Object> giftIds = new ArrayList<>();
        for (Integer id : s.gifts.keySet()) giftIds.add((long) id);
        Host g1 = s.host((String) t.get("g1")), g2 = s.host((String) t.get("g2"));
        return o("callId", t.get("callId"), "roomId", "room_" + t.get("callId"), "g1Info", g1 == null ? null : userInfo(g1), "g2Info", g2 == null ? null : userInfo(g2),
                "userInfo", o("udid", a.udid, "nickname", a.nickname, "avatar", a.avatar), "callTopic", t.get("topic"),
                "tcallPrice", s.cfgInt("threesomeCallPrice"), "outerShowGiftIdList", giftIds);
    }
}
