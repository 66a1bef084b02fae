/*
 * Runs a background thread that repeatedly picks a monster, travels to its map, enters fights
 * through HttpRequest and plays each fight round by round, posting progress as coloured HTML text
 * to the AccountTask view. run() drives the loop, and startFight and currentStatus both funnel
 * into joinFight. joinFight hands each round either to the server (automaticCombat) or to a
 * 20-slot action array built here (intelligentCombat), and both paths finish in endFight. The
 * fields num, fightNum, isDone, interrupt, otherMessage and petConfig are shared between these
 * methods and steer the loop, which keeps going while userData.isStatus() is true.
 */
package com.brilarex.xiyou.tasks;

import com.brilarex.xiyou.MainActivity;
import com.brilarex.xiyou.account.AccountTask;
import com.brilarex.xiyou.bean.DrugOption;
import com.brilarex.xiyou.bean.FunctionOption;
import com.brilarex.xiyou.bean.MapNpcData;
import com.brilarex.xiyou.bean.UnpackBean;
import com.brilarex.xiyou.bean.UserData;
import com.brilarex.xiyou.data.Data;
import com.brilarex.xiyou.data.MapData;
import com.brilarex.xiyou.enums.FunctionEnum;
import com.brilarex.xiyou.enums.OtherEnum;
import com.brilarex.xiyou.http.HttpRequest;
import com.brilarex.xiyou.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打怪
 */
public class BeatMonsters extends Thread {
    /**
     * 1-based index of the fight in progress, shown in progress text and raised by one at the end
     * of each endFight; when it equals fightNum after a fight, isDone is set, so fightNum 0 never
     * ends the run by count.
     */
    int num = 1;// 战斗次数
    /**
     * Target fight count. In one-key mode a value of 0 also turns on monster selection in run and
     * the fatigue check in endFight.
     */
    int fightNum = 0;// 战斗次数
    AccountTask accountTask;
    HttpRequest httpRequest;
    UserData userData;
    /**
     * Set by endFight or goBuyDrug; run checks it at the top of each pass, shows otherMessage in
     * red if it is not empty, then leaves the loop.
     */
    public boolean isDone = false;
    /**
     * Set when a round returns neither fight info nor an end, or when a drug purchase cuts a round
     * short; startFight then clears it and re-queries the current fight instead of restoring.
     */
    boolean interrupt = false;
    /**
     * Reason shown when the loop stops, or the last drug-purchase message, which goBuyDrug shows
     * and clears unless the run is stopping.
     */
    String otherMessage = "";
    /**
     * Non-null while a fairy pet should be captured; intelligentCombat then swaps slot actions for
     * capture actions and clears it after a successful capture, a pet with blood 0, or a missing
     * treasure with buying disabled.
     */
    FunctionOption.PetConfig petConfig;
    Integer[] damageSkill = {1, 9, 10, 11, 12, 5, 13, 14,
            3, 8, 17};
    /**
     * Skill ids treated as buffs: intelligentCombat aims them at the caster itself instead of at a
     * random target.
     */
    Integer[] gainSkill = {6, 15, 7, 16};// 增益技能的id
    /**
     * Together with mapId, filled by the constructor or by monster selection in run; mapId 0 skips
     * all map travel.
     */
    int monsterId = 0;// 具体的怪物id
    int mapId = 0;// 地图id

    /**
     * Leaves mapId and monsterId at 0, so unless run selects a monster, joinFight is sent monster
     * id 0 and no travel happens.
     */
    public BeatMonsters(AccountTask accountTask) {
        init(accountTask);
    }

    public BeatMonsters(AccountTask accountTask, int mapId, int monsterId, int fightNum, int num) {
        init(accountTask);
        this.mapId = mapId;
        this.monsterId = monsterId;
        this.fightNum = fightNum;
        this.num = num;
    }

    /**
     * Must run before anything else, since every method reads httpRequest and userData; userData
     * is looked up by the account key in the shared MainActivity map.
     */
    public void init(AccountTask accountTask) {
        this.accountTask = accountTask;
        httpRequest = this.accountTask.httpRequest;
        userData = MainActivity.userDataMap.get(this.accountTask.key);
    }

