package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.google.gson.Gson;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The account state: coins spent at the prices the backend config gives, and kept across a restart. */
@RunWith(HostRunner.class)
public class CommonConfigTest {
    private CommonConfig config;

    @Before
    public void setUp() {
        config = CommonConfig.getInstance();
        config.setConfigData(new Gson().fromJson("{\"coinsPerVideoCall\":60}", ConfigData.class));
    }

    @Test
    public void aPricedSpendLowersTheBalanceAndNeverBelowZero() {
        config.setCoins(100);
        assertTrue(config.isCoinsEnough("coinsPerVideoCall"));
        config.consumeCoins("coinsPerVideoCall", "girl1", null);
        assertEquals(40, config.getCoins());
        assertFalse(config.isCoinsEnough("coinsPerVideoCall"));
        config.deductCoins(60);
        assertEquals(0, config.getCoins());
    }

    @Test
    public void theAccountSurvivesARestart() {
        config.setCoins(77);
        config.saveState();
        config.setCoins(0);
        config.initConfig();
        assertEquals(77, config.getCoins());
        assertEquals(60, config.getPrice("coinsPerVideoCall"));
    }
}
