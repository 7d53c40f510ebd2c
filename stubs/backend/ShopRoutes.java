package backend;

import backend.BackendServer.Codes;
import backend.BackendServer.Req;
import backend.State.Account;
import backend.State.Card;
import backend.State.Host;
import backend.State.Order;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import im.zego.zegoexpress.ZegoExpressEngine;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static backend.BackendServer.fail;
import static backend.BackendServer.http;
import static backend.BackendServer.list;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.redirect;
import static backend.BackendServer.slice;

/**
 * Backend stand-in (see BackendServer): purchases, outfits, backpack and coupons, lucky boxes, wealth level, royal pass, tasks and
 * sign-in, the wheel, the slot machine and lucky gifts, AI photos.
 */
final class ShopRoutes {
    private ShopRoutes() {
    }

    static void register(BackendServer b) {
        State s = b.state;

        // Purchases: no payment service answers here, so an order stays unpaid unless a test marks it paid
        // (BackendServer.markPaid); only a paid order verifies, and credits once.
        b.on("getChatProducts", r -> s.chatProducts());
        b.on("createPayOrder", r -> {
            Order order = order(s, r);
            if (order == null) return fail(Codes.NOT_FOUND, "No such product");
            return ok(o("url", s.server.baseUrl() + "pay?key=" + order.key, "key", order.key, "type", "web"));
        });
        // The wallet's checkout (payTypeMap's payerMax), opened for a product: an order made as createPayOrder makes it, on its pay page.
        b.on("wallet", r -> {
            Order order = order(s, r);
            if (order == null) return http(404, "text/html; charset=utf-8", "<p>No such product</p>");
            return redirect(s.server.baseUrl() + "pay?key=" + order.key);
        });
        // The checkout page returns to the app's result page (recharge-result.html, status 1 once paid, else 0), as a
        // payment page returns when it is done.
        b.on("pay", r -> {
            Order order = s.orders.get(r.str("key", ""));
            if (order == null) return http(404, "text/html; charset=utf-8", "<p>No such order</p>");
            return redirect(s.server.baseUrl() + "recharge-result.html?key=" + order.key + "&status=" + (order.paid ? 1 : 0));
        });
        b.on("recharge-result.html", r -> {
            Order order = s.orders.get(r.str("key", ""));
            if (order == null) return http(404, "text/html; charset=utf-8", "<p>No such order</p>");
            String title = order.sku.get("title").getAsString() + " - $" + order.price();
            return http(200, "text/html; charset=utf-8", "<h3>" + title + "</h3><p>" + (order.paid ? "Paid." : "Payment not completed.") + "</p>");
        });
        b.on("getSubstepDetail", r -> {
            for (JsonObject x : s.skus.values()) if (x.get("id").getAsInt() == r.num("productId", -1)) return ok(s.sku(x));
            return fail(Codes.NOT_FOUND, "No such product");
        });
        b.on("verifyGooglePurchase", r -> {
            Order order = s.orders.get(r.str("purchaseToken", ""));
            String goods = r.str("goodsId");
            if (order == null || !order.paid || goods != null && !goods.equals(order.sku.get("goodsId").getAsString())) {
                return fail(Codes.PURCHASE_REFUSED, "This purchase could not be verified");
            }
            return ok(s.settle(order.owner, order));
        });

        // Outfits.
        b.on("getOutfitList", r -> o("tabList", outfitTabs(s, s.me(), false)));
        b.on("getMyOutfitList", r -> o("tabList", outfitTabs(s, s.me(), true)));
        b.on("buyOutfit", r -> {
            Account a = s.me();
            JsonObject outfit = outfit(s, r.num("outfitId", -1));
            if (outfit == null) return fail(Codes.NOT_FOUND, "No such outfit");
            JsonElement price = outfit.getAsJsonObject("prices").get(String.valueOf(r.num("days", 0)));
            if (price == null) return fail(Codes.NOT_FOUND, "This outfit is not sold for that many days");
            Host girl = s.host(r.str("girlUdid"));
            if (!s.spend(a, price.getAsLong(), girl == null ? null : girl.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            int id = outfit.get("id").getAsInt();
            long from = Math.max(System.currentTimeMillis(), a.outfits.getOrDefault(id, 0L));
            a.outfits.put(id, from + r.num("days", 0) * State.DAY);
            Map<String, Object> item = outfitItem(s, a, outfit);
            item.put("girlAwardGems", girl == null ? 0 : price.getAsInt() / 10);
            return ok(item);
        });
        b.on("useOutfit", r -> useOutfit(s, r.num("outfitId", -1)));
        b.on("cancelUseOutfit", r -> {
            JsonObject outfit = outfit(s, r.num("outfitId", -1));
            if (outfit == null) return fail(Codes.NOT_FOUND, "No such outfit");
            s.me().outfitInUse.remove(outfit.get("type").getAsString(), outfit.get("id").getAsInt());
            return ok();
        });
        b.on("setUseOutfitStatus", r -> {
            Account a = s.me();
            String type = r.str("itemType", "");
            if ("cancel".equals(r.str("action"))) {
                a.outfitInUse.remove(type);
                a.outfitUseCancelled.add(type);
                return ok();
            }
            a.outfitUseCancelled.remove(type);
            return ok();
        });

        // Backpack, coupons, gift logs and free coins.
        b.on("getMyBackpack", r -> backpack(s, false));
        b.on("getHistoryBackpack", r -> backpack(s, true));
        b.on("getGiftWallList", r -> {
            Account a = s.me();
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : a.giftLogs) items.add(wallItem(a, g));
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });
        b.on("getUserGiftLogs", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : s.me().giftLogs) {
                Map<String, Object> row = new LinkedHashMap<>(g);
                row.put("girlInfo", s.girl(s.host((String) g.get("udid"))));
                items.add(row);
            }
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });
        b.on("getCoinLogs", r -> {
            List<Object> items = new ArrayList<>(s.me().coinLogs);
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });
        b.on("getBackFreeCoins", r -> {
            Account a = s.me();
            if (a.coins >= s.cfgInt("backFreeBelow")) return fail(Codes.DENIED, "Free coins are for empty wallets");
            if (!backFreeDue(s, a)) return fail(Codes.DENIED, "Come back later for free coins");
            a.lastBackFree = System.currentTimeMillis();
            s.credit(a, s.cfgInt("backFreeCoins"));
            return ok();
        });
        b.on("sendLuckyBox", r -> {
            Account a = s.me();
            int coins = r.num("coins", 0), amount = r.num("amount", 0);
            if (coins <= 0 || amount <= 0 || amount > coins) return fail(Codes.DENIED, "Choose the coins and how many can open it");
            if (!s.spend(a, coins, null)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            int id = (int) s.nextLong();
            // The box as the room shows it (LuckyBox), drawn luckyBoxDrawSec (the operator's) after it is sent.
            Map<String, Object> box = o("id", id, "type", "coins", "name", a.nickname + "'s treasure box", "coins", coins, "sendCount", amount,
                    "drawTime", System.currentTimeMillis() + s.cfgInt("luckyBoxDrawSec") * 1000L, "fromAvatar", a.avatar,
                    "tips", s.cfg.get("luckyBoxCoinRules").getAsString());
            Map<String, Object> kept = o("id", id, "coins", coins, "amount", amount, "owner", a.udid, "joined", new ArrayList<String>(),
                    "winners", new ArrayList<Object>(), "room", a.room, "box", box);
            s.luckyBoxes.put(id, kept);
            // At its draw the box is shared out, and ZEGO's server tells its room that it opened.
            String room = "room_" + a.room, opened = s.server.gson().toJson(o("type", "LiveLuckyBoxOpenedNotice", "data", o("luckyBoxId", id)));
            CompletableFuture.delayedExecutor(s.cfgInt("luckyBoxDrawSec"), TimeUnit.SECONDS).execute(() -> {
                synchronized (s) {
                    drawLuckyBox(s, kept);
                }
                ZegoExpressEngine.sendServerBroadcastMessage(room, opened);
            });
            return ok(box);
        });
        b.on("claimLuckyBox", r -> {
            Account a = s.me();
            int id = r.num("id", -1);
            Map<String, Object> box = s.luckyBoxes.get(id);
            if (box == null) {
                // A PK lottery: one draw per id, which may give nothing.
                if (!a.claimedTasks.add("pk:" + id)) return fail(Codes.DENIED, "Already opened");
                if (s.random.nextBoolean()) return ok();
                Card c = new Card((int) s.nextLong(), "free", System.currentTimeMillis() + 7 * State.DAY);
                a.cards.add(c);
                return ok(o("card", s.card(c)));
            }
            // After its draw: the user's share, given at the draw (nothing for a user who didn't join).
            if (drawLuckyBox(s, box)) {
                Object share = ((Map<?, ?>) box.get("shares")).get(a.udid);
                return share == null ? ok() : ok(o("coins", share));
            }
            @SuppressWarnings("unchecked")
            List<String> joined = (List<String>) box.get("joined");
            if (joined.contains(a.udid)) return ok();
            if (joined.size() >= (Integer) box.get("amount")) return fail(Codes.DENIED, "The box is full");
            joined.add(a.udid);
            return o("code", 1, "msg", "joined", "data", o("leaveRoomTips", "Stay in the room until the box opens"));
        });
        b.on("getLuckyBoxUsers", r -> {
            Map<String, Object> box = s.luckyBoxes.get(r.num("id", -1));
            if (box != null) drawLuckyBox(s, box);
            return o("itemList", box == null ? new ArrayList<>() : box.get("winners"));
        });

        // Wealth level and privileges.
        b.on("getWealthLevelDetail", r -> {
            Account a = s.me();
            JsonArray levels = s.seed.getAsJsonArray("wealthLevels");
            int level = s.wealthLevel(a), top = levels.size() - 1, half = top / 2;
            long next = level < top ? levels.get(level + 1).getAsLong() : levels.get(top).getAsLong();
            List<Object> bands = new ArrayList<>();
            for (int[] band : new int[][]{{0, half}, {half + 1, top}}) {
                List<Object> privileges = new ArrayList<>();
                for (JsonElement e : s.seed.getAsJsonArray("wealthPrivileges")) {
                    JsonObject p = e.getAsJsonObject();
                    int need = p.get("level").getAsInt();
                    if (need < band[0] || need > band[1]) continue;
                    String key = p.get("productKey").getAsString();
                    // ClaimStateKeys: below its level a privilege is not active; a standing one is active from it, a reward waits to be claimed.
                    privileges.add(o("privilegeType", key, "status", level < need ? "nonActivited" : standing(p) ? "activited"
                            : a.claimedPrivileges.contains(key) ? "claimed" : "waitClaim"));
                }
                bands.add(o("minLevel", band[0], "maxLevel", band[1], "defaultSelected", level >= band[0] && level <= band[1],
                        "level", level, "levelStr", "Lv" + level, "value", (int) s.wealth(a), "maxValue", (int) next,
                        "progress", Math.min(1.0, s.wealth(a) / (double) Math.max(1, next)), "privilegeList", privileges));
            }
            return o("itemList", bands);
        });
        b.on("getWealthLevelRule", r -> {
            JsonArray levels = s.seed.getAsJsonArray("wealthLevels");
            List<Object> items = new ArrayList<>(), privileges = new ArrayList<>(), extra = new ArrayList<>();
            for (int i = 0; i < levels.size(); i++) {
                items.add(o("levelIndex", i, "minLevel", i, "level", "Lv" + i, "value", levels.get(i).getAsString()));
                extra.add(o("levelInterval", "Lv" + i, "extraCoinsRatio", i * 0.02));
            }
            for (JsonElement e : s.seed.getAsJsonArray("wealthPrivileges")) {
                JsonObject p = e.getAsJsonObject();
                privileges.add(o("minLevel", p.get("level").getAsInt(), "level", "Lv" + p.get("level").getAsInt(),
                        "privilegeList", list(o("privilegeType", p.get("productKey").getAsString(),
                                "description", standing(p) ? p.get("productKey").getAsString() + " from Lv" + p.get("level").getAsInt()
                                        : p.get("rewardCoins").getAsInt() + " coins at Lv" + p.get("level").getAsInt()))));
            }
            return o("itemList", items, "privilegeList", privileges, "extraCoinsList", extra);
        });
        b.on("getClaimWealthPrivilege", r -> {
            Account a = s.me();
            for (JsonElement e : s.seed.getAsJsonArray("wealthPrivileges")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("productKey").getAsString().equals(r.str("productKey"))) continue;
                if (s.wealthLevel(a) < p.get("level").getAsInt()) return fail(Codes.DENIED, "Reach Lv" + p.get("level").getAsInt() + " first");
                if (standing(p)) return fail(Codes.DENIED, "This privilege is yours while you keep the level");
                if (!a.claimedPrivileges.add(r.str("productKey"))) return fail(Codes.DENIED, "Already claimed");
                s.credit(a, p.get("rewardCoins").getAsLong());
                return ok();
            }
            return fail(Codes.NOT_FOUND, "No such privilege");
        });