    @Override
    public void run() {
        super.run();
        // 启动运行时恢复宠物忠诚度
        UnpackBean bean = httpRequest.getPetInfo();
        if (bean.petList != null) {
            for (UnpackBean.Pet pet : bean.petList) {
                httpRequest.restoreLoyalty(pet.id);
            }
        }
        // True means the next pass must reselect the target and travel to its map before joining a
        // fight.
        boolean isMove = true;
        while (userData.isStatus()) {
            if (isDone) {
                if (!Objects.equals(otherMessage, ""))
                    accountTask.setContentTextView(Utils.setColorText("red", otherMessage));
                break;
            }
            try {
                if (isMove) {
                    FunctionEnum functionEnum = userData.getFunction();
                    // Monster selection runs only in automatic fight mode, or in one-key mode with
                    // fightNum 0. Other modes keep the mapId and monsterId given to the
                    // constructor.
                    if (functionEnum == FunctionEnum.AUTOMATIC_FIGHT_MONSTERS || (functionEnum == FunctionEnum.ONE_KEY_AUTOMATIC && fightNum == 0)) {
                        // An out-of-range selection index is reset to 0, which means automatic
                        // pick, then saved and the task view refreshed.
                        if (userData.getFunctionOption().strangeSelect >= MainActivity.creepsDataList.size()) {
                            FunctionOption option = userData.getFunctionOption();
                            option.strangeSelect = 0;
                            userData.setFunctionOption(option);
                            accountTask.updateTaskView(userData, true);
                        }
                        MapNpcData.NpcData npcData = null;
                        // Automatic pick takes the highest-grade type-1 entry whose grade lies in
                        // (grade-10, grade+5]; at grade 40, grades 31 to 45 qualify and a grade-45
                        // entry wins. Only a strictly higher grade replaces the current pick, so
                        // ties keep the first one found. Any other index selects that list entry
                        // directly.
                        if (userData.getFunctionOption().strangeSelect == 0) {
                            int grade = Utils.extractInt(userData.getGrade());
                            for (MapNpcData.NpcData item : MainActivity.creepsDataList) {
                                if ((grade - 10 < item.grade && grade + 5 >= item.grade) && item.type == 1) {
                                    // 值班怪，可打
                                    if (npcData == null || item.grade > npcData.grade) {
                                        npcData = item;
                                    }
                                }
                            }
                        } else npcData = MainActivity.creepsDataList.get(userData.getFunctionOption().strangeSelect);
                        // If nothing qualifies, the previous mapId and monsterId are kept.
                        if (npcData != null) {
                            mapId = npcData.mapId;
                            monsterId = npcData.id;
                        }
                    }
                    // 移动到打怪的地图
                    if (mapId != 0) {
                        // Every move goes through map 34 and dialogue 555 before reaching the
                        // target map.
                        httpRequest.moveToMap(34);
                        httpRequest.dialogueTask(555);
                        httpRequest.moveToMap(mapId);
                    }
                    isMove = false;
                }
                // Plays out any fight already in progress before asking to join a new one.
                currentStatus();
                UnpackBean unpackBean = httpRequest.joinFight(monsterId);
                if (unpackBean.message != null) {
                    String message = unpackBean.message;
                    // Cooldown: the integer taken from the message is counted down once per second
                    // from delay to 0 inclusive, so a value of 5 waits about 6 seconds. The wait
                    // ends early if the status turns off or isDone is set, and the retry happens
                    // without travel.
                    if (message.contains("继续战斗")) {
                        accountTask.setContentTextView(message + " --- 第" + num + "次战斗。（" + num + " / " + fightNum + " ）");
                        int delay = Utils.extractInt(message);
                        while (delay >= 0 && userData.isStatus() && !isDone) {
                            Thread.sleep(1000);
                            delay--;
                        }
                        continue;
                    } else if (message.contains("仙宠元神")) {
                        UnpackBean.FightUserInfo userInfo = unpackBean.fightUserMap.get(3);
                        if (userInfo == null) userInfo = unpackBean.fightUserMap.get(2);
                        accountTask.setContentTextView(message + " -----> " + Objects.requireNonNull(userInfo).name);
                        petConfig = getPetConfig(userInfo);
                        if (petConfig.grasp == 1) {
                            accountTask.stopTask();// 结束任务
                            break;
                        } else if (petConfig.grasp == 0) petConfig = null;
                        startFight(unpackBean);
                        continue;
                    } else if (message.contains("没有气血值")) {
                        httpRequest.fastRestore();
                        continue;
                    } else {
                        // isMove is set back to true, so the next pass selects the monster and
                        // moves to its map again. In copy and main-line modes the thread returns
                        // without setting isDone.
                        isMove = true;
                        accountTask.setContentTextView(Utils.setColorText("red", message));
                        if (userData.getFunction() == FunctionEnum.AUTOMATIC_COPY || userData.getFunction() == FunctionEnum.AUTOMATIC_MAIN_LINE)
                            return;
                        accountTask.delayTime(3);
                        continue;
                    }
                }
                // No message and no fighters came back from joining.
                if (unpackBean.fightUserMap == null) {
                    // currentStatus may find and play a fight already in progress; in that case
                    // isMove becomes true and the map move is repeated. If nothing is found, the
                    // retry waits 3 seconds without moving.
                    isMove = currentStatus();
                    if (!isMove) {
                        accountTask.setContentTextView(Utils.setColorText("red", "进入战斗失败，未找到战斗信息，等待3秒后重试。。"));
                        Thread.sleep(3000);
                    }
                    continue;
                }
                // After a normal fight, the next pass reselects the target and travels again.
                isMove = true;
                startFight(unpackBean);
            } catch (Exception e) {
                e.printStackTrace();
                accountTask.setContentTextView(Utils.setColorText("red", "打怪错误 -> " + e));
            }
        }
    }

