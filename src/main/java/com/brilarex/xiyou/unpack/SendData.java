/*
 * Filled by Unpack.readSendData from 20 bytes: a 4-byte act_id, then two 8-byte fields cut to int
 * for p1 and p2.
 */
package com.brilarex.xiyou.unpack;

/**
 * 窗口条目里带的发包数据：命令码和两个参数。
 */
public class SendData {
    public int act_id;
    public int p1;
    public int p2;
}
