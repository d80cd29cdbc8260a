/*
 * Forge mod entry point that wires the config, networking, proxy and server-side tile state into
 * the FML lifecycle. Pre-init loads the config, registers network messages and runs the side
 * proxy. Init registers the tile sender on the FML event bus. Each server start reloads the tile
 * store and exclusions and adds the command, and each server stop clears both tile holders.
 */
package com.welnoza.eisenhorizons;

import com.welnoza.eisenhorizons.config.HorizonConfig;
import com.welnoza.eisenhorizons.network.PacketHandler;
import com.welnoza.eisenhorizons.proxy.CommonProxy;
import com.welnoza.eisenhorizons.server.CommandHorizonte;
import com.welnoza.eisenhorizons.server.Exclusions;
import com.welnoza.eisenhorizons.server.ServerTileStore;
import com.welnoza.eisenhorizons.server.TileSender;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppedEvent;
import cpw.mods.fml.common.network.NetworkCheckHandler;
import cpw.mods.fml.relauncher.Side;

import java.util.Map;

@Mod(modid = EisenHorizonsMod.MODID, name = EisenHorizonsMod.NAME, version = EisenHorizonsMod.VERSION)
public class EisenHorizonsMod {

    public static final String MODID = "eisenhorizons";
    public static final String NAME = "EisenHorizons";
    public static final String VERSION = "1.0.0";

    @Mod.Instance(MODID)
    public static EisenHorizonsMod instance;

    /**
     * FML injects ClientProxy on the client and CommonProxy on a dedicated server, so the proxy
     * calls below run side-specific code.
     */
    @SidedProxy(clientSide = "com.welnoza.eisenhorizons.proxy.ClientProxy",
                serverSide = "com.welnoza.eisenhorizons.proxy.CommonProxy")
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        HorizonConfig.init(event.getSuggestedConfigurationFile());
        PacketHandler.registerMessages();
        proxy.preInit();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // TileSender = lado servidor (envia aos jogadores)
        FMLCommonHandler.instance().bus().register(new TileSender());
        proxy.init();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Stores are emptied at server stop, so a second world opened in the same client session
        // starts from freshly loaded data.
        ServerTileStore.reloadAll();
        Exclusions.load();
        event.registerServerCommand(new CommandHorizonte());
    }

    @Mod.EventHandler
    public void serverStopped(FMLServerStoppedEvent event) {
        // Dropping state here keeps one world's tiles from carrying into the next server start.
        ServerTileStore.clear();
        TileSender.clear();
    }

    /** Aceita qualquer lista de mods do outro lado. */
    @NetworkCheckHandler
    public boolean checkModList(Map<String, String> modList, Side side) {
        // Always accepting means a connection is never refused over whether the other side has
        // this mod or which version.
        return true;
    }
}
