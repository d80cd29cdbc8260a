/*
 * Sets up the client side: it registers one ClientEvents listener on both the Forge and FML event
 * buses, adds a client-only command, and overrides the message hooks so index and tile-part
 * messages are applied by ClientTileStore through runOnClient instead of directly in the network
 * handler.
 */
package com.welnoza.eisenhorizons.proxy;

import com.welnoza.eisenhorizons.client.ClientEvents;
import com.welnoza.eisenhorizons.client.ClientTileStore;
import com.welnoza.eisenhorizons.client.CommandHorizonteCliente;
import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageTilePart;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

/**
 * Proxy de cliente.
 */
public class ClientProxy extends CommonProxy {

    @Override
    public void init() {
        super.init();

        ClientEvents events = new ClientEvents();
        MinecraftForge.EVENT_BUS.register(events);
        FMLCommonHandler.instance().bus().register(events);

        // Comando auxiliar de cliente.
        ClientCommandHandler.instance.func_71560_a(new CommandHorizonteCliente());
    }

    @Override
    public void onIndex(final MessageIndex message) {
        // The message is captured as final so the deferred task can pass it to ClientTileStore
        // after onIndex returns; onTilePart follows the same pattern.
        ClientTileStore.runOnClient(new Runnable() {

            @Override
            public void run() {
                ClientTileStore.onIndex(message);
            }
        });
    }

    @Override
    public void onTilePart(final MessageTilePart message) {
        ClientTileStore.runOnClient(new Runnable() {

            @Override
            public void run() {
                ClientTileStore.onTilePart(message);
            }
        });
    }
}
