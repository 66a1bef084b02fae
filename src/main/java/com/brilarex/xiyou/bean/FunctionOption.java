/*
 * Monster-fighting settings kept in UserData, which hands out copies. AccountTask reads
 * strangeSelect to name the chosen monster.
 */
package com.brilarex.xiyou.bean;

import com.brilarex.xiyou.enums.OtherEnum;

/**
 * 打怪功能的选项
 */
public class FunctionOption {
    public int strangeSelect;// 怪物列表中选择的序号，0 按等级选择
    public boolean goldSpecialGrasp;// 只抓特殊金色仙子
    public PetConfig goldFairyConfig = new PetConfig();
    public PetConfig scatteredFairyConfig = new PetConfig();
    public CombatConfig combatConfig = new CombatConfig();
    /**
     * Null until set. Gson saves the enum by its constant name.
     */
    public OtherEnum.LoadMenu loadConfig;// 负重不够时的操作

    /**
     * 遇到仙宠时的操作
     */
    public static class PetConfig {
        public int grasp;// 0 继续战斗，1 停止任务，2 抓捕
        public boolean remind;// 震动提醒
        public boolean buy;// 没有葫芦时购买
    }

    public static class CombatConfig {
        public boolean fatigueStops;// 疲劳停止
        public boolean dieStops;// 战败停止
    }
}
