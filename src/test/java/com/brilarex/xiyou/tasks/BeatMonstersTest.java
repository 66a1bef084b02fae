package com.brilarex.xiyou.tasks;

import android.content.Context;
import android.os.Vibrator;

import com.brilarex.xiyou.AppLauncher;
import com.brilarex.xiyou.MainActivity;
import com.brilarex.xiyou.StandIn;
import com.brilarex.xiyou.account.AccountTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each thing the fight task does, run from the app's start against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BeatMonstersTest {

    @Test
    public void automaticCombatByGradeHealsAndStopsOnFatigue() throws Exception {
        // heals 1 allows one physician heal. fatigue 2 makes the third win already tired, because
        // the win count is compared before it grows: wins 0 and 1 give experience, and the third
        // finds 2 >= 2.
        try (StandIn server = new StandIn("heals", "1", "fatigue", "2", "fairy.fight", "0")) {
            // A selection equal to the list's size falls back to 0, "by grade", and is saved.
            String log = server.run(120, "skillOption.skillCombatCheck", "true", "functionOption.strangeSelect", "5");
            assertTrue(log.contains("第1次进入战斗 ->  黑熊精（32级） -> 血量：500/500"));
            assertTrue(log.contains("第1回合战斗结束 ->  玄奘 攻击 黑熊精（150）； 白龙马 攻击 黑熊精（100）； 黑熊精 攻击 玄奘（120）"));
            // 320 is the monster's grade, 32, times 10.
            assertTrue(log.contains("战斗结束 ->  玄奘获取经验值：经验+320"));
            assertTrue(log.contains("account1: 治疗成功"));
            // With heals at 1, the second heal request is refused, so the task falls back to its
            // drugs.
            assertTrue(log.contains("account1: 使用药品恢复：金创药"));// the physician's count is full
            assertTrue(log.contains("第3次进入战斗"));
            // There is no fourth fight, because the third win's fatigue message stops the task, as
            // the last log line shows.
            assertFalse(log.contains("第4次进入战斗"));
            assertTrue(log.endsWith("account1: 您已进入疲劳期，战斗不再获得经验"));
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0)
                    .getString(MainActivity.ACCOUNTS, "").contains("\"strangeSelect\":0"));
        }
    }

    @Test
    public void intelligentCombatUsesSkillsAndDrugsFromStorageOrBought() throws Exception {
        // Monster 11 has grade 25, blood 2000 and attack 300, and the character has 300 mana and
        // attack 100. Red drugs exist only in storage (20) and blue drugs nowhere. fatigue 0 makes
        // the first win already tired, and fairy.fight 0 never matches the fight counter, which
        // starts at 1.
        try (StandIn server = new StandIn("monster.11", "山贼,25,2000,300", "user.mana", "300", "user.attack", "100",
                "item.1", "金创药,1,0,20", "item.17", "回蓝丹,2,0,0", "fatigue", "0", "fairy.fight", "0")) {
            String log = server.run(120, "functionOption.strangeSelect", "1");
            // A skill costs 50 mana and deals twice the attack: 2 × 100 = 200, leaving 250 mana.
            assertTrue(log.contains("玄奘 技能9 山贼（200）"));
            assertTrue(log.contains("account1: 购买回蓝丹10个"));// none in storage
            // Drug actions always carry an amount of 0, hence the （0）.
            assertTrue(log.contains("玄奘 使用回蓝丹 玄奘（0）"));
            assertTrue(log.contains("account1: 取出金创药10个"));
            assertTrue(log.contains("玄奘 使用金创药 玄奘（0）"));
            // With fatigue 0, the first win ends the task.
            assertTrue(log.endsWith("account1: 您已进入疲劳期，战斗不再获得经验"));
        }
    }

    @Test
    public void shortSilverStopsTheTask() throws Exception {
        // The character is hurt and no red drug exists in bag or storage. Ten cost 100 silver, so
        // with 0 silver the purchase is refused and the task stops on that message.
        try (StandIn server = new StandIn("user.blood", "200/1000", "user.silver", "0", "item.1", "金创药,1,0,0")) {
            String log = server.run(60);
            assertTrue(log.endsWith("account1: 银币不足，无法购买金创药"));
        }
    }

    @Test
    public void goldenFairyIsCapturedWithABoughtGourdAndReminded() throws Exception {
        try (StandIn server = new StandIn("fairy.fight", "1", "fairy.name", "九天玄女", "fatigue", "0")) {
            List<String> log = new ArrayList<>();
            MainActivity activity = AppLauncher.launch(server.accounts(), 120, log::add);
            String text = String.join("\n", log);
            assertTrue(text.contains("account1: 仙宠元神出现了，快去收服它 -----> 九天玄女"));
            // A gold gourd costs 10 gold, and one is bought before the fairy can be captured.
            assertTrue(text.contains("account1: 购买金葫芦1个等待10秒继续执行"));
            assertTrue(text.contains("黑熊精 攻击 玄奘（120）； 招降成功"));
            // The 5000 ms of vibration and the background on the account's view are the reminder.
            assertEquals(5000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            assertNotNull(activity.accountTasks.get(0).view.getBackground());
        }
    }

    @Test
    public void fairyStopsTheTaskOrIsLeftAlone() throws Exception {
        // Only the special golden names are captured: this golden one is fought past, unreminded.
        try (StandIn server = new StandIn("fairy.fight", "1", "fairy.name", "金灵圣母", "fatigue", "0")) {
            List<String> log = new ArrayList<>();
            MainActivity activity = AppLauncher.launch(server.accounts("functionOption.goldSpecialGrasp", "true"), 60, log::add);
            String text = String.join("\n", log);
            assertTrue(text.contains("-----> 金灵圣母"));
            assertFalse(text.contains("招降"));
            assertTrue(text.endsWith("account1: 您已进入疲劳期，战斗不再获得经验"));
            // There is no vibration, since this fairy is not captured.
            assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        }
        try (StandIn server = new StandIn("fairy.fight", "1")) {// grasp 1: stop
            String log = server.run(60, "functionOption.scatteredFairyConfig.grasp", "1");
            assertTrue(log.endsWith("account1: 仙宠元神出现了，快去收服它 -----> 散花仙子"));
        }
        // With 0 gold the gourd purchase is refused, and the task stops before a second fight.
        try (StandIn server = new StandIn("fairy.fight", "1", "fairy.name", "九天玄女", "user.gold", "0")) {
            String log = server.run(60);
            assertTrue(log.contains("account1: 金砖不足，请先购买金砖"));
            assertFalse(log.contains("第2次进入战斗"));
        }
    }

    @Test
    public void fullBagIsStoredOrItsDrugsRecycled() throws Exception {
        // A load limit of 10 and ten blue drugs in the bag make the bag full. Buying ten red drugs
        // would need 10 + 10 <= 10, so ten must leave the bag first, after which 0 + 10 fits.
        String[] world = {"user.blood", "200/1000", "load", "10", "item.1", "金创药,1,0,0", "item.17", "回蓝丹,2,10,0", "fatigue", "0", "fairy.fight", "0"};
        try (StandIn server = new StandIn(world)) {
            String log = server.run(120, "drugOption.bloodOption.boy", "false");
            // Without loadConfig the blue drugs are stored; the next run sets DRUG_RECOVERY and
            // recycles them instead.
            assertTrue(log.contains("account1: 存入回蓝丹10个"));
            assertTrue(log.contains("account1: 购买金创药10个"));
        }
        try (StandIn server = new StandIn(world)) {
            String log = server.run(120, "drugOption.bloodOption.boy", "false", "functionOption.loadConfig", "\"DRUG_RECOVERY\"");
            assertTrue(log.contains("account1: 回收回蓝丹10个"));
            assertTrue(log.contains("account1: 购买金创药10个"));
            // to the recycling place and back to the region's map
            assertTrue(String.join("\n", server.requests).contains("act 4 16\nact 19 \nact 20 17,10\nact 4 34"));
        }
    }

    @Test
    public void noBloodHealsAndDefeatStopsWhenDieStops() throws Exception {
        // The character starts with no blood, and monster 12, with attack 2000, kills its 1000
        // blood in one hit. The fight is lost, and dieStops ends the task on the defeat message.
        try (StandIn server = new StandIn("user.blood", "0/1000", "monster.12", "黑熊精,32,5000,2000")) {
            String log = server.run(60, "skillOption.skillCombatCheck", "true", "functionOption.combatConfig.dieStops", "true");
            assertTrue(log.endsWith("account1: 您已战败，请治疗后再战"));
            String requests = String.join("\n", server.requests);
            assertTrue(requests.contains("act 6 12\nact 8 \nact 7 \nact 6 12"));// no blood: heal, then join again
            // act 9 is the automatic round in which the defeat happens, and act 13 is the drug
            // heal.
            assertTrue(requests.contains("act 9 \nact 8 \nact 13 "));// defeat: heal and drugs
        }
    }

    @Test
    public void fightInProgressIsResumedAndCoolDownWaited() throws Exception {
        // inFight 12 opens a fight before the app connects. cooldown 2 makes the next join wait
        // about two seconds after each end, and fatigue 1 makes the second win tired.
        try (StandIn server = new StandIn("inFight", "12", "cooldown", "2", "fatigue", "1", "fairy.fight", "0")) {
            String log = server.run(60, "skillOption.skillCombatCheck", "true");
            // The automatic round comes before any join, so the fight already open is finished
            // first.
            assertTrue(server.requests.indexOf("act 9 ") < server.requests.indexOf("act 6 12"));
            assertTrue(log.contains("战斗结束 ->  玄奘获取经验值：经验+320"));
            assertTrue(log.contains("秒后继续战斗 --- 第2次战斗。（2 / 0 ）"));
            assertTrue(log.contains("第2次进入战斗"));
            // The second win finds 1 >= fatigue 1, so it ends tired and stops the task.
            assertTrue(log.endsWith("account1: 您已进入疲劳期，战斗不再获得经验"));
        }
    }

    @Test
    public void fixedMonsterStopsAfterItsFightNumber() throws Exception {
        try (StandIn server = new StandIn("fatigue", "10", "fairy.fight", "0")) {
            List<String> log = new ArrayList<>();
            MainActivity activity = AppLauncher.launch(server.accounts("function", "\"AUTOMATIC_COPY\"", "skillOption.skillCombatCheck", "true"), 60, log::add);
            MainActivity.userDataMap.get("account1").setStatus(true);
            // 101 is the map the task moves to (act 4 101), 11 is the monster, and 2 is the fight
            // count that stops it after the second entry.
            BeatMonsters task = new BeatMonsters(activity.accountTasks.get(0), 101, 11, 2, 1);// as a copy task starts it
            task.start();
            // Waits up to 60 for the task's thread to finish on its own.
            assertTrue(AppLauncher.waitUntil(60, () -> !task.isAlive()));
            String text = String.join("\n", log);
            assertTrue(text.contains("第2次进入战斗 ->  山贼（25级）"));
            assertFalse(text.contains("第3次进入战斗"));
            assertTrue(server.requests.contains("act 4 101"));
        }
    }

    @Test
    public void stopButtonStopsARunningTask() throws Exception {
        // fatigue 100 keeps the task from stopping by itself within the 3 it is given.
        try (StandIn server = new StandIn("fatigue", "100", "fairy.fight", "0")) {
            List<String> log = new ArrayList<>();
            MainActivity activity = AppLauncher.launch(server.accounts("skillOption.skillCombatCheck", "true"), 3, log::add);
            AccountTask task = activity.accountTasks.get(0);
            assertTrue(task.isRunning());
            // Clicking while the task runs stops it, and the button's text goes back to 开始.
            task.button.performClick();
            assertTrue(AppLauncher.waitUntil(30, () -> !task.isRunning()));
            assertEquals("开始", task.button.getText().toString());
        }
    }
}
