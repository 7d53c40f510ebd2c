package lover.heart.date.sweet.sweetdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.example.config.CommonConfig;
import com.example.config.model.ConfigData;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account state: coins spent at the prices the backend config gives, and kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonConfigTest {
    private CommonConfig config;

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication(), MMKVLogLevel.LevelError);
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