    /**
     * 获取宠物配置信息
     *
     * @param userInfo 战斗中仙宠的信息
     * @return 宠物配置
     */
    private FunctionOption.PetConfig getPetConfig(UnpackBean.FightUserInfo userInfo) {
        // 判断是否是金色仙子
        boolean golden = false;
        // Names match by substring. With goldSpecialGrasp on, only SPECIAL_GOLDEN_IMMORTAL names
        // count as golden and scattered stays false. Otherwise GOLDEN_IMMORTAL is checked first,
        // and SCATTER_FAIRY only when that finds nothing.
        boolean scattered = false;
        boolean specialGolden = userData.getFunctionOption().goldSpecialGrasp;
        if (specialGolden) {
            for (String name : Data.SPECIAL_GOLDEN_IMMORTAL) {
                if (userInfo.name.contains(name)) {
                    golden = true;
                    break;
                }
            }
        } else {
            for (String name : Data.GOLDEN_IMMORTAL) {
                if (userInfo.name.contains(name)) {
                    golden = true;
                    break;
                }
            }
            if (!golden) {
                for (String name : Data.SCATTER_FAIRY) {
                    if (userInfo.name.contains(name)) {
                        scattered = true;
                        break;
                    }
                }
            }
        }
        FunctionOption option = userData.getFunctionOption();
        // Golden pets use goldFairyConfig and all others scatteredFairyConfig. grasp is written to
        // 0 on that same config object when special mode finds no golden match, or normal mode
        // matches neither list.
        FunctionOption.PetConfig config = golden ? option.goldFairyConfig : option.scatteredFairyConfig;
        if (!golden && specialGolden || !specialGolden && !golden && !scattered) config.grasp = 0;
        // A non-zero grasp with remind on vibrates for 5000 ms and updates the account border.
        if (config.grasp != 0 && config.remind) {
            MainActivity.vibrator(5000);
            accountTask.updateAccountBorder();
        }
        return config;
    }

    /**
     * 开始战斗
     *
     * @param bean 数据
     */
    public void startFight(UnpackBean bean) {
        // If the fight was cut short (interrupt set), the current fight is fetched and played
        // again instead of running the post-fight restore.
        try {
            joinFight(bean);
            if (interrupt) {
                interrupt = false;
                currentStatus();
            } else fightFinish();
        } catch (Exception e) {
            accountTask.setContentTextView(Utils.setColorText("red", "打怪错误 -> " + e));
        }
    }

    /**
     * Returns true only when a fight was in progress and has been played through joinFight;
     * otherwise it does nothing and returns false.
     */
    public boolean currentStatus() {
        UnpackBean unpackBean = httpRequest.currentInfo();
        if (unpackBean.fightUserMap != null) {
            joinFight(unpackBean);
            return true;
        }
        return false;
    }

    /**
     * 进入战斗
     *
     * @param bean 战斗数据
     */
    public void joinFight(UnpackBean bean) {
        // 展示属性
        StringBuilder stringBuilder = new StringBuilder("第" + num + "次进入战斗 -> ");
        // One line per fighter, keyed by fight slot, showing grade, blood and mana as
        // current/maximum.
        for (Integer key : bean.fightUserMap.keySet()) {
            UnpackBean.FightUserInfo userInfo = bean.fightUserMap.get(key);
            stringBuilder.append("<br>");
            stringBuilder.append(Objects.requireNonNull(userInfo).name).append("（").append(userInfo.grade).append("级） -> 血量：").append(userInfo.currentBlood).append("/").append(userInfo.blood).append("；蓝量：").append(userInfo.currentLaw).append("/").append(userInfo.law).append("；");
        }
        accountTask.setContentTextView(stringBuilder.toString());
        // skillCombatCheck chooses server-played rounds. Otherwise rounds are built here, with an
        // empty drug list when the response carried none.
        if (userData.getSkillOption().skillCombatCheck) {// 自动战斗
            automaticCombat(bean.fightUserMap);
        } else {// 智能战斗
            intelligentCombat(bean.fightUserMap, bean.drugList == null ? new ArrayList<>() : bean.drugList, bean.gourd);
        }
    }

