// Substituto de DimensionManager do Forge: os mundos carregados e a pasta do save.
package net.minecraftforge.common;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.WorldServer;

public class DimensionManager {

    private static final Map<Integer, WorldServer> WORLDS = new TreeMap<Integer, WorldServer>();

    public static synchronized Integer[] getIDs() {
        return WORLDS.keySet().toArray(new Integer[0]);
    }

    public static synchronized WorldServer getWorld(int id) {
        return WORLDS.get(id);
    }

    /** Carrega (ou, com null, descarrega) o mundo de uma dimensao. */
    public static synchronized void setWorld(int id, WorldServer world) {
        if (world == null) WORLDS.remove(id);
        else WORLDS.put(id, world);
    }

    public static synchronized File getCurrentSaveRootDirectory() {
        WorldServer w = WORLDS.get(0);
        return w == null ? null : w.getChunkSaveLocation();
    }
}
