/*
 * Carries a server-to-client tile index: a dimension id plus parallel arrays of region x, region z
 * and checksum, where index i of each array describes one region. toBytes and fromBytes must
 * mirror each other field for field, and the nested Handler passes the decoded message to the
 * proxy, whose client side acts on it.
 */
package com.welnoza.eisenhorizons.network;

import com.welnoza.eisenhorizons.EisenHorizonsMod;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Servidor -> cliente: indice de tiles (regiones) con su CRC.
 */
public class MessageIndex implements IMessage {

    /** Tamaño máximo de entradas del índice por mensaje. */
    public static final int MAX_ENTRIES = 2400;

    public int dim;
    public int[] rx = new int[0]; // region x
    public int[] rz = new int[0]; // region z
    public int[] crc = new int[0]; // CRC del tile

    public MessageIndex() {}

    public MessageIndex(int dim, int[] rx, int[] rz, int[] crc) {
        this.dim = dim;
        this.rx = rx;
        this.rz = rz;
        this.crc = crc;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The wire layout is an int dim, an unsigned short count, then count triples of ints, so
        // two entries take 4 + 2 + 24 = 30 bytes. rz and crc must be at least as long as rx.
        buf.writeInt(dim);
        buf.writeShort(rx.length);
        for (int i = 0; i < rx.length; i++) {
            buf.writeInt(rx[i]);
            buf.writeInt(rz[i]);
            buf.writeInt(crc[i]);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dim = buf.readInt();
        int n = buf.readUnsignedShort();
        rx = new int[n];
        rz = new int[n];
        crc = new int[n];
        for (int i = 0; i < n; i++) {
            rx[i] = buf.readInt();
            rz[i] = buf.readInt();
            crc[i] = buf.readInt();
        }
    }

    public static class Handler implements IMessageHandler<MessageIndex, IMessage> {

        @Override
        public IMessage onMessage(MessageIndex message, MessageContext ctx) {
            EisenHorizonsMod.proxy.onIndex(message);
            return null;
        }
    }
}
