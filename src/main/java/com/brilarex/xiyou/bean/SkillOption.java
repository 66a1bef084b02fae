/*
 * Combat skill settings, saved with the account as JSON and read through a copying getter in
 * UserData.
 */
package com.brilarex.xiyou.bean;

import java.util.HashMap;

/**
 * 技能选项
 */
public class SkillOption {
    public boolean skillCombatCheck;// 自动战斗，否则智能战斗
    public HashMap<Integer, Integer[]> selectSkill = new HashMap<>();// 战斗角色 id -> {是否使用, 技能 id, 耗蓝}
}
