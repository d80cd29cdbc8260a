/*
 * Keeps an in-memory index, per dimension, of the tile files found under the save's eisenhorizons
 * folder, keyed by region coordinates and holding each file's CRC. reloadAll scans every DIM
 * folder and reload rebuilds a single dimension. tiles and get then answer lookups from that index
 * without touching the disk, and read fetches a file's bytes only when asked. The index is only as
 * fresh as the last reload, so a file changed afterwards keeps its old CRC here until it is
 * reloaded.
 */
package com.welnoza.eisenhorizons.server;

import com.welnoza.eisenhorizons.common.TileData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.common.DimensionManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Índice dos tiles no disco: baseDir/DIM{d}/r.{rx}.{rz}.eht.
 * O CRC é calculado no carregamento, a partir do conteúdo do arquivo.
 */
public final class ServerTileStore {

    static final Logger LOG = LogManager.getLogger("EisenHorizons");

    /**
     * Both coordinates may be negative, so a file named r.-1.2.eht maps to region (-1, 2). Any
     * other file name in a dimension folder is ignored by reload.
     */
    private static final Pattern TILE_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.eht");
    private static final Pattern DIM_NAME = Pattern.compile("DIM(-?\\d+)");

    public static final class Entry {
        public final int rx, rz, crc;
        public final File file;

        Entry(int rx, int rz, int crc, File file) {
            this.rx = rx;
            this.rz = rz;
            this.crc = crc;
            this.file = file;
        }
    }

    /**
     * The outer map is keyed by dimension. reload replaces each inner map whole instead of editing
     * it in place.
     */
    private static final Map<Integer, Map<Long, Entry>> INDEX = new ConcurrentHashMap<Integer, Map<Long, Entry>>();

    private ServerTileStore() {}

    public static File baseDir() {
        return new File(DimensionManager.getCurrentSaveRootDirectory(), "eisenhorizons");
    }

    public static File dimDir(int dim) {
        return new File(baseDir(), "DIM" + dim);
    }

    public static void clear() {
        INDEX.clear();
    }

    /** Varre o disco de todas as dimensões. */
    public static void reloadAll() {
        // Clearing first drops dimensions whose folder has vanished. While the scan runs, lookups
        // see an empty index.
        INDEX.clear();
        File[] dirs = baseDir().listFiles();
        if (dirs == null) return;
        for (File dir : dirs) {
            Matcher m = DIM_NAME.matcher(dir.getName());
            if (dir.isDirectory() && m.matches()) reload(Integer.parseInt(m.group(1)));
        }
    }

    /** Relê só a pasta de uma dimensão. */
    public static void reload(int dim) {
        // The new map is filled off to the side and published only at the end, so readers never
        // see a half-built dimension. A file that fails to read is logged and left out.
        Map<Long, Entry> map = new ConcurrentHashMap<Long, Entry>();
        File[] files = dimDir(dim).listFiles();
        if (files != null) {
            for (File f : files) {
                Matcher m = TILE_NAME.matcher(f.getName());
                if (!m.matches()) continue;
                try {
                    int rx = Integer.parseInt(m.group(1)), rz = Integer.parseInt(m.group(2));
                    int crc = TileData.crc(Files.readAllBytes(f.toPath()));
                    map.put(TileData.key(rx, rz), new Entry(rx, rz, crc, f));
                } catch (IOException e) {
                    LOG.warn("Nao foi possivel ler " + f, e);
                }
            }
        }
        // A dimension with no tiles is removed rather than stored empty, and tiles() then returns
        // an empty map for it.
        if (map.isEmpty()) INDEX.remove(dim);
        else INDEX.put(dim, map);
        LOG.info("EisenHorizons: " + map.size() + " tiles na dimensao " + dim);
    }

    public static Map<Long, Entry> tiles(int dim) {
        Map<Long, Entry> map = INDEX.get(dim);
        // The map returned is the live index map for that dimension, not a copy.
        return map == null ? Collections.<Long, Entry>emptyMap() : map;
    }

    public static Entry get(int dim, int rx, int rz) {
        return tiles(dim).get(TileData.key(rx, rz));
    }

    public static byte[] read(Entry entry) throws IOException {
        return Files.readAllBytes(entry.file.toPath());
    }
}
