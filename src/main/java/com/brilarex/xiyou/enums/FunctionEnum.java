/*
 * Gson stores the chosen constant by name in the accounts JSON, and AccountTask fights only for
 * the first two.
 */
package com.brilarex.xiyou.enums;

public enum FunctionEnum {
    AUTOMATIC_FIGHT_MONSTERS,// 自动打怪
    ONE_KEY_AUTOMATIC,// 一键自动
    AUTOMATIC_COPY,// 自动副本
    AUTOMATIC_MAIN_LINE// 自动主线
}
