/*
 * Keeps the client's copy of terrain regions, each 512x512 blocks, keyed by region coordinates and
 * checked by CRC. An index from the server (onIndex) sets which regions and CRCs are expected. A
 * single IO thread then looks for each file in the pack folder and then the per-server cache, and
 * anything not found is requested from the server. Downloaded parts (onTilePart) are assembled,
 * checked, written to the cache and marked available. Every 20 drainMain calls, updateResidency
 * decodes available regions near the viewer and drops far ones. The IO-thread code never touches
 * the maps itself; it posts results through runOnClient, and each result carries the epoch it
 * started under so results from an older index or world are dropped.
 */
package com.welnoza.eisenhorizons.client;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;
import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageRequest;
import com.welnoza.eisenhorizons.network.MessageTilePart;
import com.welnoza.eisenhorizons.network.PacketHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.entity.EntityLivingBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class ClientTileStore {

    static final Logger LOG = LogManager.getLogger("EisenHorizons");

    /** Histerese (em blocos) contra idas e vindas na fronteira. */
    private static final int LOAD_MARGIN = 256;
    /**
     * With distanciaMaxima 1024, a region loads once its edge is within 1280 blocks and is dropped
     * only beyond 1792, so moving back and forth inside that 512-block band does not reload it.
     */
    private static final int UNLOAD_MARGIN = 768;
    /** Reavalia a residencia a cada ~1 s. */
    private static final int RESIDENCY_TICKS = 20;

    /** Trabalho a rodar no render thread. */
    private static final ConcurrentLinkedQueue<Runnable> MAIN = new ConcurrentLinkedQueue<Runnable>();
    /** Unica thread de IO fora do render thread: I/O de disco e decodificacao. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(final Runnable r) {
            // There is only one worker thread, so tasks run in the order they are submitted.
            // Daemon status lets the game exit with tasks still queued, and minimum priority keeps
            // the thread behind the render thread.
            final Thread t = new Thread(r, "EisenHorizons IO");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });

    /**
     * Receive buffer for one region's download; received adds up the lengths of copied parts, and
     * the region counts as complete once it reaches data.length.
     */
    private static final class Assembly {

        final int crc;
        final byte[] data;
        int received;

        Assembly(final int crc, final int size) {
            this.crc = crc;
            this.data = new byte[size];
        }
    }

    /**
     * Integer.MIN_VALUE means no index has been applied, and updateResidency does nothing while it
     * holds.
     */
    public static int dim = Integer.MIN_VALUE;

    /** Incrementa a cada troca de index/mundo; resultado de IO com epoca velha e descartado. */
    private static int epoch;
    /**
     * Cache folder for the current server and dimension, set by onIndex; clear() leaves it as it
     * is.
     */
    private static File dir;

    /** Regioes decodificadas e residentes no client: chave -> TileData. */
    private static final Map<Long, TileData> TILES = new HashMap<Long, TileData>();
    /** CRC de cada regiao residente: chave -> crc carregado. */
    private static final Map<Long, Integer> LOADED_CRC = new HashMap<Long, Integer>();

    /** Index mais recente do server: chave -> crc esperado. */
    private static Map<Long, Integer> expected = new HashMap<Long, Integer>();
    /** Arquivos ja conhecidos no disco: chave -> File .eht pronto para ler. */
    private static final Map<Long, File> AVAILABLE = new HashMap<Long, File>();
    /** Regioes cuja leitura/decode foi disparada e ainda nao volta. */
    private static final Set<Long> LOADING = new HashSet<Long>();
    /** Download em andamento do servidor. */
    private static final Map<Long, Assembly> ASSEMBLING = new HashMap<Long, Assembly>();

    /**
     * Counts regions written to the cache from downloads; only clear() resets it, while onIndex
     * resets fromCache.
     */
    public static int downloaded;
    /** Regioes aceitas do cache (pack ou sessao anterior), sem download do servidor. */
    public static int fromCache;
    /** Regioes esperadas do index ainda sem arquivo pronto em disco. */
    public static int pending;

    /**
     * One-entry cache for tileAtBlock; it is nulled whenever TILES changes so a replaced or
     * evicted tile is not returned.
     */
    private static TileData lastTile;
    /**
     * Counts drainMain calls; onTilePart sets it one short of RESIDENCY_TICKS so the next call
     * runs a residency pass.
     */
    private static int tickCounter;

    private ClientTileStore() {}

    /* ================= thread main ================= */

    /** Roda uma acao no render thread (usado pelas threads de rede e de IO). */
    public static void runOnClient(final Runnable task) {
        // The queue is thread-safe, so any thread may post here; the task runs at the next
        // drainMain.
        MAIN.add(task);
    }

    /**
     * Runs queued tasks until the queue is empty, including tasks queued by tasks in this same
     * drain. Then, on every 20th call (the 20th, 40th and so on), it re-evaluates which regions
     * are resident.
     */
    static void drainMain() {
        Runnable task;
        while ((task = MAIN.poll()) != null) {
            task.run();
        }
        if (++tickCounter % RESIDENCY_TICKS == 0) {
            updateResidency();
        }
    }

    /* ================= consultas (render thread) ================= */

    public static Collection<TileData> tiles() {
        // Returns the live value view of the map, not a copy, so its contents change on the next
        // residency pass or callback.
        return TILES.values();
    }

    /**
     * Counts resident tiles whose version is 3 or higher.
     */
    public static int layeredTiles() {
        int n = 0;
        for (final TileData t : TILES.values()) {
            if (t.version >= 3) {
                n++;
            }
        }
        return n;
    }

    public static boolean isEmpty() {
        return TILES.isEmpty();
    }

    /** Regiões esperadas no recorte atual do server. */
    public static int expectedCount() {
        return expected.size();
    }

    /** Regiões com arquivo pronto em disco, ainda não necessariamente residente no client. */
    public static int availableCount() {
        return AVAILABLE.size();
    }

    /** Memoria aproximada das regioes residentes. */
    public static double residentMb() {
        // Rough estimate: 12 bytes per height entry, plus 4 per layerOff entry and 8 per layers
        // entry when present. For example, 16384 pillars with no layers come to 196608 bytes, or
        // 0.1875 MB.
        long bytes = 0;
        for (final TileData t : TILES.values()) {
            final long n = t.height.length;
            // 12 bytes por pilar.
            bytes += n * 12L + (t.layerOff != null ? t.layerOff.length * 4L : 0)
                    + (t.layers != null ? t.layers.length * 8L : 0);
        }
        return bytes / (1024.0 * 1024.0);
    }

    /** Menor step entre as regioes residentes, ou 4 se nao ha nenhuma. */
    public static int baseStep() {
        // Starting at 4 caps the result at 4 even when every resident tile has a coarser step.
        int step = 4;
        for (final TileData t : TILES.values()) {
            step = Math.min(step, t.step);
        }
        return step;
    }

    public static TileData tileAtBlock(final int bx, final int bz) {
        // An arithmetic shift by 9 is floor division by 512 for negatives too: block -1 gives
        // region -1, and block 1023 gives region 1.
        final int rx = bx >> 9;
        final int rz = bz >> 9;

        TileData t = lastTile;
        if (t != null && t.rx == rx && t.rz == rz) {
            return t;
        }

        // Misses are not cached; null means the region is not resident.
        t = TILES.get(TileData.key(rx, rz));
        if (t != null) {
            lastTile = t;
        }
        return t;
    }

    public static void clear() {
        // Bumping the epoch makes every IO result still in flight drop itself when it reaches the
        // render thread.
        epoch++;
        dim = Integer.MIN_VALUE;

        TILES.clear();
        LOADED_CRC.clear();
        AVAILABLE.clear();
        LOADING.clear();
        ASSEMBLING.clear();
        expected = new HashMap<Long, Integer>();
        lastTile = null;
        downloaded = 0;
        fromCache = 0;
        pending = 0;

        // Drops all renderer state, since no tile remains to back it.
        FarTerrainRenderer.clearAll();
    }

    /* ================= residencia por distancia ================= */

    // Entradas sao long[]{rx, rz, crc, carregarAgora}.
    private static long keyOf(final long[] e) {
        return TileData.key((int) e[0], (int) e[1]);
    }

    /**
     * Reads rx from the upper 32 bits of a key and rz from the lower 32 bits; the int cast keeps
     * the sign.
     */
    private static int rxOf(final long key) {
        return (int) (key >> 32);
    }

    private static int rzOf(final long key) {
        return (int) key;
    }

    /** Distancia (em blocos) do player ao retangulo de 512x512 da regiao. */
    private static double regionDistance(final int rx, final int rz, final double px, final double pz) {
        final double x0 = rx * 512.0;
        final double z0 = rz * 512.0;
        // The distance is zero when the point lies inside the square. Example: rx=1 spans
        // 512..1024; px=1100 gives dx = max(0, 512-1100, 1100-1024) = 76, and if pz lies inside
        // the rz span the result is 76.
        final double dx = Math.max(0, Math.max(x0 - px, px - (x0 + 512.0)));
        final double dz = Math.max(0, Math.max(z0 - pz, pz - (z0 + 512.0)));
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double loadRadius() {
        return HorizonConfig.distanciaMaxima + LOAD_MARGIN;
    }

    private static double unloadRadius() {
        return HorizonConfig.distanciaMaxima + UNLOAD_MARGIN;
    }

    private static void updateResidency() {
        // Turning the mod off empties the renderer, but the tiles stay resident and residency
        // keeps running.
        if (!HorizonConfig.ativado && FarTerrainRenderer.nodeCount() > 0) {
            FarTerrainRenderer.clearAll();
        }
        // Nothing runs before the first index or after clear().
        if (dim == Integer.MIN_VALUE || dir == null) {
            return;
        }

        final EntityLivingBase viewer = Minecraft.func_71410_x().field_71451_h;
        if (viewer == null) {
            return;
        }
        // The viewer's horizontal position, used for all distances in this pass.
        final double px = viewer.field_70165_t;
        final double pz = viewer.field_70161_v;

        // 1) Descarta o que saiu da borda de despejo. O arquivo permanece no disco.
        final double unload = unloadRadius();
        final Iterator<Map.Entry<Long, TileData>> it = TILES.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Long, TileData> e = it.next();
            final TileData t = e.getValue();
            // Only TILES and LOADED_CRC lose the region; it stays in AVAILABLE, so it can be
            // loaded again when the viewer returns.
            if (regionDistance(t.rx, t.rz, px, pz) > unload) {
                it.remove();
                LOADED_CRC.remove(e.getKey());
                lastTile = null;
                FarTerrainRenderer.invalidateRegion(t.rx, t.rz);
            }
        }

        // 2) Carrega o que entrou na borda de carga e ainda nao esta residente.
        final double load = loadRadius();
        final List<Long> want = new ArrayList<Long>();
        for (final Long key : AVAILABLE.keySet()) {
            // Skipping regions already resident or in flight stops a region from being scheduled
            // twice.
            if (TILES.containsKey(key) || LOADING.contains(key)) {
                continue;
            }
            if (regionDistance(rxOf(key), rzOf(key), px, pz) <= load) {
                want.add(key);
            }
        }
        if (want.isEmpty()) {
            return;
        }
        // Mais perto primeiro.
        Collections.sort(want, new Comparator<Long>() {

            @Override
            public int compare(final Long a, final Long b) {
                // Nearest first, so the FIFO IO thread decodes the closest regions first;
                // distances are recomputed on each comparison.
                return Double
                        .compare(regionDistance(rxOf(a), rzOf(a), px, pz), regionDistance(rxOf(b), rzOf(b), px, pz));
            }
        });

        final int ep = epoch;
        for (final Long key : want) {
            final File file = AVAILABLE.get(key);
            // Every AVAILABLE key is also in expected: AVAILABLE is cleared whenever expected is
            // replaced, and entries are only added by callbacks whose epoch still matches.
            final int crc = expected.get(key).intValue();
            // Marked before scheduling so the next pass, one second later, does not schedule it
            // again while the read is still queued.
            LOADING.add(key);
            IO.execute(new Runnable() {

                @Override
                public void run() {
                    // The file is read again and its CRC checked once more, since it may have
                    // changed on disk after it was found.
                    final TileData tile = readTile(file, crc);
                    runOnClient(new Runnable() {

                        @Override
                        public void run() {
                            // A newer index or clear() has already reset LOADING, so a stale
                            // result has nothing to undo.
                            if (epoch != ep) {
                                return;
                            }
                            LOADING.remove(key);
                            if (tile == null) {
                                // Removing the bad file from AVAILABLE stops every later pass from
                                // retrying it.
                                AVAILABLE.remove(key); // corrompido no disco: sai do recorte
                            } else {
                                add(tile, crc);
                            }
                        }
                    });
                }
            });
        }
    }

    /* ================= pacote / cache ================= */

    public static void onIndex(final MessageIndex msg) {
        // A different dimension wipes everything through clear(), which also bumps the epoch.
        if (msg.dim != dim) {
            clear();
            dim = msg.dim;
        }
        // The epoch is bumped again even within the same dimension, so work begun for the previous
        // index is dropped.
        final int ep = ++epoch;
        dir = cacheDir(msg.dim);

        final Map<Long, Integer> next = new HashMap<Long, Integer>();
        for (int i = 0; i < msg.rx.length; i++) {
            // If the index lists a region twice, the later CRC wins.
            next.put(TileData.key(msg.rx[i], msg.rz[i]), msg.crc[i]);
        }

        // Regiao residente que sumiu do index ou mudou de crc: despeja.
        final Iterator<Map.Entry<Long, TileData>> it = TILES.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Long, TileData> e = it.next();
            final Integer want = next.get(e.getKey());
            // A resident tile survives only if the new index still lists it with the CRC it was
            // loaded with. For example, loaded with CRC 5 but now listed as 7, it is evicted, and
            // the same happens if it is no longer listed.
            if (want != null && want.equals(LOADED_CRC.get(e.getKey()))) {
                continue;
            }
            it.remove();
            LOADED_CRC.remove(e.getKey());
            FarTerrainRenderer.invalidateRegion(e.getValue().rx, e.getValue().rz);
        }
        lastTile = null;

        expected = next;
        // AVAILABLE is rebuilt by the disk scan below, and downloads in progress are discarded.
        // Loads in flight are already dropped through the epoch.
        AVAILABLE.clear();
        LOADING.clear();
        ASSEMBLING.clear();
        fromCache = 0;

        // Regioes dentro do raio de carga sao decodificadas ja na leitura do pack/cache.
        final List<long[]> todo = new ArrayList<long[]>();
        for (int i = 0; i < msg.rx.length; i++) {
            // Each entry holds the fields [rx, rz, crc, flag]; the flag set to 1 asks the scan to
            // decode the region straight away.
            todo.add(new long[] { msg.rx[i], msg.rz[i], msg.crc[i], 0L });
        }
        // Without a viewer, nothing is flagged or sorted, and the later residency passes do the
        // loading.
        final EntityLivingBase viewer = Minecraft.func_71410_x().field_71451_h;
        if (viewer != null) {
            final double px = viewer.field_70165_t;
            final double pz = viewer.field_70161_v;
            // Sorted by squared distance to each region's centre so the scan, and so the request
            // list, handle near regions first.
            Collections.sort(todo, new Comparator<long[]>() {

                @Override
                public int compare(final long[] a, final long[] b) {
                    return Double.compare(dist(a, px, pz), dist(b, px, pz));
                }
            });
            final double load = loadRadius();
            for (final long[] e : todo) {
                final long key = keyOf(e);
                // Resident regions are not flagged, but they are still looked up on disk so they
                // enter AVAILABLE.
                if (TILES.containsKey(key)) {
                    continue;
                }
                if (regionDistance((int) e[0], (int) e[1], px, pz) <= load) {
                    e[3] = 1;
                    // Flagged regions count as loading so updateResidency does not also schedule
                    // them while the scan runs.
                    LOADING.add(key);
                }
            }
        }
        pending = todo.size();

        // Copies taken on this thread, because dir may be changed by a later index before the IO
        // task runs.
        final File cache = dir;
        final File pack = packDir(msg.dim);
        final int requestDim = msg.dim;
        IO.execute(new Runnable() {

            @Override
            public void run() {
                final List<long[]> missing = new ArrayList<long[]>();
                for (final long[] e : todo) {
                    final int crc = (int) e[2];
                    File file = tileFile(pack, (int) e[0], (int) e[1]);
                    // The pack folder wins over the per-server cache; a file is accepted from
                    // either only if its CRC matches.
                    byte[] data = readValid(file, crc);
                    if (data == null) {
                        file = tileFile(cache, (int) e[0], (int) e[1]);
                        data = readValid(file, crc);
                    }
                    if (data == null) {
                        missing.add(e);
                        continue;
                    }
                    TileData decoded = null;
                    // Decoding happens only for flagged regions. A failed decode leaves the region
                    // available without a tile, so a later residency pass retries it through
                    // readTile.
                    if (e[3] == 1) {
                        try {
                            decoded = TileData.decode(data);
                        } catch (final IOException ignored) {
                        }
                    }
                    final File found = file;
                    final TileData tile = decoded;
                    runOnClient(new Runnable() {

                        @Override
                        public void run() {
                            if (epoch != ep) {
                                return;
                            }
                            final long key = keyOf(e);
                            // fromCache counts hits in the pack folder as well as in the cache.
                            fromCache++;
                            AVAILABLE.put(key, found);
                            if (e[3] == 1) {
                                LOADING.remove(key);
                                if (tile != null) {
                                    add(tile, crc);
                                }
                            }
                            updatePending();
                        }
                    });
                }
                // Pede ao server o que nao estava em disco.
                runOnClient(new Runnable() {

                    @Override
                    public void run() {
                        if (epoch != ep) {
                            return;
                        }
                        for (final long[] e : missing) {
                            // Clearing LOADING for missing regions lets residency load them once
                            // their download lands.
                            LOADING.remove(keyOf(e));
                        }
                        request(requestDim, missing);
                    }
                });
            }
        });
    }

    /**
     * Squared distance from the region's centre, used only for ordering; for region (0,0) the
     * centre is (256,256).
     */
    private static double dist(final long[] e, final double px, final double pz) {
        final double dx = e[0] * 512L + 256L - px;
        final double dz = e[1] * 512L + 256L - pz;
        return dx * dx + dz * dz;
    }

    /** Arquivo inteiro se o crc confere, senao null. Seguro fora do render thread. */
    private static byte[] readValid(final File f, final int crc) {
        if (!f.isFile()) {
            return null;
        }
        try {
            final byte[] data = Files.readAllBytes(f.toPath());
            return TileData.crc(data) == crc ? data : null;
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Any failure, including a decode error, comes back as null.
     */
    private static TileData readTile(final File f, final int crc) {
        final byte[] data = readValid(f, crc);
        if (data == null) {
            return null;
        }
        try {
            return TileData.decode(data);
        } catch (final IOException e) {
            return null;
        }
    }

    /** Pede ao server o que falta, em lotes de 3000 regioes. */
    private static void request(final int requestDim, final List<long[]> missing) {
        // If MAX_ENTRIES were 3000, a list of 7000 regions would go out as batches of 3000, 3000
        // and 1000; an empty list sends nothing.
        for (int start = 0; start < missing.size(); start += MessageRequest.MAX_ENTRIES) {
            final int n = Math.min(MessageRequest.MAX_ENTRIES, missing.size() - start);
            final int[] rx = new int[n];
            final int[] rz = new int[n];
            for (int i = 0; i < n; i++) {
                rx[i] = (int) missing.get(start + i)[0];
                rz[i] = (int) missing.get(start + i)[1];
            }
            PacketHandler.INSTANCE.sendToServer(new MessageRequest(requestDim, rx, rz));
        }
    }

    /* ================= rede ================= */

    public static void onTilePart(final MessageTilePart msg) {
        if (msg.dim != dim) {
            return;
        }
        final long key = TileData.key(msg.rx, msg.rz);
        // A part is accepted only if the current index expects exactly this CRC for the region.
        final Integer want = expected.get(key);
        if (want == null || want.intValue() != msg.crc) {
            return;
        }
        // Sizes must be between 1 byte and 8 MiB (8388608 bytes); anything else is ignored.
        if (msg.totalSize <= 0 || msg.totalSize > 8 * 1024 * 1024) {
            return;
        }

        Assembly a = ASSEMBLING.get(key);
        // A part at offset 0 always starts a fresh buffer, which discards any earlier parts for
        // the region.
        if (a == null || a.crc != msg.crc || msg.offset == 0) {
            a = new Assembly(msg.crc, msg.totalSize);
            ASSEMBLING.put(key, a);
        }
        // A part that falls outside the buffer discards the whole assembly: a 1000-byte buffer
        // with 200 bytes at offset 900 reaches 1100 and is dropped.
        if (msg.offset < 0 || msg.offset + msg.data.length > a.data.length) {
            ASSEMBLING.remove(key);
            return;
        }
        System.arraycopy(msg.data, 0, a.data, msg.offset, msg.data.length);
        a.received += msg.data.length;
        if (a.received < a.data.length) {
            return;
        }

        ASSEMBLING.remove(key);
        final Assembly done = a;
        final int ep = epoch;
        // Values captured before handing off, because dir and epoch may change before the IO task
        // runs.
        final File cache = dir;
        final int rx = msg.rx;
        final int rz = msg.rz;
        final File file = tileFile(cache, rx, rz);

        IO.execute(new Runnable() {

            @Override
            public void run() {
                // Checks the CRC of the assembled bytes, not just that every byte arrived.
                if (TileData.crc(done.data) != done.crc) {
                    LOG.warn("Tile r." + rx + "." + rz + " chegou corrompido, ignorando");
                    return;
                }
                // Se nao grava, nao exibe: so entra o que esta no disco.
                if (!writeCache(file, done.data)) {
                    return;
                }
                runOnClient(new Runnable() {

                    @Override
                    public void run() {
                        if (epoch != ep) {
                            return;
                        }
                        downloaded++;
                        // The region only becomes available here; the forced residency pass then
                        // decodes it if it lies within the load radius.
                        AVAILABLE.put(key, file);
                        updatePending();
                        // Forca updateResidency no proximo drainMain.
                        tickCounter = RESIDENCY_TICKS - 1;
                    }
                });
            }
        });
    }

    private static void add(final TileData tile, final int crc) {
        final long key = TileData.key(tile.rx, tile.rz);
        final Integer want = expected.get(key);
        // Checked again because expected may have been replaced while the tile was being read.
        if (want == null || want.intValue() != crc) {
            return;
        } // regiao saiu do recorte
        TILES.put(key, tile);
        LOADED_CRC.put(key, crc);
        lastTile = null;
        // Invalidating the renderer region makes the new tile show up.
        FarTerrainRenderer.invalidateRegion(tile.rx, tile.rz);
    }

    private static void updatePending() {
        // Clamped at zero so the count never goes negative.
        pending = Math.max(0, expected.size() - AVAILABLE.size());
    }

    /** @return se o arquivo foi gravado. */
    private static boolean writeCache(final File f, final byte[] data) {
        try {
            final File parent = f.getParentFile();
            // The parent folders are created on the first write; if that fails, nothing is
            // written.
            if (!parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            final FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(data);
            } finally {
                // The stream is closed even if the write throws, and the exception still reaches
                // the catch below.
                out.close();
            }
            return true;
        } catch (final IOException e) {
            LOG.warn("Falha ao salvar cache " + f, e);
            return false;
        }
    }

    private static File tileFile(final File cache, final int rx, final int rz) {
        // Names look like r.-3.7.eht, one file per region in the given folder.
        return new File(cache, "r." + rx + "." + rz + ".eht");
    }

    /* ================= paths ================= */

    private static File packDir(final int dimension) {
        // A pack folder per dimension under the Minecraft instance's base directory, shared by
        // every server.
        return new File(Minecraft.func_71410_x().field_71412_D,
                "config/eisenhorizons/pacote/DIM" + dimension);
    }

    private static File cacheDir(final int dimension) {
        final Minecraft mc = Minecraft.func_71410_x();
        String server;
        // The integrated-server case uses the prefix sp_ and the server's own name; otherwise the
        // current server entry's field is used, or desconhecido when there is no entry.
        if (mc.func_71387_A() && mc.func_71401_C() != null) {
            server = "sp_" + mc.func_71401_C().func_71270_I();
        } else {
            final ServerData data = mc.func_147104_D();
            server = data != null ? data.field_78845_b : "desconhecido";
        }
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so host:25565 becomes host_25565.
        server = server.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(mc.field_71412_D, "eisenhorizons/cache/" + server + "/DIM" + dimension);
    }
}
