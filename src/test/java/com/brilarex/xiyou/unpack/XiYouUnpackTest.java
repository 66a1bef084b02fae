/*
 * Writes message bodies by hand into a shared big-endian buffer and decodes them with
 * XiYouUnpack's read methods, each given bytes.size() as the end offset. Each test puts a list
 * just past the length the decoder keeps, or out of key order, then checks that the fields after
 * it are still found.
 */
package com.brilarex.xiyou.unpack;

import com.brilarex.xiyou.bean.UnpackBean;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;

/**
 * Message bodies that the stand-in never sends, decoded as HttpRequest does: the body from
 * position 0, len its end offset.
 */
public class XiYouUnpackTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Call this only after writing, because the reader gets a copy of the bytes written so far.
     */
    private XiYouUnpack unpack() {
        XiYouUnpack unpack = new XiYouUnpack();
        unpack.reader.setData(bytes.toByteArray());
        return unpack;
    }

    /**
     * This is the short-length form: a 2-byte count of UTF-8 bytes, then the bytes. A Chinese
     * character takes three bytes, so the count is not the number of characters.
     */
    private void string(String text) throws IOException {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeShort(utf8.length);
        out.write(utf8);
    }

    @Test
    public void fightEndReadsTheMessagesAfterMoreThanFourRewards() throws IOException {
        // These are two fields read before the reward count, zero here.
        out.writeInt(0);
        out.writeShort(0);
        // Five rewards, one more than the four that are kept.
        out.writeInt(5);
        for (int key = 1; key <= 5; key++) {
            out.writeInt(key);
            string("经验+" + key);
        }
        out.writeInt(1);
        byte[] message = "战斗胜利".getBytes(StandardCharsets.UTF_8);
        // The message uses a 4-byte length, unlike string().
        out.writeInt(message.length);
        out.write(message);
        UnpackBean.FightEnd end = unpack().readFightEnd(bytes.size());
        // Only four rewards are kept, yet the message after the fifth is read, so the fifth was
        // skipped over rather than left in place.
        assertEquals(4, end.rewardList.size());
        assertEquals(Arrays.asList("战斗胜利"), end.messageList);
    }

    @Test
    public void fightInfoReadsTheStatusAfterMoreThanSixteenActions() throws IOException {
        // Seventeen actions, one past the sixteen that are kept.
        out.writeInt(17);
        for (int action = 0; action < 17; action++) {
            out.writeInt(4);
            out.writeInt(0);
            out.writeInt(0);
            out.writeShort(0);
            string("攻击");
            out.writeInt(0);
            out.writeInt(0);
            string("");
            // Each action has one target: its key, then three longs with the damage of 10 in the
            // middle.
            out.writeInt(1);
            out.writeInt(0);
            out.writeLong(0);
            out.writeLong(10);
            out.writeLong(0);
        }
        // Status count 1: key 0, then three longs with blood 330 in the middle.
        out.writeInt(1);
        out.writeInt(0);
        out.writeLong(0);
        out.writeLong(330);
        out.writeLong(0);
        UnpackBean.FightInfo info = unpack().readFightInfo(bytes.size());
        assertEquals(16, info.damageList.size());
        assertEquals(1, info.statusList.size());
        assertEquals(330, info.statusList.get(0).blood);
    }

    @Test
    public void fightUsersDecodeAMemberThatComesBeforeKeyZero() throws IOException {
        // Six ints and two strings form the header before the member count.
        for (int i = 0; i < 6; i++) out.writeInt(0);
        string("");
        string("");
        out.writeInt(2);
        // Key 1 is written before key 0.
        for (int current : new int[]{1, 0}) {
            out.writeInt(current);
            out.writeShort(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeShort(0);
            string("山贼");
            out.writeShort(25);
            for (int i = 0; i < 4; i++) out.writeLong(300);
            out.writeInt(0);
            for (int i = 0; i < 3; i++) out.writeLong(0);
            for (int i = 0; i < 5; i++) out.writeInt(0);
            // Each member ends with its 8-byte id.
            out.writeLong(11);
        }
        ConcurrentHashMap<Integer, UnpackBean.FightUserInfo> users = unpack().readFightUsers(bytes.size());
        // Both members land under their own keys, whatever order they arrived in.
        assertEquals("山贼", users.get(1).name);
        assertEquals("山贼", users.get(0).name);
    }
}
