package com.welnoza.eisenhorizons.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

/** O formato em bytes das tres mensagens. */
class MensagensTest {

    @Test
    void indice_seisBytesMaisDozePorEntrada() {
        ByteBuf buf = Unpooled.buffer();
        new MessageIndex(-1, new int[]{1, -2, 40000}, new int[]{3, 4, -5}, new int[]{-7, 8, 9}).toBytes(buf);
        assertEquals(6 + 3 * 12, buf.readableBytes());
        MessageIndex m = new MessageIndex();
        m.fromBytes(buf);
        assertEquals(-1, m.dim);
        assertArrayEquals(new int[]{1, -2, 40000}, m.rx);
        assertArrayEquals(new int[]{3, 4, -5}, m.rz);
        assertArrayEquals(new int[]{-7, 8, 9}, m.crc);
    }

    @Test
    void pedido_limitadoA3000Entradas() {
        int[] rx = new int[3500], rz = new int[3500];
        for (int i = 0; i < rx.length; i++) { rx[i] = i; rz[i] = -i; }
        ByteBuf buf = Unpooled.buffer();
        new MessageRequest(7, rx, rz).toBytes(buf);
        assertEquals(6 + 3500 * 8, buf.readableBytes());
        MessageRequest m = new MessageRequest();
        m.fromBytes(buf);
        assertEquals(7, m.dim);
        assertEquals(MessageRequest.MAX_ENTRIES, m.rx.length);
        assertEquals(-2999, m.rz[2999]);
    }

    @Test
    void parte_cabecalhoDe26BytesEOsDados() {
        byte[] data = new byte[PacketHandler.MAX_PART_BYTES];
        data[29999] = 42;
        ByteBuf buf = Unpooled.buffer();
        new MessageTilePart(0, -1, 2, 0xCAFEBABE, 70000, 60000, data).toBytes(buf);
        assertEquals(26 + 30000, buf.readableBytes());
        MessageTilePart m = new MessageTilePart();
        m.fromBytes(buf);
        assertEquals(0xCAFEBABE, m.crc);
        assertEquals(70000, m.totalSize);
        assertEquals(60000, m.offset);
        assertEquals(-1, m.rx);
        assertEquals(42, m.data[29999]);
        assertEquals(0, buf.readableBytes());
    }
}