    /**
     * 自动战斗
     *
     * @param fightUserMap 战斗角色
     */
    public void automaticCombat(ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> fightUserMap) {
        // Each automaticFight call plays one round on the server. The loop ends through endFight
        // when a fightEnd arrives, or sets interrupt when neither round info nor an end came back;
        // round only labels the output.
        int round = 1;
        while (true) {
            UnpackBean bean = httpRequest.automaticFight();
            UnpackBean.FightInfo fightInfo = bean.fightInfo;// 战斗信息
            UnpackBean.FightEnd fightEnd = bean.fightEnd;// 战斗结束
            if (fightInfo != null) {
                ArrayList<UnpackBean.FightInfo.Damage> damageList = fightInfo.damageList;
                ArrayList<UnpackBean.FightInfo.Status> statusList = fightInfo.statusList;
                StringBuilder sb = new StringBuilder();
                sb.append(getDamageInfo(fightUserMap, round, damageList));
                sb.append(getStatusInfo(fightUserMap, statusList));
                accountTask.setContentTextView(sb.toString());
            }
            if (fightEnd != null) {
                endFight(fightEnd, fightUserMap);
                break;
            }
            if (fightInfo == null) {
                interrupt = true;// 战斗可能被打断，获取最新战斗信息
                break;
            }
            round++;// 回合加一
        }
    }