        // Wealth level tasks (outside Api: the level-task page posts to these paths): progress is counted in the task's period.
        b.on("getWealthLevelTaskList", r -> {
            Account a = s.me();
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (JsonElement e : s.seed.getAsJsonArray("wealthTasks")) {
                JsonObject t = e.getAsJsonObject();
                long progress = taskProgress(a, t), target = t.get("target").getAsLong();
                groups.computeIfAbsent(t.get("period").getAsString(), p -> new ArrayList<>()).add(o("taskType", t.get("taskType").getAsString(),
                        "taskTitle", t.get("taskTitle").getAsString(), "taskDesc", t.get("taskDesc").getAsString(), "currentValue", Math.min(progress, target),
                        "targetValue", target, "rewardDisplay", list(o("rewardType", "coin", "rewardValue", t.get("rewardCoins").getAsLong())),
                        "status", a.claimedTasks.contains(taskKey(t)) ? "claimed" : progress >= target ? "waitClaim" : "activited"));
            }
            List<Object> items = new ArrayList<>();
            groups.forEach((period, tasks) -> items.add(o("periodType", period, "taskList", tasks, "countDown", periodEnd(period),
                    "tips", "WEEKLY".equals(period) ? "Spend coins this week to reach the goal" : null)));
            return ok(o("itemList", items));
        });
        b.on("claimWealthLevelTask", r -> {
            Account a = s.me();
            for (JsonElement e : s.seed.getAsJsonArray("wealthTasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("taskType").getAsString().equals(r.str("taskType"))) continue;
                if (taskProgress(a, t) < t.get("target").getAsLong()) return fail(Codes.DENIED, "Finish the task first");
                if (!a.claimedTasks.add(taskKey(t))) return fail(Codes.DENIED, "Already claimed");
                s.credit(a, t.get("rewardCoins").getAsLong());
                return ok();
            }
            return fail(Codes.NOT_FOUND, "No such task");
        });

        // Royal pass: experience is the coins spent and the pass tasks done; every level has a free and a royal reward.
        b.on("getRoyalPassList", r -> {
            Account a = s.me();
            JsonObject pass = s.seed.getAsJsonObject("pass");
            int per = pass.get("xpPerLevel").getAsInt(), level = passLevel(s, a);
            List<Object> rewards = new ArrayList<>(), tasks = new ArrayList<>();
            for (JsonElement e : pass.getAsJsonArray("levels")) {
                JsonObject l = e.getAsJsonObject();
                int n = l.get("level").getAsInt();
                rewards.add(o("level", n, "freeReward", passReward(l.get("free").getAsInt(), n <= a.passFreeClaimed),
                        "royalReward", passReward(l.get("royal").getAsInt(), n <= a.passRoyalClaimed),
                        "eliteReward", passReward(l.get("elite").getAsInt(), n <= a.passRoyalClaimed)));
            }
            for (JsonElement e : pass.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int progress = a.counters.getOrDefault(t.get("counter").getAsString(), 0), target = t.get("target").getAsInt();
                tasks.add(o("taskName", t.get("taskName").getAsString(), "rewardExp", t.get("exp").getAsInt(), "progress", Math.min(progress, target),
                        "target", target, "status", progress >= target ? "finished" : "ready"));
            }
            long end = YearMonth.now().plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return o("rules", "Every " + per + " coins spent, or experience from the pass tasks, raise your pass one level. The royal pass adds a second reward per level.",
                    "endTime", end, "myPassType", a.pass, "passRewards", rewards,
                    "taskList", list(o("groupName", "Pass tasks", "endTime", end, "taskList", tasks)),
                    "levelInfo", o("currentLevel", level, "startValue", level * per, "currentValue", (int) passXp(s, a), "targetValue", (level + 1) * per));
        });
        b.on("getClaimPassRewardList", r -> {
            Account a = s.me();
            List<Object> claimed = new ArrayList<>();
            int level = passLevel(s, a);
            for (JsonElement e : s.seed.getAsJsonObject("pass").getAsJsonArray("levels")) {
                JsonObject l = e.getAsJsonObject();
                int n = l.get("level").getAsInt();
                if (n > level) continue;
                if (n > a.passFreeClaimed) claimed.add(claim(s, a, l.get("free").getAsInt()));
                if (!"free".equals(a.pass) && n > a.passRoyalClaimed) claimed.add(claim(s, a, l.get(a.pass).getAsInt()));
            }
            a.passFreeClaimed = Math.max(a.passFreeClaimed, level);
            if (!"free".equals(a.pass)) a.passRoyalClaimed = Math.max(a.passRoyalClaimed, level);
            return o("itemList", claimed);
        });

        // Newcomer tasks and daily sign-in.
        b.on("getTaskList", r -> {
            Account a = s.me();
            // The day of the newcomer week the account is on (1 on its first day); tomorrow's tasks are shown ahead, not started.
            int day = newcomerDay(s, a);
            return o("effectDay", day, "effectDayTaskDesc", "Newcomer tasks", "predictionDayTaskDesc", "Tomorrow's tasks",
                    "newcomerTaskList", tasks(s, a, false), "predictionList", tasks(s, a, true));
        });
        b.on("getSevenDaysReward", r -> {
            Account a = s.me();
            // Rate us (the coin store's row) pays its coins once.
            if ("rateUs".equals(r.str("taskName"))) {
                if (!a.claimedTasks.add("rateUs")) return fail(Codes.DENIED, "Already claimed");
                s.credit(a, s.cfgInt("rateUsCoins"));
                return ok();
            }
            for (JsonElement e : s.seed.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("taskName").getAsString().equals(r.str("taskName"))) continue;
                if (a.claimedTasks.contains(r.str("taskName"))) return fail(Codes.DENIED, "Already claimed");
                if (t.get("day").getAsInt() > newcomerDay(s, a)) return fail(Codes.DENIED, "This task starts on day " + t.get("day").getAsInt());
                if (a.counters.getOrDefault(t.get("counter").getAsString(), 0) < t.get("target").getAsInt()) {
                    return fail(Codes.DENIED, "Finish the task first");
                }
                a.claimedTasks.add(r.str("taskName"));
                s.credit(a, t.get("rewardValue").getAsLong());
                return ok();
            }
            return fail(Codes.NOT_FOUND, "No such task");
        });
        b.on("fetchSignList", r -> {
            Account a = s.me();
            long today = LocalDate.now().toEpochDay();
            int streak = a.lastSignDay >= today - 1 ? a.signDays % 7 : 0;
            if (a.lastSignDay == today && streak == 0 && a.signDays > 0) streak = 7;
            List<Object> items = new ArrayList<>();
            JsonArray rewards = s.seed.getAsJsonArray("signRewards");
            for (int i = 0; i < rewards.size(); i++) {
                items.add(o("index", i + 1, "status", i < streak ? "checked" : i == streak && a.lastSignDay != today ? "checking" : "uncheck", "reward", o("rewardType", "coins", "rewardCoins", rewards.get(i).getAsInt())));
            }
            long next = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return o("itemList", items, "todayStatus", a.lastSignDay == today ? "checked" : "checking", "nextSignTime", next,
                    "nextSignSecsLeft", (next - System.currentTimeMillis()) / 1000);
        });
        b.on("doSignIn", r -> {
            Account a = s.me();
            long today = LocalDate.now().toEpochDay();
            if (a.lastSignDay == today) return fail(Codes.DENIED, "You have signed in today");
            a.signDays = a.lastSignDay == today - 1 ? a.signDays + 1 : 1;
            a.lastSignDay = today;
            JsonArray rewards = s.seed.getAsJsonArray("signRewards");
            int coins = rewards.get((a.signDays - 1) % rewards.size()).getAsInt();
            s.credit(a, coins);
            return ok(o("rewardType", "coins", "rewardCoins", coins));
        });

