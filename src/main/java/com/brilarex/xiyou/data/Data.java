/*
 * Name lists of fairies. Every name in SPECIAL_GOLDEN_IMMORTAL is also in GOLDEN_IMMORTAL.
 */
package com.brilarex.xiyou.data;

/**
 * 仙子名单。游戏中的完整名单未知，这里只有服务器替身的世界用到的几个。
 */
public class Data {
    public static final String[] SPECIAL_GOLDEN_IMMORTAL = {"九天玄女"};
    public static final String[] GOLDEN_IMMORTAL = {"九天玄女", "金灵圣母"};
    public static final String[] SCATTER_FAIRY = {"散花仙子", "采药仙童"};
}