    /**
     * 智能战斗
     *
     * @param fightUserMap 入场人员列表
     * @param drugList     登场药品信息
     * @param gourd        返回包裹信息
     */
    public void intelligentCombat(ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> fightUserMap, ArrayList<UnpackBean.DrugInfo> drugList, UnpackBean.Gourd gourd) {
        int round = 1;
        // 上个回合用来恢复气血、蓝量的值。
        ArrayList<UnpackBean.FightInfo.Status> statusList = new ArrayList<>();
        while (true) {
            StringBuilder stringBuilder = new StringBuilder();
            // Our side is slots 4 to 7, each owning 5 ints at offset (i-4)*5: target, action,
            // range, skill/drug/grasp id, then 0. Slot 6, for example, writes operation[10] to
            // operation[14]. Action codes written are 1 (no skill or empty slot), 2 (skill), 3
            // (drug), and 5 or 6 while capturing.
            int[] operation = new int[20];//每个坐标 5 个位置
            int legalNum = 0;
            int blood = 0;
            int law = 0;
            ArrayList<UnpackBean.DrugInfo> reds = new ArrayList<>();
            ArrayList<UnpackBean.DrugInfo> blues = new ArrayList<>();
            // 统计药品数量
            if (drugList != null) {// 判断是否有药品。
                for (UnpackBean.DrugInfo drugInfo : drugList) {
                    // A count of 0 is taken as 10. Type 1 adds to the red total and list, type 2
                    // to the blue ones, and other types are ignored.
                    int num = drugInfo.num == 0 ? 10 : drugInfo.num;
                    if (drugInfo.type == 1) {
                        blood += num;
                        reds.add(drugInfo);
                    } else if (drugInfo.type == 2) {
                        law += num;
                        blues.add(drugInfo);
                    }
                }
            }
            // 操作内容，确定战斗操作
            for (int i = 4; i < 8; i++) {
                UnpackBean.FightUserInfo fightUserInfo = fightUserMap.get(i);
                int num = (i - 4) * 5;
                if (fightUserInfo != null) {
                    double nowBlood = fightUserInfo.currentBlood;
                    double nowLaw = fightUserInfo.currentLaw;
                    if (!statusList.isEmpty()) {
                        for (UnpackBean.FightInfo.Status item : statusList) {
                            if (item.id == i) {
                                nowBlood = item.blood;
                                nowLaw = item.law;
                                break;
                            }
                        }
                    }
                    // legalNum counts occupied slots among 4 to 7 and is sent with the array.
                    legalNum++;
                    // 判断蓝量和血量
                    DrugOption drugOption = userData.getDrugOption();
                    Integer[] userSkills = userData.getSkillOption().selectSkill.get(fightUserInfo.id);
                    // A drug is needed when that option is on and the current/maximum ratio is at
                    // or below joinNum percent. With joinNum 30, 250/1000 blood gives 0.25 <=
                    // 0.30, so isBlood is true.
                    boolean isBlood = drugOption.bloodOption.use && (nowBlood / fightUserInfo.blood <= drugOption.bloodOption.joinNum * 0.01);
                    boolean isLaw = (drugOption.lawOption.use && (nowLaw / fightUserInfo.law <= drugOption.lawOption.joinNum * 0.01));
                    // Index 2 of the selected skill is the mana it needs: below that plus 200 a
                    // blue drug is taken even above the threshold. With 300 needed and 450 mana,
                    // 450 < 500 gives isLaw true.
                    if (drugOption.lawOption.use && !isLaw && userSkills != null) {
                        // 至少保证释放一个技能，如果蓝量不足，则吃药
                        isLaw = nowLaw < userSkills[2] + 200;
                    }
                    if (!isBlood && !isLaw) {
                        if (petConfig != null) {
                            // 需要抓捕仙宠
                            UnpackBean.FightUserInfo pet = fightUserMap.get(3);
                            if (pet == null) {
                                pet = fightUserMap.get(2);
                            }
                            // grasp becomes 2 for a golden name and 1 for a scatter name, and a
                            // scatter match overrides a golden one.
                            int golden = 0;
                            int grasp = 0;
                            for (String name : Data.GOLDEN_IMMORTAL) {
                                if (pet != null && pet.name.contains(name)) {
                                    golden = 1;
                                    grasp = 2;
                                    break;
                                }
                            }
                            int white = 0;
                            for (String name : Data.SCATTER_FAIRY) {
                                if (pet != null && pet.name.contains(name)) {
                                    white = 1;
                                    grasp = 1;
                                    break;
                                }
                            }
                            // Only slot 4 attempts the capture; the other slots write action 5. A
                            // pet whose blood is 0 clears petConfig and leaves this slot's entries
                            // at 0 for the round.
                            if (i == 4 && pet != null) {
                                if (pet.blood == 0) {
                                    petConfig = null;
                                } else {
                                    // Golden capture needs gourd.gold and scattered needs
                                    // gourd.silver. If the needed item is missing and buying is
                                    // off, capture is dropped and this slot stays 0. If buying is
                                    // on, treasure 69 (golden) or 68 is bought. A message
                                    // containing 购买金砖 stops the task and returns before the round
                                    // is sent; any other message waits 10 seconds.
                                    if ((gourd.gold == 0 && (golden == 1) || (white == 1 && gourd.silver == 0))) {
                                        if (!petConfig.buy) {
                                            petConfig = null;
                                            continue;
                                        } else {
                                            int treasure = 68;
                                            if (golden == 1) treasure = 69;
                                            UnpackBean bean = httpRequest.buyTreasure(treasure);
                                            if (bean.message != null) {
                                                if (bean.message.contains("购买金砖")) {
                                                    // 不足
                                                    accountTask.stopTask();
                                                    accountTask.setContentTextView(Utils.setColorText("red", bean.message));
                                                    return;
                                                } else {
                                                    try {
                                                        accountTask.setContentTextView(bean.message + "等待10秒继续执行,防止再次购买时购买失败");
                                                        Thread.sleep(10000);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Capture action: target the pet's id with action 6 and the
                                    // grasp code.
                                    operation[num] = pet.id;
                                    operation[num + 1] = 6;
                                    operation[num + 3] = grasp;
                                }
                            } else {
                                operation[num + 1] = 5;
                            }
                            continue;
                        }

                        // Action 1 is used when no skill is configured for this fighter, the skill
                        // id at index 0 is 0, or mana is below what the skill needs.
                        if (userSkills == null || userSkills[0] == 0 || nowLaw < userSkills[2]) {
                            operation[num + 1] = 1;
                        } else {
                            int skillUser;
                            // Buffs target the caster with range 2 from slots 5 to 7 and range 1
                            // from slot 4; other skills get range 0 and a random target from 0 to
                            // 3.
                            if (Arrays.asList(gainSkill).contains(userSkills[1])) {
                                skillUser = fightUserInfo.id;// 增益技能作用于当前角色
                            } else {
                                skillUser = new Random().nextInt(4);
                            }
                            int range = 0;// 增益技能的释放范围
                            if (Arrays.asList(gainSkill).contains(userSkills[1])) {
                                range = i > 4 ? 2 : 1;
                            }
                            operation[num] = skillUser;
                            operation[num + 1] = 2;
                            operation[num + 2] = range;
                            operation[num + 3] = userSkills[1];
                            operation[num + 4] = 0;
                        }
                    } else {
                        // Drug action on the fighter itself, with range 2 from slots 5 to 7 and 1
                        // from slot 4. Red is used if blood is needed and any red is left,
                        // otherwise blue if mana is needed and any blue is left. With neither,
                        // drugs of the needed type (red if blood is needed) are fetched, interrupt
                        // is set, and the round is never sent.
                        operation[num] = fightUserInfo.id;
                        operation[num + 1] = 3;
                        operation[num + 2] = i > 4 ? 2 : 1;
                        if (isBlood && blood > 0) {
                            operation[num + 3] = reds.get(0).id;
                        } else if (isLaw && law > 0) {
                            operation[num + 3] = blues.get(0).id;
                        } else {
                            // 缺少新所需要的药品
                            int type;
                            if (isBlood) type = 1;
                            else type = 2;
                            // 去购买
                            goBuyDrug(type);
                            interrupt = true;
                            return;
                        }
                        operation[num + 4] = 0;
                    }
                } else {
                    // Empty slot: action 1.
                    operation[num + 1] = 1;
                }
            }
            // 获取返回数据
            UnpackBean bean = httpRequest.intelligentCombat(operation, legalNum);
            // The gourd and drug list are replaced from each response; a null drug list is
            // tolerated by the counting step on the next round.
            if (bean.gourd != null) gourd = bean.gourd;
            // 根据返回内容保存登场药品数量
            drugList = bean.drugList;
            if (bean.fightInfo != null) {
                UnpackBean.FightInfo fightInfo = bean.fightInfo;
                stringBuilder.append(getDamageInfo(fightUserMap, round, fightInfo.damageList));
                if (!fightInfo.resultList.isEmpty()) {
                    for (String result : fightInfo.resultList) {
                        stringBuilder.append("<br>").append(Utils.setColorText("red", result));
                        if (petConfig != null) {
                            // A result containing 招降 without 失败 counts as a capture and ends
                            // capture mode.
                            if (result.contains("招降") && !result.contains("失败")) {
                                petConfig = null;
                            }
                        }
                    }
                }
                statusList = fightInfo.statusList;
                // The drug totals shown are those counted before this round was sent.
                stringBuilder.append(getStatusInfo(fightUserMap, statusList)).append("<br>药品数量 -> 红药：").append(blood).append("个；蓝药：").append(law).append("个。");
                accountTask.setContentTextView(stringBuilder.toString());
            }
            if (bean.message != null) {
                accountTask.setContentTextView(Utils.setColorText("#1a73e8", bean.message));
            }
            if (bean.fightEnd != null) {
                endFight(bean.fightEnd, fightUserMap);
                break;
            }
            // Neither round info nor an end came back: startFight will re-query the fight.
            if (bean.fightInfo == null) {
                interrupt = true;
                break;
            }
            round++;// 回合加一
        }
    }

    private StringBuilder getDamageInfo(ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> fightUserMap, int round, ArrayList<UnpackBean.FightInfo.Damage> damageList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("第").append(round).append("回合战斗结束 -> ");
        // Stops at the first null entry and skips entries whose from or to slot is not in
        // fightUserMap.
        for (UnpackBean.FightInfo.Damage info : damageList) {
            if (info == null) break;
            UnpackBean.FightUserInfo from = fightUserMap.get(info.from);
            UnpackBean.FightUserInfo to = fightUserMap.get(info.to);
            if (from == null || to == null) continue;
            stringBuilder.append("<br>").append(from.name).append(" ").append(info.type).append(" ").append(to.name).append("（").append(info.num).append("）；");
        }
        return stringBuilder;
    }

    private StringBuilder getStatusInfo(ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> fightUserMap, ArrayList<UnpackBean.FightInfo.Status> statusList) {
        StringBuilder stringBuilder = new StringBuilder();
        // An empty list yields an empty builder; a null entry ends the listing and unknown slots
        // are skipped.
        if (!statusList.isEmpty()) {
            stringBuilder.append("<br>战斗总结 -> ");
            for (UnpackBean.FightInfo.Status status : statusList) {
                if (status == null) break;
                UnpackBean.FightUserInfo fightUser = fightUserMap.get(status.id);
                if (fightUser == null) continue;
                stringBuilder.append("<br>").append(fightUser.name).append("（").append(fightUser.grade).append("级） ->  血量：").append(status.blood).append("/").append(fightUser.blood).append("；蓝量：").append(status.law).append("/").append(fightUser.law).append("；");
            }
        }
        return stringBuilder;
    }

    /**
     * 战斗结束
     *
     * @param fightEnd 结束信息
     */
    public void endFight(UnpackBean.FightEnd fightEnd, ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> fightUserMap) {
        StringBuilder stringBuilder = new StringBuilder("战斗结束 -> ");
        ArrayList<UnpackBean.FightEnd.Reward> rewardList = fightEnd.rewardList;
        ArrayList<String> endMessage = fightEnd.messageList;
        FunctionOption.CombatConfig combatConfig = userData.getFunctionOption().combatConfig;
        FunctionEnum functionEnum = userData.getFunction();
        // Fatigue stopping applies only in monster-fighting mode.
        boolean fatigueStops = combatConfig.fatigueStops && functionEnum == FunctionEnum.AUTOMATIC_FIGHT_MONSTERS;// 疲劳停止
        for (UnpackBean.FightEnd.Reward reward : rewardList) {
            UnpackBean.FightUserInfo fightUserInfo = fightUserMap.get(reward.id);
            if (fightUserInfo == null) continue;
            stringBuilder.append("<br>").append(fightUserInfo.name).append("获取经验值：").append(reward.experience);
            // Zero experience for the player's own fighter triggers a status check, if fatigue
            // stopping applies or in one-key mode with fightNum 0; 疲劳期 in the physical status ends
            // the run.
            if (fightUserInfo.id == userData.getUserId() && Utils.extractInt(reward.experience) == 0) {
                if (fatigueStops || (functionEnum == FunctionEnum.ONE_KEY_AUTOMATIC && fightNum == 0)) {
                    UnpackBean unpackBean = httpRequest.viewStatus();
                    UnpackBean.UserStatus userStatus = unpackBean.userStatus;
                    if (userStatus != null) {
                        if (userStatus.physical.contains("疲劳期")) {
                            isDone = true;
                            otherMessage = "您已疲劳！";
                        }
                    }
                }
            }
        }
        boolean canEnd = true;
        for (String msg : endMessage) {
            // Messages containing 快去交 or 恭喜您完成 end the run, as does fatigue with fatigueStops or
            // defeat with dieStops. Defeat always triggers quick and drug restores, whether or not
            // the run ends.
            if (msg.contains("快去交") || msg.contains("恭喜您完成") || (msg.contains("疲劳") && fatigueStops) || (msg.contains("战败") && combatConfig.dieStops)) {
                otherMessage = msg;
                isDone = true;
            }
            if (msg.contains("战败")) {
                // 恢复
                httpRequest.fastRestore();
                httpRequest.drugRestore();
            }
            // In copy mode with fightNum above 10, num is replaced by the integer taken from the
            // second comma-separated part of each message that has one.
            if (functionEnum == FunctionEnum.AUTOMATIC_COPY && fightNum > 10) {
                String[] split = msg.split(",");
                if (split.length >= 2) {
                    num = Utils.extractInt(split[1]);
                }
            }
            // Main-line mode ends after the fight unless a message contains 交任务.
            if (functionEnum == FunctionEnum.AUTOMATIC_MAIN_LINE && msg.contains("交任务")) {
                canEnd = false;// 有任务，不能结束战斗。
            }
            stringBuilder.append("<br>").append(msg);
        }
        // 判断是否需要结束。
        if (fightNum == num || (functionEnum == FunctionEnum.AUTOMATIC_MAIN_LINE && canEnd)) isDone = true;
        accountTask.setContentTextView(stringBuilder.toString());
        num++;
    }

    /**
     * 战斗结束后，恢复
     */
    public void fightFinish() {
        // Physician restore comes first; only when it reports 治疗次数已满 and drug recovery is on does
        // a drug restore follow. With physician restore off, the drug restore runs alone, and the
        // last message is shown.
        DrugOption drugConfig = userData.getDrugOption();
        String message = "";
        if (drugConfig.recoveryPhysicianCheck) {
            message = httpRequest.fastRestore().message;
            if (message != null && message.contains("治疗次数已满") && drugConfig.recoveryDrugCheck) {
                // 治疗次数已满，使用药品恢复。
                message = httpRequest.drugRestore().message;
            }
        } else if (drugConfig.recoveryDrugCheck) {
            message = httpRequest.drugRestore().message;
        }
        accountTask.setContentTextView(message);
    }

    /**
     * 去购买药品
     *
     * @param type 1 红药，2 蓝药
     */
    public void goBuyDrug(int type) {
        // 购买药品，如果没钱，返回错误信息。
        DrugOption drugConfig = userData.getDrugOption();
        // With the bag option on for this type, drugs are taken from the bag first, and buying
        // happens only when no matching bag entry was found.
        boolean isBuy = true;// 未买并没有使用背包
        if (type == 1 ? drugConfig.bloodOption.boy : drugConfig.lawOption.boy)
            isBuy = !extractDrug(type);
        if (isBuy)
            if (type == 1 ? drugConfig.bloodOption.buy : drugConfig.lawOption.buy) {
                // 数量错误 or 不足 in the purchase reply ends the run; 负重不够 triggers loadOperate.
                String message = httpRequest.buyDrug(type).message;
                otherMessage = message;
                // 一定条件下停止 ; 判断话语中是否包含：数量错误 & 不足。
                if (message.contains("数量错误") || message.contains("不足")) isDone = true;
                else if (message.contains("负重不够")) loadOperate();
            }
        // When the run is not stopping, the stored message is shown and cleared; otherwise run
        // shows it on exit.
        if (!isDone) {
            accountTask.setContentTextView(otherMessage);
            otherMessage = "";
        }
    }

    /**
     * 提取包裹中的药品
     *
     * @param type 类型
     */
    public boolean extractDrug(int type) {
        // Only the first tab titled 药品 is scanned, and the first matching entry is used. Ids below
        // 17 count as red and 17 or more as blue, and the amount from stringList[1] is capped at
        // 10. Returns true once an extraction is requested, whatever its reply; 不够 in the reply
        // triggers loadOperate. Returns false when no matching entry exists.
        UnpackBean bean = httpRequest.getBoyData(1);
        for (UnpackBean.TabList tabList : bean.tabInfo.tabList) {
            if (!Objects.equals(tabList.title, "药品")) continue;
            for (UnpackBean.OperateList operateList : tabList.operateList) {
                if (operateList.operate.isEmpty()) continue;
                // 选取第一个即可
                UnpackBean.ListText listText = operateList.operate.get(0);
                if (!(type == 1 && listText.id < 17 || type == 2 && listText.id >= 17)) continue;
                int extractInt = Utils.extractInt(operateList.stringList.get(1));
                int finalNum = extractInt >= 10 ? 10 : extractInt;// 每次去10个
                bean = httpRequest.extractDrug(listText.id, String.valueOf(finalNum));
                accountTask.setContentTextView(bean.message);
                if (bean.message.contains("不够")) {
                    loadOperate();
                }
                return true;
            }
            break;
        }
        return false;
    }

    public void loadOperate() {
        // 执行负重操作
        OtherEnum.LoadMenu select = userData.getFunctionOption().loadConfig;
        try {
            // Moving drugs: for each entry in the first tab with exactly two strings and no "[" in
            // the first one, up to 10 are moved by accessBoyData, with a 5-second pause after each
            // entry.
            if (select == OtherEnum.LoadMenu.BOY_MEDICINE || userData.getFunction() == FunctionEnum.AUTOMATIC_COPY) {
                UnpackBean bean = httpRequest.getAccessBoyData(1);
                for (UnpackBean.OperateList operateList : bean.tabInfo.tabList.get(0).operateList) {
                    if (operateList.stringList.size() != 2 || operateList.stringList.get(0).contains("[")) continue;
                    int extractInt = Utils.extractInt(operateList.stringList.get(1));
                    int finalNum = Math.min(extractInt, 10);// 每次10个
                    bean = httpRequest.accessBoyData(operateList.operate.get(0).id, String.valueOf(finalNum));
                    accountTask.setContentTextView(bean.message);
                    Thread.sleep(5000);
                }
            } else if (select == OtherEnum.LoadMenu.DRUG_RECOVERY) {
                // 回收药品
                int id = MapData.getMapKey(userData.getRegion()).get(0);// 用户当前所在地图
                httpRequest.moveToMap(16);// 前往回收药品地点
                UnpackBean bean = httpRequest.getDrugRecycle();
                for (UnpackBean.TabList tabList : bean.tabInfo.tabList) {
                    if (Objects.equals(tabList.title, "回收药品")) {
                        for (UnpackBean.OperateList operateList : tabList.operateList) {
                            int extractInt = Utils.extractInt(operateList.stringList.get(0));
                            bean = httpRequest.drugRecycle(operateList.operate.get(0).id, String.valueOf(extractInt == 0 ? 50 : extractInt));
                            accountTask.setContentTextView(bean.message);
                            Thread.sleep(10000);
                        }
                    }
                }
                httpRequest.moveToMap(id);// 移动至原先地点;
            }
        } catch (Exception ignored) {
        }
    }
}