        // The lucky wheel.
        b.on("getLuckyWheel", r -> wheel(s, s.me()));
        b.on("getLuckyWheelOrder", r -> {
            Account a = s.me();
            JsonObject w = s.seed.getAsJsonObject("wheel");
            if (wheelWait(s, a) == 0) a.lastWheelFree = System.currentTimeMillis();
            else if (!s.spend(a, w.get("price").getAsLong(), null)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            int total = 0;
            for (JsonElement e : w.getAsJsonArray("items")) total += e.getAsJsonObject().get("weight").getAsInt();
            int pick = s.random.nextInt(total);
            JsonObject won = null;
            for (JsonElement e : w.getAsJsonArray("items")) {
                won = e.getAsJsonObject();
                if ((pick -= won.get("weight").getAsInt()) < 0) break;
            }
            String type = won.get("rewardType").getAsString();
            if ("coins".equals(type)) s.credit(a, won.get("value").getAsLong());
            if (won.has("card")) a.cards.add(new Card((int) s.nextLong(), won.get("card").getAsString(), System.currentTimeMillis() + 7 * State.DAY));
            if (!"none".equals(type)) s.notices.add(o("game", "wheel", "nickname", a.nickname, "awardType", type, "desc", wheelDesc(s, won),
                    "createTime", System.currentTimeMillis()));
            Map<String, Object> data = wheel(s, a);
            data.put("luckyWheelBean", wheelItem(s, won));
            return ok(data);
        });

        // The slot machine: 3 rows of 5; each played line pays for a run of 3+ from the left.
        b.on("slotMachineRoll", r -> {
            Account a = s.me();
            int bet = r.num("bet", 0), lines = Math.max(1, Math.min(3, r.num("lines", 1)));
            JsonObject slot = s.seed.getAsJsonObject("slot");
            String token = r.str("freeToken", "");
            boolean free = s.freeSpinTokens.getOrDefault(token, 0) > 0;
            if (bet <= 0) return o("message", "Choose a bet", "data", o());
            if (free) s.freeSpinTokens.merge(token, -1, Integer::sum);
            else if (!s.spend(a, (long) bet * lines, r.str("girlId"))) return o("message", "Not enough coins", "data", o());
            JsonArray symbols = slot.getAsJsonArray("symbols");
            String freeSymbol = slot.get("freeSymbol").getAsString();
            List<Object> results = new ArrayList<>(), luckyLines = new ArrayList<>(), freeIdx = new ArrayList<>();
            for (int i = 0; i < 15; i++) {
                String sym = symbols.get(s.random.nextInt(symbols.size())).getAsString();
                results.add(sym);
                if (sym.equals(freeSymbol)) freeIdx.add(i);
            }
            long win = 0;
            for (int row = 0; row < lines; row++) {
                Object first = results.get(row * 5);
                int run = 1;
                while (run < 5 && results.get(row * 5 + run).equals(first)) run++;
                JsonElement pay = slot.getAsJsonObject("payout").get(String.valueOf(run));
                if (pay == null || first.equals(freeSymbol)) continue;
                win += (long) bet * pay.getAsInt();
                StringBuilder idx = new StringBuilder();
                for (int i = 0; i < run; i++) idx.append(i == 0 ? "" : ",").append(row * 5 + i);
                luckyLines.add(o("luckyElementsIndex", idx.toString()));
            }
            int freeTimes = 0;
            if (freeIdx.size() >= 3) {
                token = s.id("fs");
                freeTimes = slot.get("freeSpins").getAsInt();
                s.freeSpinTokens.put(token, freeTimes);
            }
            s.slotPool += free ? -win : (long) bet * lines - win;
            s.credit(a, win);
            s.slotHistory.add(o("account", a.deviceId, "avatar", a.avatar, "nickname", a.nickname, "deviceId", a.deviceId,
                    "createTime", System.currentTimeMillis(), "rewardCoins", (int) win, "userLevel", s.wealthLevel(a), "betCoins", free ? 0 : bet * lines));
            return o("message", win > 0 ? "You won " + win + " coins" : "", "data", o("results", results, "luckyLines", luckyLines,
                    "freeSpinIndexes", freeIdx, "bigWin", win >= (long) bet * lines * 10, "bigAwards", win >= (long) bet * lines * 20,
                    "prizePool", s.slotPool, "freeTimes", freeTimes, "freeToken", freeTimes > 0 ? token : "",
                    "gameNum", s.slotHistory.size(), "gameCoins", (int) a.coins));
        });
        b.on("getTigerTopData", r -> {
            Account a = s.me();
            List<Object> notices = new ArrayList<>();
            for (Map<String, Object> h : s.slotHistory) {
                if ((Integer) h.get("rewardCoins") > 0) notices.add(o("content", h.get("nickname") + " won " + h.get("rewardCoins") + " coins"));
            }
            Collections.reverse(notices);
            return ok(o("noticeList", slice(notices, 0, 10), "freeBetCount", s.freeSpinTokens.getOrDefault(r.str("freeToken", ""), 0),
                    "freeBetCoins", 0, "trialCoins", 0, "gameCoins", (int) a.coins, "showGameCoins", true,
                    "gameCoinsRule", "Bets are taken from your coins; wins are added to them."));
        });
        b.on("getTigerHistory", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> h : s.slotHistory) if (h.get("account").equals(s.me().deviceId)) items.add(h);
            Collections.reverse(items);
            return o("itemList", slice(items, r.num("start", 0), r.num("count", 20)));
        });
        b.on("getTigerRankData", r -> slotRank(s));
        b.on("getGameRankData", r -> slotRank(s));
        b.on("getAnimationResources", r -> ok(o("bigWin", "https://media.example/anim/big_win.svga",
                "freeSpin", "https://media.example/anim/free_spin.svga", "jackpotWin", "https://media.example/anim/jackpot.svga")));

        // Lucky gifts: each one sent draws a multiplier of its price, paid back as coins.
        b.on("luckyGiftPlay", r -> lucky(s, r, r.str("authorId")));
        b.on("playLuckyGift", r -> lucky(s, r, r.str("authorId")));
        b.on("fetchLuckyGift", r -> lucky(s, r, r.str("authorId")));
        // Lucky lamps (gift ids 37 to 39, as the app keys them): each lamp opened draws one prize gift from the lamp's pool, paid out as the gift's coins.
        b.on("getIsLuckyGiftSend", r -> {
            Account a = s.me();
            JsonObject lamp = lamp(s, r.num("giftId", -1));
            int count = Math.max(1, r.num("count", 1));
            if (lamp == null || !s.spend(a, lamp.get("coins").getAsLong() * count, null)) {
                return o("luckyOrderCount", a.luckyPlays);
            }
            Map<Integer, Integer> won = new LinkedHashMap<>();
            JsonObject prizes = lamp.getAsJsonObject("prizes");
            int total = 0;
            for (Map.Entry<String, JsonElement> p : prizes.entrySet()) total += p.getValue().getAsInt();
            for (int i = 0; i < count; i++) {
                int pick = s.random.nextInt(total);
                for (Map.Entry<String, JsonElement> p : prizes.entrySet()) {
                    if ((pick -= p.getValue().getAsInt()) < 0) {
                        won.merge(Integer.parseInt(p.getKey()), 1, Integer::sum);
                        break;
                    }
                }
            }
            List<Object> gifts = new ArrayList<>();
            long award = 0;
            for (Map.Entry<Integer, Integer> w : won.entrySet()) {
                Map<String, Object> g = s.gift(s.gifts.get(w.getKey()));
                g.put("giftNum", w.getValue());
                gifts.add(g);
                award += (long) s.gifts.get(w.getKey()).get("coins").getAsInt() * w.getValue();
            }
            s.credit(a, award, "Lucky lamp");
            a.luckyPlays += count;
            a.lampLogs.add(o("giftId", lamp.get("giftId").getAsInt(), "giftName", lamp.get("name").getAsString(), "giftList", gifts,
                    "awardCoins", (int) award, "orderTime", System.currentTimeMillis()));
            s.notices.add(o("game", "lamp", "nickname", a.nickname, "gifts", gifts));
            return o("itemList", gifts, "awardCoins", (int) award, "luckyOrderCount", a.luckyPlays);
        });
        b.on("getLuckyGiftHistory", r -> {
            List<Object> items = new ArrayList<>(s.me().lampLogs);
            Collections.reverse(items);
            return o("itemList", items);
        });
        b.on("getLuckyGiftList", r -> {
            List<Object> items = new ArrayList<>(), notices = lampNotices(s);
            for (JsonElement e : s.seed.getAsJsonArray("lamps")) {
                JsonObject lamp = e.getAsJsonObject();
                items.add(o("giftId", lamp.get("giftId").getAsInt(), "giftName", lamp.get("name").getAsString(), "betOptions", list(1, 10, 66),
                        "defaultSelected", items.isEmpty()));
            }
            Collections.reverse(notices);
            return o("itemList", items, "luckyNoticeList", slice(notices, 0, 10));
        });
        b.on("getLuckyGiftRule", r -> {
            Map<String, Object> rule = o("ruleDetail", "Each lamp opened gives one gift from its list; the gifts won are paid out as their coins.");
            for (JsonElement e : s.seed.getAsJsonArray("lamps")) {
                List<Object> prizes = new ArrayList<>();
                for (String id : e.getAsJsonObject().getAsJsonObject("prizes").keySet()) prizes.add(s.gift(s.gifts.get(Integer.parseInt(id))));
                String name = e.getAsJsonObject().get("name").getAsString();
                rule.put(name.substring(0, name.indexOf('_')) + "LampList", prizes);
            }
            return rule;
        });

        // AI couple photos: no generator here, so a photo is ready a few seconds after it was asked for.
        b.on("createAiPhoto", r -> {
            Account a = s.me();
            Host h = s.host(r.str("girlUdid"));
            if (h == null) return fail(Codes.NOT_FOUND, "No such user");
            if (!AccountRoutes.isUrl(r.str("userPhotoUrl"))) return fail(Codes.DENIED, "Upload your photo first");
            if (a.aiFree > 0) a.aiFree--;
            else if (!s.spend(a, s.cfgInt("aiPhotoCoins"), h.udid)) return fail(Codes.NOT_ENOUGH_COINS, "Not enough coins");
            a.aiPhotos.add(o("created", System.currentTimeMillis(), "rawPhotoUrl", r.str("userPhotoUrl"), "girlUdid", h.udid,
                    "girlNickname", h.s("nickname"), "girlAvatar", h.a("photos").get(0).getAsString(), "userAvatar", a.avatar));
            return ok();
        });
        b.on("getAiPhotoStatus", r -> {
            Account a = s.me();
            Map<String, Object> latest = null;
            int queued = 0;
            for (Map<String, Object> p : a.aiPhotos) {
                if (!p.get("girlUdid").equals(r.str("girlUdid"))) continue;
                latest = aiPhoto(p);
                if ("generating".equals(latest.get("status"))) queued++;
            }
            return ok(o("photoInQueue", queued, "photoInfo", latest, "coinsPerTime", s.cfgInt("aiPhotoCoins"),
                    "remainFreeCount", a.aiFree, "tips", a.aiFree > 0 ? "Your first photo is free" : null));
        });
        b.on("getAiPhotoHistory", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> p : s.me().aiPhotos) items.add(aiPhoto(p));
            Collections.reverse(items);
            return o("itemList", items);
        });
    }

    /** An order for the request's productId, with its coupon (couponId) if it applies and the host it is for (authorId); null for no such product. */
    private static Order order(State s, Req r) {
        JsonObject sku = null;
        for (JsonObject x : s.skus.values()) if (x.get("id").getAsString().equals(r.str("productId"))) sku = x;
        if (sku == null) return null;
        Order order = new Order(s.id("ord"), sku, s.me());
        order.host = r.str("authorId");
        for (Map<String, Object> c : s.me().coupons) {
            if (String.valueOf(c.get("id")).equals(r.str("couponId")) && (Long) c.get("validEndTime") > System.currentTimeMillis()
                    && ((Number) c.get("limit")).doubleValue() <= sku.get("price").getAsDouble()) order.coupon = c;
        }
        s.orders.put(order.key, order);
        return order;
    }

    private static Map<String, Object> aiPhoto(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        boolean ready = System.currentTimeMillis() - (Long) p.get("created") >= 5_000;
        out.remove("created");
        out.put("status", ready ? "finished" : "generating");
        if (ready) {
            out.put("photoUrl", p.get("rawPhotoUrl"));
            out.put("photoUrlCdn", p.get("rawPhotoUrl"));
        } else {
            out.put("creatingTips", "Your photo is being made");
        }
        return out;
    }

    /** A privilege that holds from its level on, with nothing to claim. */
    private static boolean standing(JsonObject privilege) {
        return privilege.has("standing") && privilege.get("standing").getAsBoolean();
    }

    private static Object lucky(State s, Req r, String hostId) {
        Account a = s.me();
        JsonObject gift = s.gifts.get(r.num("giftId", -1));
        int count = Math.max(1, r.num("count", 1));
        Host h = s.host(hostId);
        if (gift == null || !gift.get("giftType").getAsString().toLowerCase().contains("lucky")) return o("luckyOrderCount", a.luckyPlays);
        if (h != null ? ChatRoutes.sendGift(s, a, h, gift.get("id").getAsInt(), count, false) != null
                : !s.spend(a, gift.get("coins").getAsLong() * count, null)) {
            return o("luckyOrderCount", a.luckyPlays);
        }
        JsonArray multipliers = s.seed.getAsJsonArray("luckyMultipliers");
        long award = 0;
        for (int i = 0; i < count; i++) award += multipliers.get(s.random.nextInt(multipliers.size())).getAsLong() * gift.get("coins").getAsInt();
        s.credit(a, award);
        a.luckyPlays += count;
        Map<String, Object> content = s.gift(gift);
        content.put("giftNum", count);
        content.put("awardCoins", award);
        State.Msg m = new State.Msg();
        m.id = s.nextLong();
        m.from = a.udid;
        m.to = h == null ? "" : h.udid;
        m.type = "gift";
        m.content = s.server.gson().toJson(content);
        m.coins = gift.get("coins").getAsInt() * count;
        m.awardCoins = (int) award;
        m.read = true;
        State.Chat c = null;
        if (h != null) {
            c = s.chat(a, h.udid);
            m.index = c.msgs.size() + 1;
            c.msgs.add(m);
        }
        return o("messageBean", s.chatItem(m, c), "luckyOrderCount", a.luckyPlays);
    }

    private static Object slotRank(State s) {
        Map<Integer, Integer> won = new LinkedHashMap<>();
        for (Map<String, Object> h : s.slotHistory) won.merge((Integer) h.get("account"), (Integer) h.get("rewardCoins"), Integer::sum);
        List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(won.entrySet());
        rows.sort((x, y) -> y.getValue() - x.getValue());
        List<Object> items = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : rows) {
            Account a = s.accounts.get(e.getKey());
            items.add(o("avatar", a.avatar, "createTime", a.created, "deviceId", a.deviceId, "nickname", a.nickname, "rank", items.size() + 1,
                    "rewardCoins", e.getValue(), "charmValue", 0, "udid", a.udid, "userLevel", s.wealthLevel(a)));
        }
        return o("itemList", items);
    }

    /** One gift the account sent, as the gift wall shows it (GiftWall). */
    static Map<String, Object> wallItem(Account a, Map<String, Object> g) {
        return o("type", "gift", "fromUser", o("accountId", a.udid, "nickname", a.nickname, "avatar", a.avatar),
                "toUser", o("accountId", g.get("udid"), "nickname", g.get("nickname"), "avatar", g.get("avatar")),
                "giftInfo", o("name", g.get("giftName"), "num", g.get("giftNum")), "createTime", g.get("sendTime"));
    }

    /** The lucky lamps' wins (LuckyNotice), oldest first. */
    static List<Object> lampNotices(State s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : s.notices) if ("lamp".equals(n.get("game"))) out.add(o("nickName", n.get("nickname"), "gifts", n.get("gifts")));
        return out;
    }

    /**
     * Draws a treasure box once its draw time has come: its coins are shared among the users who joined it, in the order
     * they joined (the last of its shares takes what is left), each credited then. True once it is drawn.
     */
    @SuppressWarnings("unchecked")
    static boolean drawLuckyBox(State s, Map<String, Object> box) {
        if ((Long) ((Map<String, Object>) box.get("box")).get("drawTime") > System.currentTimeMillis()) return false;
        if (box.containsKey("shares")) return true;
        Map<String, Integer> shares = new LinkedHashMap<>();
        int coins = (Integer) box.get("coins"), left = (Integer) box.get("amount");
        for (String udid : (List<String>) box.get("joined")) {
            Account a = s.accountByUdid(udid);
            int share = left == 1 ? coins : 1 + s.random.nextInt(Math.max(1, coins - left + 1));
            coins -= share;
            left--;
            shares.put(udid, share);
            ((List<Object>) box.get("winners")).add(o("avatar", a.avatar, "nickName", a.nickname, "coins", share));
            s.credit(a, share, "Treasure box");
        }
        box.put("shares", shares);
        return true;
    }

    /** Whether the account is due the back free coins: below backFreeBelow, none had in coinsGetIntervalHours. */
    static boolean backFreeDue(State s, Account a) {
        return a.coins < s.cfgInt("backFreeBelow") && System.currentTimeMillis() - a.lastBackFree >= s.cfgInt("coinsGetIntervalHours") * 3600_000L;
    }

    private static long wheelWait(State s, Account a) {
        long every = s.seed.getAsJsonObject("wheel").get("freeEveryHours").getAsLong() * 3600_000L;
        return Math.max(0, a.lastWheelFree + every - System.currentTimeMillis());
    }

    private static Map<String, Object> wheel(State s, Account a) {
        List<Object> items = new ArrayList<>(), notices = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonObject("wheel").getAsJsonArray("items")) items.add(wheelItem(s, e.getAsJsonObject()));
        for (Map<String, Object> n : s.notices) {
            if ("wheel".equals(n.get("game"))) {
                Map<String, Object> row = new LinkedHashMap<>(n);
                row.remove("game");
                notices.add(row);
            }
        }
        Collections.reverse(notices);
        // price: what the next draw costs (0 while the free draw is due); countDown: when a lockout ends (none: a draw
        // can always be paid for).
        return o("itemList", items, "noticeList", slice(notices, 0, 10), "price", wheelWait(s, a) == 0 ? 0 : s.seed.getAsJsonObject("wheel").get("price").getAsInt(),
                "countDown", 0L);
    }

    /** A wheel item (LotteryItemList) as the wheel draws it: desc is the count it shows (coins, free calls), a card's terms in configDetail. */
    private static Map<String, Object> wheelItem(State s, JsonObject w) {
        return o("id", w.get("id").getAsInt(), "rewardType", w.get("rewardType").getAsString(),
                "desc", "none".equals(w.get("rewardType").getAsString()) ? "" : String.valueOf(w.get("value").getAsInt()),
                "configDetail", w.has("card") ? s.cardTerms(w.get("card").getAsString()) : null);
    }

    /** What a win reads in the wheel's notices. */
    private static String wheelDesc(State s, JsonObject w) {
        if (w.has("card")) return s.seed.getAsJsonObject("cardTypes").getAsJsonObject(w.get("card").getAsString()).get("cardName").getAsString();
        return "coins".equals(w.get("rewardType").getAsString()) ? w.get("value").getAsInt() + " coins" : "Thanks for playing";
    }

    /** Pass experience: the coins spent, plus the experience of each pass task done. */
    private static long passXp(State s, Account a) {
        long xp = a.spent;
        for (JsonElement e : s.seed.getAsJsonObject("pass").getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (a.counters.getOrDefault(t.get("counter").getAsString(), 0) >= t.get("target").getAsInt()) xp += t.get("exp").getAsInt();
        }
        return xp;
    }

    private static int passLevel(State s, Account a) {
        JsonObject pass = s.seed.getAsJsonObject("pass");
        return (int) Math.min(pass.getAsJsonArray("levels").size(), passXp(s, a) / pass.get("xpPerLevel").getAsInt());
    }

    private static Map<String, Object> passReward(int coins, boolean claimed) {
        return o("rewardType", "Coins", "rewardName", coins + " coins", "title", "Coins", "num", coins, "claimed", claimed);
    }

    private static Map<String, Object> claim(State s, Account a, int coins) {
        s.credit(a, coins);
        return passReward(coins, true);
    }

    static int newcomerDay(State s, Account a) {
        return (int) Math.min(s.seed.get("newcomerDays").getAsInt(), (System.currentTimeMillis() - a.created) / State.DAY + 1);
    }

    /** The newcomer tasks of the days so far (or of tomorrow alone), in ReceiveStatusKeys' states and TabNameKeys' types. */
    static List<Object> tasks(State s, Account a, boolean tomorrow) {
        List<Object> out = new ArrayList<>();
        int day = newcomerDay(s, a);
        for (JsonElement e : s.seed.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            int taskDay = t.get("day").getAsInt();
            if (tomorrow ? taskDay != day + 1 : taskDay > day) continue;
            int progress = a.counters.getOrDefault(t.get("counter").getAsString(), 0), target = t.get("target").getAsInt();
            String name = t.get("taskName").getAsString();
            out.add(o("taskName", name, "taskTitle", t.get("taskTitle").getAsString(), "rewardType", "coins",
                    "rewardValue", t.get("rewardValue").getAsString(), "taskType", t.get("taskType").getAsString(), "taskTargetValue", target,
                    "taskProgressValue", tomorrow ? 0 : Math.min(progress, target), "state", tomorrow ? "unStarted"
                            : a.claimedTasks.contains(name) ? "received" : progress >= target ? "finished" : "unFinished"));
        }
        return out;
    }

    static int unclaimedTasks(State s, Account a) {
        int n = 0;
        for (Object t : tasks(s, a, false)) if ("finished".equals(((Map<?, ?>) t).get("state"))) n++;
        return n;
    }

    /** When a task period began: today, this week (from Monday) or ever. */
    private static long periodStart(String period) {
        LocalDate day = "DAILY".equals(period) ? LocalDate.now() : "WEEKLY".equals(period) ? LocalDate.now().with(DayOfWeek.MONDAY) : null;
        return day == null ? 0 : day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long periodEnd(String period) {
        return "DAILY".equals(period) ? periodStart(period) + State.DAY : "WEEKLY".equals(period) ? periodStart(period) + 7 * State.DAY : 0;
    }

    private static String taskKey(JsonObject t) {
        return "wealth:" + t.get("taskType").getAsString() + ":" + periodStart(t.get("period").getAsString());
    }

    /** Coins spent, or purchases made, since the task's period began, from the coin log. */
    private static long taskProgress(Account a, JsonObject t) {
        long since = periodStart(t.get("period").getAsString()), n = 0;
        boolean spent = "spent".equals(t.get("measure").getAsString());
        for (Map<String, Object> l : a.coinLogs) {
            if ((Long) l.get("createTime") < since) continue;
            int change = (Integer) l.get("changeCoins");
            if (spent && change < 0) n -= change;
            if (!spent && ("Recharge".equals(l.get("coinType")) || "VIP".equals(l.get("coinType")))) n++;
        }
        return n;
    }

    private static JsonObject lamp(State s, int giftId) {
        for (JsonElement e : s.seed.getAsJsonArray("lamps")) if (e.getAsJsonObject().get("giftId").getAsInt() == giftId) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject outfit(State s, int id) {
        for (JsonElement e : s.seed.getAsJsonArray("outfits")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static boolean owned(Account a, int id) {
        return a.outfits.getOrDefault(id, 0L) > System.currentTimeMillis();
    }

    private static Object useOutfit(State s, int id) {
        Account a = s.me();
        JsonObject outfit = outfit(s, id);
        if (outfit == null) return fail(Codes.NOT_FOUND, "No such outfit");
        if (!owned(a, id)) return fail(Codes.DENIED, "Buy this outfit first");
        a.outfitInUse.put(outfit.get("type").getAsString(), id);
        return ok();
    }

    private static Map<String, Object> outfitItem(State s, Account a, JsonObject outfit) {
        int id = outfit.get("id").getAsInt();
        List<Object> prices = new ArrayList<>();
        for (Map.Entry<String, JsonElement> p : outfit.getAsJsonObject("prices").entrySet()) {
            prices.add(o("days", Integer.parseInt(p.getKey()), "coins", p.getValue().getAsInt()));
        }
        String type = outfit.get("type").getAsString();
        return o("id", id, "title", outfit.get("title").getAsString(), "description", outfit.get("title").getAsString(), "type", type,
                "sourceType", "buy", "imageUrl", "https://media.example/outfit/" + id + ".png",
                "animationUrl", "https://media.example/outfit/" + id + ".svga", "expireTime", a.outfits.get(id),
                "useStatus", Integer.valueOf(id).equals(a.outfitInUse.get(type)) ? "using" : owned(a, id) ? "ready" : "none",
                "configBean", o("outfitId", id, "priceConfigList", prices));
    }

    private static List<Object> outfitTabs(State s, Account a, boolean mineOnly) {
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        for (JsonElement e : s.seed.getAsJsonArray("outfits")) {
            JsonObject outfit = e.getAsJsonObject();
            List<Object> tab = byType.computeIfAbsent(outfit.get("type").getAsString(), t -> new ArrayList<>());
            if (!mineOnly || owned(a, outfit.get("id").getAsInt())) tab.add(outfitItem(s, a, outfit));
        }
        List<Object> tabs = new ArrayList<>();
        byType.forEach((type, items) -> tabs.add(o("tabName", type, "tabType", type, "cancelAllUse", a.outfitUseCancelled.contains(type), "outfitList", items)));
        return tabs;
    }

    private static Object backpack(State s, boolean history) {
        Account a = s.me();
        List<Object> cards = new ArrayList<>(), tabs = new ArrayList<>();
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        for (String type : s.seed.getAsJsonObject("cardTypes").keySet()) byType.put(type, new ArrayList<>());
        for (Card c : a.cards) {
            boolean usable = s.usableCard(a, c.id) != null;
            if (usable != history) {
                cards.add(s.card(c));
                byType.get(c.type).add(s.card(c));
            }
        }
        byType.forEach((type, list) -> tabs.add(o("tabName", s.seed.getAsJsonObject("cardTypes").getAsJsonObject(type).get("cardName").getAsString(),
                "tabType", type, "cardList", list, "tabEmptyDesc", "No cards yet")));
        return o("udid", a.udid, "allCardList", cards, "tabList", tabs);
    }
}
