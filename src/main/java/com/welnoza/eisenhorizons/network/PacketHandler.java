package com.welnoza.eisenhorizons.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

/**
 * Registro de canales de red de EisenHorizons.
 */
public class PacketHandler {

    /**
     * Both sides must use the same channel name, or the messages never meet.
     */
    public static final SimpleNetworkWrapper INSTANCE = NetworkRegistry.INSTANCE.newSimpleChannel("eisenhorizons");

    /** Tamano maximo de datos por fragmento de tile (en bytes). */
    public static final int MAX_PART_BYTES = 30000;

    private static int nextId = 0;

    /**
     * Registra todos los mensajes. Los ids deben ser identicos en cliente y servidor,
     * por eso el registro es determinista a partir de un contador incremental.
     */
    public static void registerMessages() {
        // The call order assigns ids 0, 1 and 2. Reordering or inserting a message on only one
        // side breaks matching with the other side.
        INSTANCE.registerMessage(MessageIndex.Handler.class, MessageIndex.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(MessageRequest.Handler.class, MessageRequest.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(MessageTilePart.Handler.class, MessageTilePart.class, nextId++, Side.CLIENT);
    }
}
