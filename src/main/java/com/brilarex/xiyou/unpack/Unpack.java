/*
 * Reads big-endian values, ByteBuffer's default order, from one reply using absolute gets at the
 * public position field. Callers can move position freely, as HttpRequest does to skip to the end
 * of each message.
 */
package com.brilarex.xiyou.unpack;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 按服务器的字节格式（大端）读取一个回包，position 是在回包中的绝对位置。
 */
public class Unpack {
    public int position;
    private ByteBuffer buffer = ByteBuffer.allocate(0);

    /**
     * 载入一个回包，从头开始读取。
     */
    public void setData(byte[] data) {
        buffer = ByteBuffer.wrap(data);
        position = 0;
    }

    public int remaining() {
        return buffer.limit() - position;
    }

    /**
     * The byte is sign-extended, so 0xFF reads as -1; readShort behaves the same way for its two
     * bytes.
     */
    public int readByte() {
        return buffer.get(position++);
    }

    public int readShort() {
        short value = buffer.getShort(position);
        position += 2;
        return value;
    }

    public int readInt() {
        int value = buffer.getInt(position);
        position += 4;
        return value;
    }

    // 8 个字节，id 和数量都保存为 int
    public int readLong() {
        // Advances 8 bytes while returning only an int. 8-byte fields must still be read with this
        // method so the reads after them stay in place.
        long value = buffer.getLong(position);
        position += 8;
        return (int) value;
    }

    public String readString() {
        return readFixedString(readShort());
    }

    public String readText() {
        return readFixedString(readInt());
    }

    public String readFixedString(int len) {
        // len counts UTF-8 bytes, not characters: "长安" takes 6. The array is read directly, which
        // works because wrap leaves the array offset at 0.
        String value = new String(buffer.array(), position, len, StandardCharsets.UTF_8);
        position += len;
        return value;
    }

    public SendData readSendData() {
        SendData data = new SendData();
        data.act_id = readInt();
        data.p1 = readLong();
        data.p2 = readLong();
        return data;
    }
}
