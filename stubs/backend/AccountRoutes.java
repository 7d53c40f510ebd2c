package backend;

import backend.BackendServer.Codes;
import backend.State.Account;
import backend.State.Card;
import backend.State.Host;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.fail;
import static backend.BackendServer.list;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;

/**
 * Backend stand-in (see BackendServer): login and account, profile and settings, the start-up config
 * and status, reports.
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    /** The privacy switches (app/constants/PrivacyTypes): name and whether it needs VIP. */
    private static final Map<String, Boolean> PRIVACY = new LinkedHashMap<>();

    static {
        PRIVACY.put("stranger", false);
        PRIVACY.put("unfollowed", false);
        PRIVACY.put("anyone", false);
        PRIVACY.put("invisible_everyone", true);
        PRIVACY.put("invisible_unfollowed", true);
    }

    static void register(BackendServer b) {
        State s = b.state;

        // Login: each identity is one account; the device's guest account takes the first identity.
        b.on("googleLogin", r -> social(s, "google:" + r.str("uid", ""), r.str("displayName"), r.str("photoUrl"), r.str("email")));
        b.on("facebookLogin", r -> social(s, "facebook:" + r.str("uid", ""), r.str("displayName"), r.str("photoUrl"), r.str("email")));
        b.on("insLogin", r -> social(s, "ins:" + r.str("id", ""), r.str("name"), r.str("avatar"), null));
        b.on("login", r -> {
            String key = "phone:" + r.str("areaCode", "") + r.str("account", "");
            String password = r.str("password", "");
            if (r.str("account", "").isBlank() || password.isBlank()) return o("code", Codes.DENIED, "desc", "Enter your phone number and password");
            if (r.bool("isLogin")) {
                if (!password.equals(s.passwords.get(key))) return o("code", Codes.DENIED, "desc", "Wrong phone number or password");
            } else {
                if (s.identities.containsKey(key)) return o("code", Codes.DENIED, "desc", "This phone number is already registered");
                s.passwords.put(key, password);
            }
            Account a = signIn(s, key, null, null, null);
            a.phone = r.str("account");
            return o("code", 0, "desc", "success", "udid", a.udid);
        });
        b.on("getRequestCode", r -> {
            String email = r.str("email", "");
            if (!email.contains("@")) return fail(Codes.DENIED, "Enter a valid email address");
            if ("signup".equals(r.str("action")) && s.identities.containsKey("email:" + email)) {
                return fail(Codes.DENIED, "This email is already registered");
            }
            String code = String.format("%06d", s.random.nextInt(1_000_000));
            s.verifyCodes.put(email, code);
            // No mail server here: the code is handed back in data.
            return ok(code);
        });
        b.on("getVerifyCode", r -> {
            String email = r.str("email", "");
            String code = s.verifyCodes.get(email);
            if (code == null || !code.equals(r.str("code"))) return fail(Codes.DENIED, "The code is wrong or has expired");
            s.verifyCodes.remove(email);
            s.verifiedEmails.add(email);
            return ok();
        });
        b.on("setRegister", r -> {
            String email = r.str("email", "");
            String key = "email:" + email;
            if (s.identities.containsKey(key)) return fail(Codes.DENIED, "This email is already registered");
            if (!s.verifiedEmails.contains(email)) return fail(Codes.DENIED, "Verify your email first");
            if (r.str("password", "").length() < 6) return fail(Codes.DENIED, "The password needs at least 6 characters");
            s.passwords.put(key, r.str("password"));
            Account a = signIn(s, key, null, null, email);
            return ok(o("code", 0, "udid", a.udid, "desc", "success"));
        });
        b.on("setLogin", r -> {
            String key = "email:" + r.str("email", "");
            if (!r.str("password", "").equals(s.passwords.get(key))) return fail(Codes.DENIED, "Wrong email or password");
            return ok(o("code", 0, "udid", signIn(s, key, null, null, null).udid, "desc", "success"));
        });
        b.on("refreshToken", r -> {
            s.me().fcmToken = r.str("fcmToken");
            return ok();
        });
        b.on("ageApiNotify", r -> {
            s.me().ageStatus = r.num("ageStatus", 0);
            return ok();
        });

        // Account deletion: a pending deletion ends the session; signing in again can cancel it.
        b.on("getAccountDelete", r -> {
            Account a = s.me();
            if (a.deleteCode == null) a.deleteCode = String.format("%04d", s.random.nextInt(10_000));
            return ok(o("secretCode", a.deleteCode, "optionDesc", "Your coins, chats and VIP are removed with the account.",
                    "deleteProcess", a.deletePending));
        });
        b.on("setAccountDelete", r -> {
            s.me().deletePending = true;
            s.session = s.newAccount();
            return ok("offline");
        });
        b.on("cancelAccountDelete", r -> {
            Account a = s.me();
            if (!a.deletePending) return fail(Codes.NOT_FOUND, "No deletion is under way");
            a.deletePending = false;
            return ok();
        });

        // Profile and settings.
        b.on("getProfile", r -> o("data", s.userAsGirl(s.me())));
        b.on("setProfile", r -> {
            Account a = s.me();
            edit(a, r.str("avatar"), r.str("nickname"), r.str("gender"), null);
            String birthday = r.str("birthday");
            if (birthday != null && !birthday.isBlank()) {
                a.birthday = birthday;
                try {
                    a.age = Period.between(LocalDate.parse(birthday, DateTimeFormatter.ofPattern("u-M-d")), LocalDate.now()).getYears();
                } catch (RuntimeException ignored) {
                    // A birthday in another form than year-month-day (1990-5-3) is kept as given; the age stays.
                }
            }
            return ok();
        });
        for (String path : Arrays.asList("updateProfile", "updateUserInfo", "editProfile", "editUserUrl")) {
            b.on(path, r -> {
                edit(s.me(), r.str("avatar"), r.str("nickname"), r.str("gender"), r.str("age"));
                return ok();
            });
        }
        b.on("uploadProfile", r -> {
            Account a = s.me();
            if (!a.token.equals(r.str("token")) && !a.udid.equals(r.str("userId"))) return fail(Codes.DENIED, "Sign in again");
            edit(a, r.str("avatar"), r.str("nickname"), null, null);
            return ok();
        });
        b.on("editMsnUser", r -> {
            // The personal info sheet: userName is the picture (a URL) and fullName the name shown; blanks keep what is there.
            Account a = s.me();
            String picture = r.str("userName", ""), name = r.str("fullName", "");
            if (!picture.isBlank()) a.userName = picture;
            if (!name.isBlank()) a.fullName = name;
            edit(a, isUrl(picture) ? picture : null, name, null, null);
            if (!r.str("phone", "").isBlank()) a.phone = r.str("phone");
            if (!r.str("email", "").isBlank()) a.email = r.str("email");
            return ok();
        });
        b.on("getAddHobby", r -> {
            Account a = s.me();
            a.hobbies.clear();
            for (String h : r.str("hobbies", "").split(",")) if (!h.isBlank()) a.hobbies.add(h.trim());
            return ok();
        });
        b.on("uploadResource", r -> {
            if (!isUrl(r.str("url")) && !isUrl(r.str("imageUrl"))) return fail(Codes.DENIED, "Upload the file first");
            s.me().resources.add(o("id", (int) s.nextLong(), "type", r.str("type", "picture"), "cover", r.str("imageUrl"),
                    "playUrl", r.str("url", r.str("imageUrl")), "duration", r.num("duration", 0), "width", r.num("width", 0),
                    "height", r.num("height", 0)));
            return ok();
        });
        b.on("setOfflineResource", r -> {
            boolean removed = s.me().resources.removeIf(m -> String.valueOf(m.get("id")).equals(r.str("resourceId")));
            return removed ? ok() : fail(Codes.NOT_FOUND, "No such photo or video");
        });
        b.on("detectAvatar", r -> isUrl(r.str("imageUrl")) ? ok() : fail(Codes.DENIED, "This picture can't be used"));
        b.on("detectPicture", r -> isUrl(r.str("url")) ? ok() : fail(Codes.DENIED, "This picture can't be used"));
        b.on("aliToken", r -> {
            // Upload credentials (GetAliTokenResult): one key per account, issued again once the last has expired.
            Account a = s.me();
            if (a.uploadKey == null || a.uploadKeyExpire <= System.currentTimeMillis()) {
                a.uploadKey = s.id("sts");
                a.uploadKeyExpire = System.currentTimeMillis() + 3600_000L;
            }
            return ok(o("accessKeyId", "STS." + a.udid, "accessKeySecret", a.uploadKey, "securityToken", a.token + "." + a.uploadKey,
                    "expiration", Instant.ofEpochMilli(a.uploadKeyExpire).toString(), "expirationTime", a.uploadKeyExpire));
        });
        b.on("image.png", r -> {
            // A picture the operator points the config at (e.g. the launch's first-screen image): one solid colour.
            BufferedImage image = new BufferedImage(r.num("w", 360), r.num("h", 640), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(r.str("color", "e91e63"), 16)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new BackendServer.HttpAnswer(200, "image/png", png.toByteArray());
        });
        b.on("uploadAuditInfo", r -> isUrl(r.str("imgUrl")) && isUrl(r.str("videoUrl")) ? ok()
                : fail(Codes.AUDIT_REJECTED, "Your verification was rejected"));
        b.on("getConfigInfo", r -> o("smsNotify", s.me().sms));
        b.on("setSms", r -> {
            s.me().sms = "open".equals(r.str("state"));
            return ok();
        });
        b.on("getPrivacyList", r -> {
            Account a = s.me();
            List<Object> items = new ArrayList<>();
            PRIVACY.forEach((type, vip) -> items.add(o("type", type, "needVip", vip,
                    "status", vip && !a.vip() ? "disabled" : a.privacy.getOrDefault(type, "off"),
                    "expireTime", vip && a.vip() && "on".equals(a.privacy.get(type)) ? a.vipExpire : null)));
            return o("itemList", items);
        });
        b.on("setPrivacyConfig", r -> {
            Boolean vip = PRIVACY.get(r.str("type", ""));
            if (vip == null) return fail(Codes.NOT_FOUND, "No such setting");
            if (vip && !s.me().vip()) return fail(Codes.DENIED, "This setting needs VIP");
            s.me().privacy.put(r.str("type"), r.bool("on") ? "on" : "off");
            return ok();
        });
        b.on("userDetail", r -> {
            // The user asked for, by device id (or udid); none named is the caller.
            String id = r.str("userDeviceId", "");
            Account a = id.isEmpty() ? s.me() : id.matches("\\d+") ? s.accounts.get(Integer.parseInt(id)) : s.accountByUdid(id);
            if (a == null) return BackendServer.http(404, "application/json", "{\"code\":1004,\"msg\":\"no such user\"}");
            Map<String, Object> user = realUser(s, a);
            if (s.host(r.str("hostUdid")) != null) user.put("loveInfo", s.loveInfo(a, r.str("hostUdid")));
            return user;
        });
        b.on("block", r -> {
            Account a = s.me();
            String udid = r.str("udid", "");
            if ("cancel".equals(r.str("action"))) {
                a.blocks.remove(udid);
            } else {
                a.blocks.add(udid);
                a.follows.remove(udid);
            }
            return ok();
        });
        b.on("getBlocklist", r -> {
            List<Object> items = new ArrayList<>();
            for (String udid : s.me().blocks) if (s.host(udid) != null) items.add(s.girl(s.host(udid)));
            return s.girlList(BackendServer.slice(items, r.num("start", 0), r.num("count", 20)), items.size());
        });

        // What the app reads at start, and its coin balance.
        b.on("getConfig", r -> {
            s.me().wheelDrawn = false; // a launch: the spin tab draws its wheel's first girls anew
            return config(s);
        });
        b.on("getRoomStatus", r -> roomStatus(s));
        b.on("getCoins", r -> o("code", 0, "msg", "success", "data", s.me().coins));
        // The pages the config links: terms (termList, childTermList) and the web games (gameBeanList).
        s.cfg.getAsJsonObject("termPages").entrySet().forEach(p -> b.on("terms/" + p.getKey(), r -> page(p.getKey(), p.getValue().getAsString())));
        for (JsonElement g : s.cfg.getAsJsonArray("games")) {
            String name = g.getAsJsonObject().get("name").getAsString();
            b.on("game/" + g.getAsJsonObject().get("type").getAsString(), r -> page(name, name + ": " + s.me().coins + " coins to play with."));
        }
        // The host app's download page (managerDownloadUrl).
        b.on("hostApp", r -> page(s.seed.getAsJsonObject("hostApp").get("title").getAsString(), s.seed.getAsJsonObject("hostApp").get("text").getAsString()));
        // The pages of the running activities a call offers (tempActivityOptionList).
        for (JsonElement t : s.seed.getAsJsonArray("tempActivities")) {
            JsonObject activity = t.getAsJsonObject();
            b.on("activity/" + activity.get("activityName").getAsString(), r -> page(activity.get("title").getAsString(), activity.get("text").getAsString()));
        }

        // Reports and statistics.
        b.on("reportAuthor", r -> report(s, "author:" + r.str("udid"), r));
        b.on("commentReport", r -> report(s, "comment:" + r.str("commentId"), r));
        b.on("squareReport", r -> report(s, "moment:" + r.str("momentId"), r));
        b.on("report", r -> {
            s.me().reports.add(o("feedback", r.form));
            return ok();
        });
        b.on("getQuestionList", r -> o("itemList", strings(s, "questions")));
        b.on("getRatingList", r -> o("itemList", strings(s, "ratingList")));
        b.on("reportLaunch", r -> {
            s.me().launches++;
            if (r.str("region") != null && !r.str("region").isBlank()) s.me().country = r.str("region");
            return ok();
        });
        for (String path : Arrays.asList("reportLoadError", "reportPayWebShow", "sendPushResult", "stayProfileLong", "logAction", "operate")) {
            b.on(path, r -> {
                s.me().count(r.path);
                return ok();
            });
        }
    }

    static BackendServer.HttpAnswer page(String title, String text) {
        return BackendServer.http(200, "text/html; charset=utf-8", "<html><body><h3>" + title + "</h3><p>" + text + "</p></body></html>");
    }

    static boolean isUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static void edit(Account a, String avatar, String nickname, String gender, String age) {
        if (avatar != null && !avatar.isBlank()) a.avatar = avatar;
        if (nickname != null && !nickname.isBlank()) a.nickname = nickname;
        if (gender != null && !gender.isBlank()) a.gender = gender;
        if (age != null && age.matches("\\d{1,3}")) a.age = Integer.parseInt(age);
    }

    private static Object social(State s, String key, String name, String photo, String email) {
        if (key.endsWith(":")) return fail(Codes.DENIED, "Sign-in was not completed");
        Account a = signIn(s, key, name, photo, email);
        return ok(o("code", 0, "udid", a.udid, "desc", "success"));
    }

    /** The account of an identity (the guest's own if it has none yet), with a new token. */
    static Account signIn(State s, String key, String name, String photo, String email) {
        Account a = s.identities.get(key);
        if (a == null) {
            Account current = s.session;
            a = "guest".equals(current.via) && !s.identities.containsValue(current) ? current : s.newAccount();
            s.identities.put(key, a);
            a.via = key.substring(0, key.indexOf(':'));
            edit(a, photo, name, null, null);
            if (email != null) a.email = email;
        }
        a.token = s.id("t");
        s.session = a;
        return a;
    }

    static Object report(State s, String key, BackendServer.Req r) {
        Account a = s.me();
        if (!a.reported.add(key)) return fail(Codes.ALREADY_REPORTED, "You have already reported this. We are looking into it.");
        a.reports.add(o("target", key, "form", r.form));
        return ok();
    }

    /** The names shown of the given tags. */
    static List<String> names(List<Object> tags) {
        List<String> names = new ArrayList<>();
        for (Object t : tags) names.add((String) ((Map<?, ?>) t).get("showName"));
        return names;
    }

    static List<Object> strings(State s, String name) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.cfg.getAsJsonArray(name)) out.add(e.getAsString());
        return out;
    }

    static List<Object> areas(State s) {
        Set<Object> out = new LinkedHashSet<>();
        out.add("All");
        for (Host h : s.hosts.values()) out.add(h.s("country"));
        return new ArrayList<>(out);
    }

    static Map<String, Object> realUser(State s, Account a) {
        List<Object> loved = new ArrayList<>();
        for (String udid : a.spentOn.keySet()) if (s.host(udid) != null) loved.add(s.girl(s.host(udid)));
        List<Object> moments = new ArrayList<>();
        for (State.Moment m : s.moments.values()) if (m.author.equals(a.udid) && !m.deleted) moments.add(s.moment(m));
        List<Object> tags = s.hobbyTags(a.hobbies);
        return o("charming", (int) a.spent, "charmingLevel", "Lv" + s.wealthLevel(a), "avatar", a.avatar, "age", a.age,
                "gender", a.gender, "country", a.country, "labelList", names(tags), "description", a.description,
                "historyRankMap", o(), "historyRankList", new ArrayList<>(), "id", String.valueOf(a.deviceId), "loveGirlList", loved,
                "nickname", a.nickname, "udid", a.udid, "momentList", moments, "hobbyList", tags, "resourceList", a.resources,
                "levelInfo", s.levelInfo(a), "requiteGiftList", sentGifts(a), "showTagList", tags);
    }

    /** The gifts a user has sent, by name with how many (GiftInfoListBean). */
    static List<Object> sentGifts(Account a) {
        Map<String, Integer> sent = new LinkedHashMap<>();
        for (Map<String, Object> g : a.giftLogs) sent.merge((String) g.get("giftName"), (Integer) g.get("giftNum"), Integer::sum);
        List<Object> out = new ArrayList<>();
        sent.forEach((name, num) -> out.add(o("name", name, "num", num)));
        return out;
    }

    /** How the outfits of a kind look (OutfitAnimationModel), as the store sells them. */
    static List<Object> outfitLooks(State s, String type) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("outfits")) {
            JsonObject outfit = e.getAsJsonObject();
            int id = outfit.get("id").getAsInt();
            if (type.equals(outfit.get("type").getAsString())) out.add(o("id", id, "imageUrl", "https://media.example/outfit/" + id + ".png",
                    "animationUrl", "https://media.example/outfit/" + id + ".svga", "showSeconds", 3, "playSound", 0, "frontColor", "#FFFF4D8D"));
        }
        return out;
    }

    static Map<String, Object> official(State s) {
        Map<String, Object> g = s.girl(s.official);
        g.put("type", "official");
        return g;
    }

    /** ConfigData: the seed's tabs, prices and switches, with the catalog and this account's state. */
    static Object config(State s) {
        Account a = s.me();
        JsonObject c = s.cfg.deepCopy();
        List<Object> gifts = s.allGifts();
        List<Object> giftIds = new ArrayList<>();
        for (Integer id : s.gifts.keySet()) giftIds.add(id);
        Map<String, Object> reasons = new LinkedHashMap<>();
        for (Object reason : strings(s, "reportReasons")) reasons.put((String) reason, (String) reason);
        Map<String, List<Object>> hobbies = s.hobbyGroups();
        o("chatGiftList", gifts, "chatLiveGiftList", gifts, "requiteGiftList", gifts, "liveSceneGiftIdList", giftIds,
                "commonSceneGiftIdList", giftIds, "chatProducts", s.chatProducts(), "adMobSwitch", new ArrayList<>(),
                "adTimingSwitch", new ArrayList<>(), "redirection", o("url", s.server.baseUrl() + "pay", "title", "Pay"),
                "rateButtonBundleId", "", "coinsList", "", "zegoRoomId", "",
                "payAlertWindowList", new ArrayList<>(), "girlAreaList", areas(s), "chatListWhenVideoCall", new ArrayList<>(),
                "giftStartShowDesc", "", "phoneModel", "", "costConfig", costs(s), "rideOutfitConfigList", outfitLooks(s, "ride"),
                "avatarFrameOutfitConfigList", outfitLooks(s, "avatarFrame"), "cpNicknameOutfitConfigList", outfitLooks(s, "cpNickname"),
                "officialAccount", official(s),
                "vipExpireTime", a.vipExpire, "subVipType", a.subVipType, "isDeletedAccountPeriod", a.deletePending,
                "hasLogin", !"guest".equals(a.via), "lastLoginType", a.via, "reportTypeMap", reasons, "hobbyList", hobbies,
                "coinsWhenLogin", s.seed.get("newAccountCoins").getAsInt(),
                "termList", list(s.server.baseUrl() + "terms/user", s.server.baseUrl() + "terms/privacy", s.server.baseUrl() + "terms/content"),
                "childTermList", list(s.server.baseUrl() + "terms/child"), "managerDownloadUrl", s.server.baseUrl() + "hostApp")
                .forEach((k, v) -> c.add(k, s.server.gson().toJsonTree(v)));
        return c;
    }

    /** The prices the app charges under its own keys (CostConfig): the same numbers the routes charge. */
    static Map<String, Object> costs(State s) {
        return o("coinsPerChat", s.cfgInt("friendTextPrice"), "coinsPerWhatsapp", s.cfgInt("whatsappCoins"),
                "coinsPerSpin", s.seed.getAsJsonObject("wheel").get("price").getAsInt(), "coinsFilterVideoCall", s.cfgInt("coinsFilterVideoCall"),
                "coinsPerUnLock", s.cfgInt("coinsPerUnLock"), "coinsPerUnlockPhoto", s.cfgInt("unlockFansContentImageCoins"),
                "coinsPerUnlockVideo", s.cfgInt("unlockFansContentVideoCoins"));
    }

    /** The web games (GameInfo), each a page of the server; in a call or room the lucky wheel (LiveMoreItemModel). */
    static List<Object> games(State s) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.cfg.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            String type = g.get("type").getAsString();
            out.add(o("type", type, "name", g.get("name").getAsString(), "icon", "", "url", s.server.baseUrl() + "game/" + type, "initUri", ""));
        }
        return out;
    }

    /** The coin pack paid in parts, for home's entrance (ShowRechargeInstallment), or null. */
    static Map<String, Object> installment(State s) {
        for (JsonObject sku : s.skus.values()) {
            if (sku.has("ifInstallment") && sku.get("ifInstallment").getAsBoolean()) {
                return o("bannerUrl", s.server.baseUrl() + "image.png?w=320&h=80&color=43a047", "productId", sku.get("id").getAsInt());
            }
        }
        return null;
    }

    static List<Object> moreItems() {
        return list(o("id", 0L, "type", "lottery_type", "text", "Lucky wheel"));
    }

    /** RoomStatusData: the account's coins, VIP, call state, coupons and entrances. */
    static Object roomStatus(State s) {
        Account a = s.me();
        State.Call active = null;
        for (State.Call call : a.calls) if (!call.ended) active = call;
        List<Object> coupons = new ArrayList<>();
        for (Map<String, Object> c : a.coupons) if ((Long) c.get("validEndTime") > System.currentTimeMillis()) coupons.add(c);
        int cards = 0;
        for (Card c : a.cards) if (!c.used && c.expire >= System.currentTimeMillis()) cards++;
        List<Object> lamps = ShopRoutes.lampNotices(s);
        return o("callingStatus", active == null ? "idle" : "calling", "callId", active == null ? "" : active.callId,
                "deviceId", a.deviceId, "coins", a.coins, "vipExpireTime", a.vipExpire, "paidUser", a.orderCount > 0,
                "countryCode", a.country, "couponList", coupons, "backpackCardCount", cards, "level", s.wealthLevel(a),
                "subVipType", a.subVipType, "subVipLevelType", a.vip() ? a.vipLevel : null, "rechargeCount", a.orderCount, "rechargeMoney", a.recharged / 100.0,
                "smsRemindMaxCount", s.cfgInt("smsRemindMaxCount"), "smsRemindAvailableCount", s.cfgInt("smsRemindMaxCount") - a.smsUsed,
                "showLuckyWheel", s.cfg.get("showLuckyWheel").getAsBoolean(), "showBackpackEntrance", true,
                "showLuckyGiftEnter", s.cfg.get("showLuckyGiftEnter").getAsBoolean(), "feedShowSlotGame", s.cfg.get("feedShowSlotGame").getAsBoolean(),
                "slotGamePoolSize", s.seed.getAsJsonObject("slot").get("pool").getAsInt(), "slotGameDefaultBetCoins", 10,
                "slotGameBetCoinList", list(10, 50, 100), "newLuckyGiftBetNumList", list(1, 10, 66), "newLuckyGiftDefaultBetNum", 1,
                "hasUnclaimedTaskReward", ShopRoutes.unclaimedTasks(s, a) > 0, "showNewcomerTaskDot", ShopRoutes.unclaimedTasks(s, a) > 0,
                "avatarFrameOutfitId", a.outfitInUse.get("avatarFrame"), "rideOutfitId", a.outfitInUse.get("ride"),
                "meetTabList", s.cfg.get("meetTabList"), "threesomeCallPrice", s.cfgInt("threesomeCallPrice"), "threesomeCallMinCoins", s.cfgInt("threesomeCallPrice"),
                "groupChatMute", a.groupMute, "showThreeSomeEntrance", true, "showAiCouplePhoto", true,
                "floatEntranceList", s.cfg.has("floatEntranceList") ? s.cfg.get("floatEntranceList") : list(o("type", "appLink", "uri", "userLevelPrivilege", "imageUrl", s.server.baseUrl() + "image.png?w=80&h=64&color=ffb300"),
                        o("type", "appLink", "uri", "backpack", "imageUrl", s.server.baseUrl() + "image.png?w=80&h=64&color=7e57c2"),
                        o("type", "slot", "uri", "tiger_game", "imageUrl", s.server.baseUrl() + "image.png?w=80&h=64&color=e53935"),
                        o("type", "game", "uri", "racer_type", "imageUrl", s.server.baseUrl() + "image.png?w=80&h=64&color=1e88e5")),
                "productTopItemList", list("luckyWheel", "signIn", "rateUs"), "freeCoinsNum", s.cfgInt("rateUsCoins"), "coinsPerMin", s.cfgInt("coinsPerVideoCall"), "showFeedbackIcon", true,
                "showDuobao", true, "showPostStatusBtn", true, "showFeedRankIcon", true,
                "bindPhoneCoins", a.phone == null || a.phone.isBlank() ? s.cfgInt("bindPhoneCoins") : 0,
                "gameBeanList", games(s), "gameList", moreItems(), "feedShowSlotGameMinCoins", 10, "specialWindowShowThirdPay", true, "safeUser", true,
                // The royal pass (RoyalPassInfo); -1: the coin list holds no pass entry of its own (the pass is a product of its own group).
                "showPassInfoBean", o("myPassType", a.pass, "showRoyalPass", true, "royalPassProductIndex", -1),
                "cancelGiftIntSeconds", s.cfgInt("cancelGiftIntSeconds"), "cancelGiftMinCoins", s.cfgInt("cancelGiftMinCoins"),
                "shareDesc", s.cfg.get("shareDesc").getAsString(), "showShareLink", true, "installmentMap", installment(s),
                "assistMsgText", "Assist her and she earns " + Math.round(s.cfg.get("assistExtraRatio").getAsDouble() * 100) + "% more from your gifts.",
                "payTypeMap", o("googlePay", "", "paypal", s.server.baseUrl() + "pay", "payerMax", s.server.baseUrl() + "wallet"), "officialAdminNotifyUdid", s.official.udid,
                // The news bars' newest: the account's last gift sent (as on its gift wall) and the last lucky lamp win.
                "giftWallNotice", a.giftLogs.isEmpty() ? null : ShopRoutes.wallItem(a, a.giftLogs.get(a.giftLogs.size() - 1)),
                "luckyNoticeBean", lamps.isEmpty() ? null : lamps.get(lamps.size() - 1));
    }
}
