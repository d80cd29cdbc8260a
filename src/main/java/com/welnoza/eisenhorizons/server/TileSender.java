/*
 * Serves tile files from ServerTileStore to players in two steps. On login, dimension change or
 * respawn, a player is sent an index of region coordinates and CRCs. Requests for tiles are then
 * turned by enqueue into per-player jobs. At the end of each server tick, the tasks posted through
 * runOnServer run first, and then each online player's queue is pumped, sending tiles in parts
 * until a per-tick byte budget is spent. QUEUES is a plain HashMap used by enqueue, the event
 * handlers and the tick.
 */
package com.welnoza.eisenhorizons.server;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;
import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageRequest;
import com.welnoza.eisenhorizons.network.MessageTilePart;
import com.welnoza.eisenhorizons.network.PacketHandler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

/**
 * Fila de envio de tiles por jogador, drenada em partes a cada tick do servidor.
 */
public class TileSender {

    /** Teto de tiles no índice enviado de uma dimensão. */
    private static final int MAX_INDEX = 2400;

    /** Teto de jobs na fila de um jogador. */
    private static final int MAX_QUEUE = 4000;

    // Tarefas a rodar na thread do servidor, postadas por outras threads.
    private static final ConcurrentLinkedQueue<Runnable> TASKS = new ConcurrentLinkedQueue<Runnable>();

    /**
     * Keyed by player UUID. A queue is dropped when it empties, when its player is no longer
     * online, on logout, or when a new index is sent to that player.
     */
    private static final Map<UUID, ArrayDeque<Job>> QUEUES = new HashMap<UUID, ArrayDeque<Job>>();

    /**
     * data, crc and offset stay unset until pump reaches the job at the head of its queue. offset
     * counts the bytes of data already sent.
     */
    private static final class Job {
        final int dim, rx, rz;
        byte[] data;
        int crc, offset;

        Job(int dim, int rx, int rz) {
            this.dim = dim;
            this.rx = rx;
            this.rz = rz;
        }
    }

    /** Pede para a thread do servidor rodar a tarefa. */
    public static void runOnServer(Runnable task) {
        TASKS.add(task);
    }

    /** Descarta as tarefas pendentes e todas as filas. */
    public static void clear() {
        TASKS.clear();
        QUEUES.clear();
    }

    // ---------- Índice ----------

    /**
     * Manda o CRC dos tiles da dimensão, não os tiles. Até MAX_INDEX o catálogo é
     * mandado inteiro; acima disso, só os mais próximos do jogador.
     */
    public static void sendIndex(EntityPlayerMP player, int dim) {
        QUEUES.remove(player.func_110124_au()); // o índice novo descarta a fila antiga

        List<ServerTileStore.Entry> entries = new ArrayList<ServerTileStore.Entry>(
                ServerTileStore.tiles(dim).values());
        // Sorting by squared distance keeps the MAX_INDEX regions nearest the player. With 3000
        // tiles, the 600 farthest are left out of the index.
        if (entries.size() > MAX_INDEX) {
            final double px = player.field_70165_t, pz = player.field_70161_v;
            Collections.sort(entries, new Comparator<ServerTileStore.Entry>() {

                public int compare(ServerTileStore.Entry a, ServerTileStore.Entry b) {
                    return Double.compare(dist(a, px, pz), dist(b, px, pz));
                }
            });
            entries = entries.subList(0, MAX_INDEX);
        }

        int n = entries.size();
        int[] rx = new int[n], rz = new int[n], crc = new int[n];
        for (int i = 0; i < n; i++) {
            ServerTileStore.Entry e = entries.get(i);
            rx[i] = e.rx;
            rz[i] = e.rz;
            crc[i] = e.crc;
        }
        PacketHandler.INSTANCE.sendTo(
                new MessageIndex(dim, rx, rz, crc), player);
    }

    /** Distância ao quadrado do jogador ao centro da região; só a ordem importa. */
    private static double dist(ServerTileStore.Entry e, double px, double pz) {
        // Region rx spans blocks rx*512 to rx*512+511, so adding 256 gives its centre. For rx = 1
        // the centre is 768, and a player at x = 0 gets dx = 768.
        double dx = (e.rx << 9) + 256 - px;
        double dz = (e.rz << 9) + 256 - pz;
        return dx * dx + dz * dz;
    }

