/*
 * Carries a client-to-server list of regions, as parallel x and z arrays for one dimension, whose
 * tile contents the client wants. Decoding caps the entry count. The handler hands the request and
 * its sending player to TileSender, so queuing happens on the server thread rather than on the
 * thread that decoded the packet.
 */
package com.welnoza.eisenhorizons.network;

import com.welnoza.eisenhorizons.server.TileSender;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Cliente -> servidor: lista de tiles (regiones) cuyo contenido solicita el cliente.
 */
public class MessageRequest implements IMessage {

    /** Tamaño máximo aceptado de peticiones; evita mensajes anormalmente grandes. */
    public static final int MAX_ENTRIES = 3000;
    public int dim;
    public int[] rx = new int[0];
    public int[] rz = new int[0];

    public MessageRequest() {}

    public MessageRequest(int dim, int[] rx, int[] rz) {
        this.dim = dim;
        this.rx = rx;
        this.rz = rz;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(dim);
        buf.writeShort(rx.length);
        for (int i = 0; i < rx.length; i++) {
            buf.writeInt(rx[i]);
            buf.writeInt(rz[i]);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dim = buf.readInt();
        // The count read is clamped to MAX_ENTRIES, so a request declaring 5000 entries yields
        // arrays of 3000; each entry is two ints, or 8 bytes.
        int n = Math.min(buf.readUnsignedShort(), MAX_ENTRIES);
        rx = new int[n];
        rz = new int[n];
        for (int i = 0; i < n; i++) {
            rx[i] = buf.readInt();
            rz[i] = buf.readInt();
        }
    }

    public static class Handler implements IMessageHandler<MessageRequest, IMessage> {

        @Override
        public IMessage onMessage(final MessageRequest message, MessageContext ctx) {
            // The player is taken from the connection's server handler here and captured by the
            // task for later use.
            final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // Se encola desde el hilo del servidor.
            TileSender.runOnServer(new Runnable() {

                @Override
                public void run() {
                    TileSender.enqueue(player, message);
                }
            });
            return null;
        }
    }
}
