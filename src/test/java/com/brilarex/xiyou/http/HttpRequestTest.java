/*
 * Runs HttpRequest against a local StandIn over HTTP and checks the UnpackBean fields that each
 * call fills. The second test follows the order a fight takes: login, pet info, join, one planned
 * round, automatic rounds until the end arrives, then status and a window's tab list. Its world
 * brings a fairy in the first fight and puts two gourds in the bag.
 */
package com.brilarex.xiyou.http;

import com.brilarex.xiyou.StandIn;
import com.brilarex.xiyou.bean.UnpackBean;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpRequestTest {

    @Test
    public void loginFillsAreasSidUsersAndKey() throws Exception {
        try (StandIn server = new StandIn()) {
            UnpackBean bean = new HttpRequest("http://localhost:" + server.port + "/").login("tester", "secret");
            assertEquals(1001, bean.id);
            assertEquals("一区", bean.areaList.get(0).name);
            assertEquals("sid-tester", bean.sid);
            assertEquals(1, bean.userList.size());
            assertEquals("玄奘", bean.userList.get(0).name);
            assertEquals("30级", bean.userList.get(0).grade);
            assertEquals("0123456789abcdef", new String(bean.key, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void fightRepliesFillWhatBeatMonstersReads() throws Exception {
        try (StandIn server = new StandIn("fairy.fight", "1", "fairy.name", "九天玄女", "item.68", "银葫芦,3,2,0", "item.69", "金葫芦,4,1,0")) {
            HttpRequest request = new HttpRequest("http://localhost:" + server.port + "/");
            request.login("tester", "secret");
            assertEquals("白龙马", request.getPetInfo().petList.get(0).name);
            UnpackBean join = request.joinFight(12);
            assertTrue(join.message.contains("仙宠元神"));
            assertEquals("黑熊精", join.fightUserMap.get(0).name);
            assertEquals("九天玄女", join.fightUserMap.get(3).name);
            assertEquals(1001, join.fightUserMap.get(4).id);
            assertEquals(1000, join.fightUserMap.get(4).currentBlood);
            assertEquals(4, join.drugList.size());
            assertEquals(2, join.gourd.silver);
            assertEquals(1, join.gourd.gold);

            // Each own fighter key from 4 up gets five slots: target id, action, range, kind.
            // Action 6 with kind 2 asks for a gourd of type kind + 2 = 4, which is item 69. Index
            // 6 is key 5's action slot.
            int[] operation = new int[20];
            operation[0] = 3000;// key 4 captures the fairy with a gold gourd, key 5 holds
            operation[1] = 6;
            operation[3] = 2;
            operation[6] = 5;
            UnpackBean round = request.intelligentCombat(operation, 2);
            assertEquals(Arrays.asList("招降成功"), round.fightInfo.resultList);
            UnpackBean.FightInfo.Damage hit = round.fightInfo.damageList.get(0);
            // Once the fairy is taken the monster is still alive, so it hits the character (key 4)
            // for its attack of 120, leaving 1000 - 120 = 880.
            assertEquals(Arrays.asList(0, 4, 120), Arrays.asList(hit.from, hit.to, hit.num));
            // Status entries follow key order, which is 0, 4 and 5 once key 3 is gone, so index 1
            // is the character.
            assertEquals(880, round.fightInfo.statusList.get(1).blood);
            assertEquals(0, round.gourd.gold);
            assertNull(round.fightEnd);

            UnpackBean end = request.automaticFight();
            while (end.fightEnd == null) end = request.automaticFight();
            // Rewards list the own keys from 4 up, so the first is the character. 320 is the
            // monster's grade, 32, times 10.
            assertEquals(4, end.fightEnd.rewardList.get(0).id);
            assertEquals("经验+320", end.fightEnd.rewardList.get(0).experience);
            assertEquals(Arrays.asList("战斗胜利"), end.fightEnd.messageList);
            assertEquals("正常", request.viewStatus().userStatus.physical);

            UnpackBean.TabList tab = request.getBoyData(1).tabInfo.tabList.get(0);
            assertEquals("药品", tab.title);
            assertEquals(Arrays.asList("金创药", "数量:20"), tab.operateList.get(0).stringList);
            assertEquals(1, tab.operateList.get(0).operate.get(0).id);
        }
    }
}
