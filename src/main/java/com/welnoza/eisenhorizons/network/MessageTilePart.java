/*
 * Carries one piece of a tile's byte buffer from server to client, tagged with the dimension,
 * region coordinates and checksum it belongs to. The client places data at offset within a buffer
 * of totalSize bytes, so a 70000-byte tile sent in 30000-byte pieces arrives as offsets 0, 30000
 * and 60000, the last with 10000 bytes. The Handler forwards each piece to the proxy.
 */
package com.welnoza.eisenhorizons.network;

import com.welnoza.eisenhorizons.EisenHorizonsMod;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Servidor -> cliente: un fragmento de un tile.
 *
 * totalSize + offset + data permiten al cliente reensamblar el buffer del tile.
 */
public class MessageTilePart implements IMessage {

    public int dim;
    public int rx;
    public int rz;
    public int crc;
    public int totalSize; // tamano total del buffer del tile
    public int offset; // desplazamiento de este fragmento
    public byte[] data = new byte[0];

    public MessageTilePart() {}

    public MessageTilePart(
        int dim,
        int rx,
        int rz,
        int crc,
        int totalSize,
        int offset,
        byte[] data
    ) {
        this.dim = dim;
        this.rx = rx;
        this.rz = rz;
        this.crc = crc;
        this.totalSize = totalSize;
        this.offset = offset;
        this.data = data;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(dim);
        buf.writeInt(rx);
        buf.writeInt(rz);
        buf.writeInt(crc);
        buf.writeInt(totalSize);
        buf.writeInt(offset);
        // Six ints come before an unsigned short length, so a piece takes 26 bytes plus its data,
        // and data can hold at most 65535 bytes for the length to round-trip.
        buf.writeShort(data.length);
        buf.writeBytes(data);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dim = buf.readInt();
        rx = buf.readInt();
        rz = buf.readInt();
        crc = buf.readInt();
        totalSize = buf.readInt();
        offset = buf.readInt();
        int n = buf.readUnsignedShort();
        data = new byte[n];
        buf.readBytes(data);
    }

    public static class Handler implements IMessageHandler<MessageTilePart, IMessage> {

        @Override
        public IMessage onMessage(MessageTilePart message, MessageContext ctx) {
            EisenHorizonsMod.proxy.onTilePart(message);
            return null;
        }
    }
}
