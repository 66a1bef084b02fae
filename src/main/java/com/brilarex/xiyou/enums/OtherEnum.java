/*
 * Holder for small enums. LoadMenu is saved by constant name through FunctionOption.loadConfig.
 */
package com.brilarex.xiyou.enums;

public class OtherEnum {
    // 负重不够时的操作
    public enum LoadMenu {
        BOY_MEDICINE,// 存入仓库
        DRUG_RECOVERY// 回收药品
    }
}
