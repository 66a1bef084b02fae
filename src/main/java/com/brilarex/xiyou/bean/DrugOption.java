/*
 * Settings for healing after a fight and for using drugs, with one DrugConfig each for blood and
 * law. They are held by UserData and read through its copying getter.
 */
package com.brilarex.xiyou.bean;

/**
 * 药品选项
 */
public class DrugOption {
    public boolean recoveryPhysicianCheck;// 战斗后医师治疗
    public boolean recoveryDrugCheck;// 战斗后药品恢复
    public DrugConfig bloodOption = new DrugConfig();
    public DrugConfig lawOption = new DrugConfig();

    /**
     * 红药或蓝药的使用
     */
    public static class DrugConfig {
        public boolean use;// 战斗中使用
        public int joinNum;// 低于百分之多少时使用
        public boolean boy;// 先从仓库提取
        public boolean buy;// 没有时购买
    }
}
