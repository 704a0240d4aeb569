// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with VarInts (Minecraft is not served by any registry here).
package net.minecraft.network;

import java.nio.ByteBuffer;

/**
 * Backed by one growing byte array rather than a Netty buffer, and handles only VarInts, doubles,
 * floats, longs and booleans.
 */
public class FriendlyByteBuf {
    private ByteBuffer write = ByteBuffer.allocate(64);
    private int read;

    private ByteBuffer room(int n) {
        if (write.remaining() < n) write = ByteBuffer.allocate(Math.max(write.capacity() * 2, write.position() + n)).put(write.flip());
        return write;
    }

    private ByteBuffer bytes(int n) {
        if (read + n > write.position()) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        ByteBuffer view = ByteBuffer.wrap(write.array(), read, n);
        read += n;
        return view;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) { room(1).put((byte) ((value & 0x7F) | 0x80)); value >>>= 7; }
        room(1).put((byte) value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = bytes(1).get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeDouble(double v) { room(8).putDouble(v); }
    public void writeFloat(float v) { room(4).putFloat(v); }
    public void writeLong(long v) { room(8).putLong(v); }
    public void writeBoolean(boolean v) { room(1).put((byte) (v ? 1 : 0)); }
    public double readDouble() { return bytes(8).getDouble(); }
    public float readFloat() { return bytes(4).getFloat(); }
    public long readLong() { return bytes(8).getLong(); }
    public boolean readBoolean() { return bytes(1).get() != 0; }
}