    /** Reenvia o índice a quem está na dimensão. */
    public static void broadcastIndex(int dim) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return;
        // Each sendIndex call also drops that player's pending queue.
        for (Object o : server.func_71203_ab().field_72404_b) {
            EntityPlayerMP p = (EntityPlayerMP) o;
            if (p.field_71093_bK == dim) sendIndex(p, dim);
        }
    }

    // ---------- Fila ----------

    /** Valida o pedido e enfileira os jobs. */
    public static void enqueue(EntityPlayerMP player, MessageRequest req) {
        if (player.field_71093_bK != req.dim) return; // jogador já está em outra dimensão

        ArrayDeque<Job> queue = QUEUES.get(player.func_110124_au());
        if (queue == null) {
            queue = new ArrayDeque<Job>();
            QUEUES.put(player.func_110124_au(), queue);
        }
        // These are the keys already waiting in the queue, so a repeated request neither
        // duplicates a job nor restarts one that is half sent.
        Set<Long> queued = new HashSet<Long>();
        for (Job j : queue) queued.add(TileData.key(j.rx, j.rz));

        // No more requests are taken once the queue holds MAX_QUEUE jobs. Regions absent from the
        // store's index for that dimension are skipped, so each job starts out for a tile that was
        // known when it was requested.
        for (int i = 0; i < req.rx.length && queue.size() < MAX_QUEUE; i++) {
            long key = TileData.key(req.rx[i], req.rz[i]);
            if (ServerTileStore.get(req.dim, req.rx[i], req.rz[i]) == null) continue;
            if (queued.add(key)) queue.add(new Job(req.dim, req.rx[i], req.rz[i]));
        }
    }

    // ---------- Tick ----------

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP)
            sendIndex((EntityPlayerMP) event.player, event.player.field_71093_bK);
    }

    @SubscribeEvent
    public void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player instanceof EntityPlayerMP)
            sendIndex((EntityPlayerMP) event.player, event.toDim);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.player instanceof EntityPlayerMP)
            sendIndex((EntityPlayerMP) event.player, event.player.field_71093_bK);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        QUEUES.remove(event.player.func_110124_au());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The work runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;

        // Posted tasks run before pumping, so a request queued by a task this tick can start
        // sending in the same tick.
        Runnable task;
        while ((task = TASKS.poll()) != null) task.run();

        if (QUEUES.isEmpty()) return;

        MinecraftServer server = MinecraftServer.func_71276_C();
        Map<UUID, EntityPlayerMP> online = new HashMap<UUID, EntityPlayerMP>();
        // Online players are mapped by UUID so that the queues of players who have left are found
        // and dropped below.
        for (Object o : server.func_71203_ab().field_72404_b) {
            EntityPlayerMP p = (EntityPlayerMP) o;
            online.put(p.func_110124_au(), p);
        }

        Iterator<Map.Entry<UUID, ArrayDeque<Job>>> it = QUEUES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ArrayDeque<Job>> e = it.next();
            EntityPlayerMP player = online.get(e.getKey());
            ArrayDeque<Job> queue = e.getValue();
            if (player == null || queue.isEmpty()) {
                it.remove();
                continue;
            }
            pump(player, queue);
            if (queue.isEmpty()) it.remove();
        }
    }

    /**
     * Envia partes dos jobs da fila até esgotar o orçamento de bytes do tick.
     */
    private static void pump(EntityPlayerMP player, ArrayDeque<Job> queue) {
        // The budget is counted in bytes. A part is sent whenever some budget remains, so the last
        // part of a tick can take the total past the budget by less than one part.
        int budget = HorizonConfig.kbPorTick * 1024;

        while (budget > 0 && !queue.isEmpty()) {
            Job job = queue.peek();
            // Jobs for a dimension the player has left are of no use, so the whole queue is
            // dropped, not just this job.
            if (job.dim != player.field_71093_bK) {
                queue.clear();
                return;
            }

            // The file is read only when the job reaches the head of the queue. The CRC is taken
            // from those same bytes, so it matches what is sent even if the file changed after the
            // index was built.
            if (job.data == null) {
                ServerTileStore.Entry entry = ServerTileStore.get(job.dim, job.rx, job.rz);
                if (entry == null) {
                    queue.poll();
                    continue;
                }
                try {
                    job.data = ServerTileStore.read(entry);
                    job.crc = TileData.crc(job.data);
                } catch (IOException ex) {
                    ServerTileStore.LOG.warn("Falha ao ler " + entry.file, ex);
                    queue.poll();
                    continue;
                }
            }

            // Each part holds at most MAX_PART_BYTES, taken from offset. Every message carries the
            // tile's CRC, its total length and the part's offset along with the bytes.
            int len = Math.min(PacketHandler.MAX_PART_BYTES, job.data.length - job.offset);
            byte[] part = new byte[len];
            System.arraycopy(job.data, job.offset, part, 0, len);
            PacketHandler.INSTANCE.sendTo(new MessageTilePart(
                            job.dim, job.rx, job.rz, job.crc, job.data.length, job.offset, part),
                    player);

            // For a tile of length L with parts of size P, parts go out at offsets 0, P, 2P and so
            // on until offset reaches L. Only then is the job removed, so an unfinished tile
            // resumes from its offset on the next tick.
            job.offset += len;
            budget -= len;
            if (job.offset >= job.data.length) queue.poll();
        }
    }
}
