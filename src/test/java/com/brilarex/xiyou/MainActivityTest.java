/*
 * Starts StandIn on the example world with "fatigue" set to "1" and "fairy.fight" to "0", then
 * runs the app for up to 120 seconds. It checks that login stored and saved the role, that the log
 * starts with the login line and contains the fight-end line, and that the task ended stopped.
 */
package com.brilarex.xiyou;

import com.brilarex.xiyou.bean.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLogsInAndFightsUntilTheTaskEnds() throws Exception {
        try (StandIn server = new StandIn("fatigue", "1", "fairy.fight", "0")) {
            List<String> log = new ArrayList<>();
            MainActivity activity = AppLauncher.launch(server.accounts(), 120, log::add);
            // MainActivity.userDataMap is static, so after launch returns it still holds the
            // account objects the tasks changed.
            UserData userData = MainActivity.userDataMap.get("account1");
            assertEquals(1001, userData.getUserId());
            assertEquals("30级", userData.getGrade());
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0)
                    .getString(MainActivity.ACCOUNTS, "").contains("\"userId\":1001"));
            assertEquals("account1: 登录成功 -> 玄奘（30级），id：1001", log.get(0));
            assertTrue(log.contains("account1: 战斗结束 ->  玄奘获取经验值：经验+320 白龙马获取经验值：经验+320 战斗胜利"));
            assertFalse(activity.accountTasks.get(0).isRunning());
            assertFalse(userData.isStatus());
        }
    }
}
