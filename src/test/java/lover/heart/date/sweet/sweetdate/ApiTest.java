package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.config.model.ChatItem;
import com.example.config.model.HistoryListModel;
import com.example.config.model.LoginModel;
import com.example.config.model.LuckyGiftPlay;
import com.example.config.model.RankListModel;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The service through ApiProvider, against the backend stand-in on 127.0.0.1: sign-up, sign-in, a chat message, lucky lamps,
 * ranks by period. */
@RunWith(HostRunner.class)
public class ApiTest extends AgainstStandIn {
    @Test
    public void aSignedUpUserSignsInAndHerMessageIsInTheChatHistory() {
        LoginModel signUp = api.login("5550100", "secret", "1", false).blockingFirst();
        assertEquals(Integer.valueOf(0), signUp.getCode());
        assertNotNull(signUp.getUdid());
        assertNotEquals(Integer.valueOf(0), api.login("5550100", "wrong", "1", true).blockingFirst().getCode());
        assertEquals(signUp.getUdid(), api.login("5550100", "secret", "1", true).blockingFirst().getUdid());

        assertEquals(0, api.sendMsg("hello there", "text", "h1001", null, null, null, false, "chat").blockingFirst().getCode());
        HistoryListModel history = api.loadChatHistory(0, 20, null, null, "h1001").blockingFirst();
        boolean found = false;
        for (ChatItem item : history.getItemList()) {
            found |= "hello there".equals(item.getContent());
        }
        assertTrue(found);
    }

    @Test
    public void aLampOpenedCostsItsPriceAndALampBeyondTheBalanceIsRefused() {
        LuckyGiftPlay copper = api.getIsLuckyGiftSend(37, 2, "").blockingFirst();
        assertTrue(copper.getAwardCoins() > 0);
        int balance = 100 - 2 * 50 + copper.getAwardCoins();
        assertEquals(Integer.valueOf(balance), api.getTigerTopData("").blockingFirst().getData().getGameCoins());

        LuckyGiftPlay gold = api.getIsLuckyGiftSend(39, 1, "").blockingFirst();
        assertNull(gold.getItemList());
        assertEquals(Integer.valueOf(balance), api.getTigerTopData("").blockingFirst().getData().getGameCoins());
    }

    /** The ranks count the gifts of their period (RankKeys): with none, the girls' rank is by charm (Emma first); a Kiss
     * sent to Maya today puts her first, ranks its sender among the boys and among Maya's supporters, and no one among
     * Lina's. */
    @Test
    public void aGiftSentTodayRanksHerAndItsSenderInThePeriod() {
        assertEquals("h1006", api.fetchRankList("received", "dailyRank").blockingFirst().getItemList().get(0).getUdid());
        assertEquals(0, api.fetchRankList("sent", "dailyRank").blockingFirst().getCount());

        assertEquals(0, api.sendMsg("{\"id\":2,\"giftNum\":1}", "gift", "h1002", null, null, null, false, "chat").blockingFirst().getCode());
        RankListModel girls = api.fetchRankList("received", "dailyRank").blockingFirst();
        assertEquals(1, girls.getCount());
        assertEquals("h1002", girls.getItemList().get(0).getUdid());
        assertEquals(50, girls.getItemList().get(0).getCharmValue());
        assertEquals(50, api.fetchRankList("sent", "weeklyRank").blockingFirst().getItemList().get(0).getCharmValue());
        assertEquals(1, api.getRankList("h1002", "allRank").blockingFirst().getCount());
        assertEquals(0, api.getRankList("h1001", "dailyRank").blockingFirst().getCount());
    }
}
