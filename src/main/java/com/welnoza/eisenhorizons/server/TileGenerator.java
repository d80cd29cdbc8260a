package com.welnoza.eisenhorizons.server;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.ThreadedFileIOBase;

/**
 * Gera os tiles de UM mundo em uma thread propria (daemon, prioridade minima), a partir dos
 * arquivos de regiao. Sem forcar, regioes cujo tile em disco ja esta no formato atual e nao e
 * mais velho que a regiao sao puladas.
 */
public final class TileGenerator implements Runnable {

    private static final Pattern REGION_NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    /** O gerador e unico: um mundo por vez. */
    private static volatile TileGenerator running;

    public final int dim;
    private final File regionDir;
    private final File outDir;
    private final boolean force;
    private final int radius;
    private final int centerX;
    private final int centerZ;
    private final Listener listener;
    private boolean hasArea;
    private int areaMinX;
    private int areaMinZ;
    private int areaMaxX;
    private int areaMaxZ;
    /** Lista de exclusao do mundo, resolvida uma vez. */
    private final List<Exclusions.Rect> excl;
    /** Quando setado, so as regioes desse conjunto sao geradas. */
    private Set<Long> onlyRegions;

    /** Tiles apagados por estarem inteiros dentro da lista de exclusao. */
    public volatile int removed;

    /** Contadores de progresso. */
    public volatile int total;
    /**
     * Only the generator thread writes these fields. volatile makes progress visible to readers on
     * other threads.
     */
    public volatile int done;
    public volatile int written;
    public volatile int skipped;
    public volatile int failed;
    public volatile String error;

    /** Cor de bloco+meta: 16 bits de chave. 0=nao medido, 100=-1. */
    private final byte[] colorCache = new byte[65536];

    /** Em colorCache, "medido como invisivel/ar"; qualquer outro valor n e a cor real + 1. */
    private static final int SKIP = 100;

    /** Lado, em blocos, de cada celula do tile. */
    private final int step = HorizonConfig.resolucao();

    public TileGenerator(int dim, File regionDir, File outDir, boolean force, int radius, int centerX, int centerZ,
                         Listener listener) {
        this.dim = dim;
        this.regionDir = regionDir;
        this.outDir = outDir;
        this.force = force;
        this.radius = radius;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.listener = listener;
        this.excl = Exclusions.forDim(dim);
    }

    public TileGenerator onlyRegions(Set<Long> keys) {
        this.onlyRegions = keys;
        return this;
    }

    /** Limita a geracao a um quadrado de blocos (um filtro de area). */
    public TileGenerator area(int x1, int z1, int x2, int z2) {
        this.hasArea = true;
        // The area is inclusive, and the two corners can be given in any order.
        this.areaMinX = Math.min(x1, x2);
        this.areaMaxX = Math.max(x1, x2);
        this.areaMinZ = Math.min(z1, z2);
        this.areaMaxZ = Math.max(z1, z2);
        return this;
    }

    /** Avisado quando a geracao termina. */
    public interface Listener {
        void finished(TileGenerator gen);
    }

    /** O gerador rodando agora, ou null. */
    public static TileGenerator running() {
        return running;
    }

    /** Reserva o gerador e começa. Devolve false se já tem um rodando. */
    public synchronized boolean start() {
        // The class lock makes the check and the set atomic across instances. Only run() clears
        // running again.
        synchronized (TileGenerator.class) {
            if (running != null) return false;
            running = this;
        }
        Thread t = new Thread(this, "EisenHorizons generator");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        return true;
    }

    @Override
    public void run() {
        try {
            // Espera as escritas pendentes em disco antes de ler as regioes.
            try { ThreadedFileIOBase.field_75741_a.func_75734_a(); }
            catch (InterruptedException ignored) { }

            File[] files = regionDir.listFiles();
            List<File> todo = new ArrayList<File>();
            List<int[]> coords = new ArrayList<int[]>();
            if (files != null) {
                for (File f : files) {
                    Matcher m = REGION_NAME.matcher(f.getName());
                    if (!m.matches()) continue;
                    int x = Integer.parseInt(m.group(1));
                    int z = Integer.parseInt(m.group(2));
                    // Filtro de raio: pula quem nao toca o circulo.
                    if (radius > 0 && distanceToRegion(x, z) > radius) continue;
                    if (hasArea && !regionInArea(x, z)) continue;
                    if (onlyRegions != null && !onlyRegions.contains(TileData.key(x, z))) continue;
                    todo.add(f);
                    coords.add(new int[]{x, z});
                }
            }
            total = todo.size();
            if (!outDir.isDirectory() && !outDir.mkdirs())
                throw new IOException("Nao foi possivel criar " + outDir);
            // No modo area o diretorio so guarda o recorte atual: apaga os tiles de fora dele.
            if (hasArea) deleteTilesOutsideArea();

            for (int i = 0; i < todo.size(); i++) {
                File mca = todo.get(i);
                int x = coords.get(i)[0];
                int z = coords.get(i)[1];
                File out = new File(outDir, "r." + x + "." + z + ".eht");
                try {
                    // Tile com toda a sua terra na area proibida: nao existe (apaga o que havia).
                    if (Exclusions.regionCovered(excl, x, z)) {
                        // removed counts only tiles that were actually deleted.
                        if (out.isFile() && out.delete()) removed++;
                    } else if (!force && !hasArea && onlyRegions == null
                            && out.isFile() && out.lastModified() >= mca.lastModified()
                            // Formato mudou (resolucao): versao velha precisa voltar a ser gerada.
                            && isCurrentFormat(out)) {
                        skipped++;
                    } else {
                        TileData tile = generate(mca, x, z);
                        writeAtomically(out, tile.encode());
                        written++;
                    }
                } catch (Exception e) {
                    // A failure in one region is counted and the loop goes on. done counts every
                    // region, whatever its outcome.
                    failed++;
                    ServerTileStore.LOG.warn("Falha ao gerar tile de " + mca.getName(), e);
                }
                done++;
            }
        } catch (Throwable t) {
            error = String.valueOf(t);
            ServerTileStore.LOG.error("Geracao do EisenHorizons falhou", t);
        } finally {
            // running is cleared before the listener is called, so the listener can start another
            // generator.
            running = null;
            listener.finished(this);
        }
    }

    /** Distancia (blocos) do centro ao quadrado de 512x512 blocos que a regiao cobre. */
    private int distanceToRegion(int x, int z) {
        int minX = x * 512, minZ = z * 512;
        // Example: region x=1 covers blocks 512..1023, so a center at 0 gives dx=512, and a center
        // inside the region gives 0.
        int dx = Math.max(0, Math.max(minX - centerX, centerX - (minX + 511)));
        int dz = Math.max(0, Math.max(minZ - centerZ, centerZ - (minZ + 511)));
        // The squares are taken in double so that dx*dx cannot overflow an int.
        return (int) Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    /** A regiao (512x512 blocos) encosta no quadrado do filtro de area? */
    private boolean regionInArea(int x, int z) {
        int minX = x * 512;
        int minZ = z * 512;
        // The overlap test is inclusive at both ends, and a region covers blocks x*512 to
        // x*512+511.
        return minX <= areaMaxX && minX + 511 >= areaMinX
                && minZ <= areaMaxZ && minZ + 511 >= areaMinZ;
    }

    /** Apaga os .eht de regioes fora da area. */
    private void deleteTilesOutsideArea() {
        File[] old = outDir.listFiles();
        if (old == null) return;
        // This matches the names built for out, so .tmp files and other files are left alone.
        Pattern tileName = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.eht");
        for (File f : old) {
            Matcher m = tileName.matcher(f.getName());
            if (!m.matches()) continue;
            if (!regionInArea(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))) {
                f.delete();
            }
        }
    }

    /** O tile em disco ja esta no formato atual (magica + resolucao iguais aos do mundo)? */
    private boolean isCurrentFormat(File f) {
        try {
            FileInputStream fis = new FileInputStream(f);
            try {
                DataInputStream in = new DataInputStream(new GZIPInputStream(fis));
                try {
                    // Any read error, including a short or non-GZIP file, answers false, which
                    // makes the tile be regenerated.
                    if (in.readInt() != TileData.MAGIC) return false;
                    in.readInt();
                    in.readInt();
                    return in.readByte() == step;
                } finally { in.close(); }
            } finally { fis.close(); }
        } catch (IOException e) {
            return false;
        }
    }

    /** Escreve via .tmp + rename: nunca deixa um tile pela metade. */
    private static void writeAtomically(File out, byte[] data) throws IOException {
        File tmp = new File(out.getPath() + ".tmp");
        FileOutputStream fos = new FileOutputStream(tmp);
        try { fos.write(data); } finally { fos.close(); }
        // The old file is deleted first because File.renameTo does not replace an existing file on
        // every platform.
        if (out.exists() && !out.delete())
            throw new IOException("Nao foi possivel substituir " + out);
        if (!tmp.renameTo(out))
            throw new IOException("Nao foi possivel renomear " + tmp);
    }

    /** Uma regiao do mundo -> um tile. */
    TileData generate(File mca, int x, int z) throws IOException {
        final TileData tile = new TileData(x, z, step);
        RegionReader.read(mca, new RegionReader.ChunkVisitor() {
            @Override
            public void visit(int localX, int localZ, NBTTagCompound level) {
                processChunk(tile, localX, localZ, level);
            }
        });
        return tile;
    }

    /** Uma section de 16x16x16 com so os arrays que vieram. */
    private static final class Section {
        byte[] blocks, add, blocks16, data, sky, blockLight;

        /**
         * Blocks16 holds two big-endian bytes per block, so bytes 0x01,0x2C give id 300. Without
         * it, Blocks plus the Add nibble give at most 4095.
         */
        int id(int i) {
            if (blocks16 != null) return ((blocks16[i << 1] & 0xFF) << 8) | (blocks16[(i << 1) + 1] & 0xFF);
            int id = blocks[i] & 0xFF;
            if (add != null) id |= nibble(add, i) << 8;
            return id;
        }

        int meta(int i) {
            return data == null ? 0 : nibble(data, i);
        }

        int light(int i) {
            // A missing SkyLight array counts as full sky (15) and a missing BlockLight array as
            // 0. The result is packed as sky<<4 | block.
            int sl = sky == null ? 15 : nibble(sky, i);
            int bl = blockLight == null ? 0 : nibble(blockLight, i);
            return (sl << 4) | bl;
        }

        /**
         * An even index reads the low nibble and an odd index the high nibble. Example: i=5 reads
         * the high nibble of byte 2.
         */
        private static int nibble(byte[] arr, int i) {
            int b = arr[i >> 1];
            return (i & 1) == 0 ? (b & 0xF) : ((b >> 4) & 0xF);
        }
    }

    // Sufixo H = altura, K = bloco+meta (chave), C = cor, D = profundidade, L = luz, F = bloco
    // sob a agua. Um valor por coluna do chunk.
    private final int[] colH = new int[256];
    private final int[] colK = new int[256];
    private final int[] colC = new int[256];
    private final int[] colD = new int[256];
    private final int[] colL = new int[256];
    private final int[] colF = new int[256];
    private final long[][] colLayers = new long[256][];
    /** Layers flutuantes acima do chao: no maximo 3 por coluna, so vivem dentro de scanColumn. */
    private final long[] layerScratch = new long[TileData.MAX_LAYERS];
    // Ajustes do config, lidos 1x.
    private final int yMin = HorizonConfig.yMinimo;
    private final int yMax = HorizonConfig.yMaximo;
    private final int groundThickness = HorizonConfig.espessuraChao;
    private final boolean withLayers = HorizonConfig.camadas;

    private void processChunk(TileData tile, int localX, int localZ, NBTTagCompound level) {
        int chunkX = level.func_74762_e("xPos");
        int chunkZ = level.func_74762_e("zPos");

        Section[] secs = new Section[16];
        int top = -1;
        NBTTagList list = level.func_150295_c("Sections", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound s = list.func_150305_b(i);
            int y = s.func_74771_c("Y");
            if (y < 0 || y > 15) continue;
            Section sec = new Section();
            // Blocks16 tem precedencia sobre Blocks e dispensa Add.
            if (s.func_150297_b("Blocks16", 7)) {
                sec.blocks16 = s.func_74770_j("Blocks16");
                // A block array of the wrong size drops the whole section, while a wrong-sized
                // optional array only nulls that array.
                if (sec.blocks16.length != 4096 * 2) continue;
            } else {
                sec.blocks = s.func_74770_j("Blocks");
                if (sec.blocks.length != 4096) continue;
                if (s.func_150297_b("Add", 7)) {
                    sec.add = s.func_74770_j("Add");
                    if (sec.add.length != 2048) sec.add = null;
                }
            }
            if (s.func_150297_b("Data", 7)) {
                sec.data = s.func_74770_j("Data");
                if (sec.data.length != 2048) sec.data = null;
            }
            if (s.func_150297_b("SkyLight", 7)) {
                sec.sky = s.func_74770_j("SkyLight");
                if (sec.sky.length != 2048) sec.sky = null;
            }
            if (s.func_150297_b("BlockLight", 7)) {
                sec.blockLight = s.func_74770_j("BlockLight");
                if (sec.blockLight.length != 2048) sec.blockLight = null;
            }
            secs[y] = sec;
            if (y > top) top = y;
        }
        byte[] biomes = level.func_150297_b("Biomes", 7) ? level.func_74770_j("Biomes") : null;
        if (biomes != null && biomes.length != 256) biomes = null;

        // With no sections top is -1, so startY is -1 and no column yields ground. Example: with
        // top 4, startY is min(yMax, 79).
        int startY = Math.min(yMax, top * 16 + 15);

        // Altura a partir da qual cada coluna conta como sem coluna (MAX_VALUE = nunca).
        int[] airFrom = new int[256];
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int col = z * 16 + x;
            if (excl.isEmpty()) { airFrom[col] = Integer.MAX_VALUE; continue; }
            airFrom[col] = Exclusions.semColunaY(excl, chunkX * 16 + x, chunkZ * 16 + z);
        }

        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                scanColumn(secs, x, z, startY, airFrom[z * 16 + x]);
            }
        }

        // Colapsa as colunas do chunk na grade do tile.
        int per = 16 / step;                       // celulas/lado dentro do chunk
        int baseX = localX * per, baseZ = localZ * per;
        for (int sz = 0; sz < per; sz++) for (int sx = 0; sx < per; sx++) {
            // Recorte: so converte a celula se o seu centro cair dentro da area e fora das exclusoes.
            if (hasArea || !excl.isEmpty()) {
                // These are the world coordinates of the cell center. Example: with chunkX 2, sx 1
                // and step 4, the result is 32+4+2=38.
                int wSX = chunkX * 16 + sx * step + step / 2;
                int wSZ = chunkZ * 16 + sz * step + step / 2;
                if ((hasArea && (wSX < areaMinX || wSX > areaMaxX
                        || wSZ < areaMinZ || wSZ > areaMaxZ)) || Exclusions.excluded(excl, wSX, wSZ))
                    continue;
            }

            // Bloco por MODA sobre as amostras com chao.
            int bestColSlot = -1;
            int bestN = 0;
            for (int dz = 0; dz < step; dz++) for (int dx = 0; dx < step; dx++) {
                int colSlot = (sz * step + dz) * 16 + sx * step + dx;
                if (colH[colSlot] == Integer.MIN_VALUE) continue;
                int n = 0;
                for (int ez = 0; ez < step; ez++) for (int ex = 0; ex < step; ex++) {
                    int o = (sz * step + ez) * 16 + sx * step + ex;
                    if (colH[o] != Integer.MIN_VALUE && colK[o] == colK[colSlot]) n++;
                }
                if (n > bestN) { bestN = n; bestColSlot = colSlot; }
            }
            if (bestColSlot < 0) continue; // celula so de ar

            int mode = colK[bestColSlot];

            // Altura e profundidade: media das amostras com o bloco escolhido.
            int h = 0;
            int dsum = 0;
            for (int dz = 0; dz < step; dz++) for (int dx = 0; dx < step; dx++) {
                int colSlot = (sz * step + dz) * 16 + sx * step + dx;
                if (colH[colSlot] != Integer.MIN_VALUE && colK[colSlot] == mode) {
                    h += colH[colSlot];
                    dsum += colD[colSlot];
                }
            }

            int idx = tile.index(baseX + sx, baseZ + sz);
            // bestN is at least 1 here, because bestColSlot >= 0 implies it. The height is the
            // rounded mean over the samples sharing the mode key.
            tile.height[idx] = (short) Math.round((float) h / bestN);
            tile.block[idx] = (short) (mode >>> 4);
            tile.meta[idx] = (byte) (mode & 0xF);
            tile.color[idx] = (byte) colC[bestColSlot];
            tile.depth[idx] = (byte) Math.min(63, dsum / bestN);
            tile.light[idx] = (byte) colL[bestColSlot];
            // Without a floor block, floorBlock and floorMeta are left as TileData already holds
            // them.
            if (colF[bestColSlot] >= 0) {
                tile.floorBlock[idx] = (short) (colF[bestColSlot] >>> 4);
                tile.floorMeta[idx] = (byte) (colF[bestColSlot] & 0xF);
            }

            tile.setLayers(idx, colLayers[bestColSlot]);

            // Bioma no centro da celula.
            int c = Math.min(15, sz * step + step / 2) * 16 + Math.min(15, sx * step + step / 2);
            tile.biome[idx] = biomes == null ? (byte) -1 : biomes[c];
        }
    }

    /**
     * Desce a coluna a partir de startY e acha o chao (solido com espessura suficiente ou fundo
     * de agua), guardando as camadas flutuantes encontradas acima dele.
     */
    private void scanColumn(Section[] secs, int x, int z, int startY, int semColunaY) {
        int col = z * 16 + x;
        // The col* arrays are reused for every chunk, so each column has to be reset here.
        // MIN_VALUE in colH means no ground, -1 in colF means no floor block, and 240 means sky 15
        // with block light 0.
        colH[col] = Integer.MIN_VALUE;
        colD[col] = 0;
        colF[col] = -1;
        colL[col] = 240;
        colLayers[col] = null;
        int waterIdx = MapColor.field_151662_n.field_76290_q;
        int nLayers = 0;
        int waterTop = -1, waterKey = 0;
        boolean inRun = false;
        int runTop = 0, runKey = 0, runC = 0;
        boolean runLeaves = false;
        int runLight = 0;

        for (int y = startY; y >= yMin; y--) {
            Section sec = secs[y >> 4];
            int i = ((y & 15) << 8) | (z << 4) | x;
            int id = sec == null ? 0 : sec.id(i);
            int c = -1;
            int meta = 0;
            if (id != 0) {
                meta = sec.meta(i);
                c = colorIndex(id, meta);
            }
            // Water is recognized by its map color index, not by block id, so any block mapped to
            // the water color is treated as water.
            boolean water = c == waterIdx;

            if (c >= 0 && !water) {
                // Everything at or above semColunaY counts as leaves, so it can only become a
                // layer and never the ground inside the loop.
                boolean leaves = y >= semColunaY || isLeaves(id, meta);
                // The first visible block under water ends the column. Example: water at 62..58
                // with a floor at 57 gives height 63, depth 5, and a floor key for the block at
                // 57. The light is read just above the surface.
                if (waterTop >= 0) {
                    // Fundo sob agua: a coluna e a agua, com a profundidade e o bloco do fundo.
                    colH[col] = waterTop + 1;
                    colK[col] = waterKey;
                    colC[col] = waterIdx;
                    colD[col] = waterTop - y;
                    colF[col] = (id << 4) | meta;
                    colL[col] = lightAt(secs, i, waterTop + 1, x, z);
                    break;
                }
                // Troca entre folha e solido fecha a sequencia atual como camada.
                if (inRun && leaves != runLeaves) {
                    nLayers = addLayer(nLayers, y + 1, runTop + 1, runKey, runLight);
                    inRun = false;
                }
                if (!inRun) { inRun = true; runTop = y; runKey = (id << 4) | meta; runC = c; runLeaves = leaves;
                              runLight = lightAt(secs, i, y + 1, x, z); }
                // Solido com espessura suficiente (ou sem camadas) vira o chao.
                if (!withLayers || (!runLeaves && runTop - y + 1 >= groundThickness)) {
                    setGround(col, runTop, runKey, runC, runLight);
                    break;
                }
            } else {
                if (inRun) {
                    nLayers = addLayer(nLayers, y + 1, runTop + 1, runKey, runLight);
                    inRun = false;
                }
                if (water && waterTop < 0) { waterTop = y; waterKey = (id << 4) | meta; }
                // Below the surface, at most 63 blocks of water are scanned, which matches the
                // depth cap of 63 used for the tile.
                if (waterTop >= 0 && waterTop - y >= 63) break;
            }
        }

        // Fallbacks when the scan reaches yMin without settling. An open run becomes ground even
        // if it is thin or leaves. Water with no floor gets depth 63. Otherwise the lowest layer
        // becomes ground.
        if (colH[col] == Integer.MIN_VALUE) {
            if (inRun) setGround(col, runTop, runKey, runC, runLight);
            else if (waterTop >= 0) { colH[col] = waterTop + 1; colK[col] = waterKey; colC[col] = waterIdx;
                                      colD[col] = 63; colL[col] = lightAt(secs, -1, waterTop + 1, x, z); }
            else if (nLayers > 0) { // so havia camadas: a mais de baixo vira chao
                // The lowest layer is the last stored one, and popping it removes it from the
                // layer list. Its top is exclusive, hence the minus 1 before setGround adds 1
                // back.
                long t = layerScratch[--nLayers];
                setGround(col, TileData.layerTop(t) - 1, (TileData.layerBlock(t) << 4) | TileData.layerMeta(t),
                        colorIndex(TileData.layerBlock(t), TileData.layerMeta(t)), TileData.layerLight(t));
            }
        }
        // Layers are stored only when the column has ground. A column with no ground keeps
        // colLayers null.
        if (nLayers > 0 && colH[col] != Integer.MIN_VALUE) {
            long[] l = new long[nLayers];
            System.arraycopy(layerScratch, 0, l, 0, nLayers);
            colLayers[col] = l;
        }
    }

    /** Junta uma layer as flutuantes da coluna. Cabem 3; passando disso, funde o par de
     *  vizinhas com o menor vao entre si. Devolve a nova quantidade. */
    private int addLayer(int nLayers, int bottom, int top, int key, int light) {
        // Layers sit in layerScratch from top to bottom, because the scan runs downward. With 3
        // already stored, the fourth forces a merge of the adjacent pair with the smallest gap
        // (upper bottom minus lower top), and the count stays 3. Example: [100,110), [80,90),
        // [60,70) plus fresh [55,58) give gaps 10, 10, 2, so the last two merge into [55,70).
        long fresh = TileData.packLayer(bottom, top, key >>> 4, key & 0xF, light);
        if (nLayers < TileData.MAX_LAYERS) { layerScratch[nLayers++] = fresh; return nLayers; }
        int best = 0, bestGap = Integer.MAX_VALUE;
        for (int i = 0; i < nLayers; i++) {
            long below = i + 1 < nLayers ? layerScratch[i + 1] : fresh;
            int gap = TileData.layerBottom(layerScratch[i]) - TileData.layerTop(below);
            if (gap < bestGap) { bestGap = gap; best = i; }
        }
        long upper = layerScratch[best];
        long lower = best + 1 < nLayers ? layerScratch[best + 1] : fresh;
        // The merged layer spans from the lower layer's bottom to the upper layer's top and keeps
        // the upper layer's block, meta and light.
        layerScratch[best] = TileData.packLayer(TileData.layerBottom(lower), TileData.layerTop(upper),
                TileData.layerBlock(upper), TileData.layerMeta(upper), TileData.layerLight(upper));
        // If the merge did not absorb fresh, the layers below the merged pair shift up one slot
        // and fresh takes the last slot, which keeps the top-to-bottom order.
        if (best + 1 < nLayers) {
            System.arraycopy(layerScratch, best + 2, layerScratch, best + 1, nLayers - best - 2);
            layerScratch[nLayers - 1] = fresh;
        }
        return nLayers;
    }

    /**
     * Explica, camada por camada, o que o gerador ve numa coluna do mundo carregado, e o
     * resultado (chao e camadas flutuantes) que ele produziria.
     */
    public static List<String> diagnose(World w, int dim, int x, int z) {
        // The directories and listener are null, which is fine because diagnose only uses the scan
        // and the exclusion list.
        TileGenerator gen = new TileGenerator(dim, null, null, false, 0, 0, 0, null);
        int lx = x & 15, lz = z & 15;
        Section[] secs = new Section[16];
        int top = -1;
        for (int sy = 0; sy < 16; sy++) {
            Section sec = new Section();
            // Only ids and meta are filled, so every light read falls back to 240.
            sec.blocks16 = new byte[8192];
            sec.data = new byte[2048];
            boolean any = false;
            for (int yy = 0; yy < 16; yy++) {
                int y = sy * 16 + yy;
                Block b = w.func_147439_a(x, y, z);
                int id = Block.func_149682_b(b);
                if (id == 0) continue;
                any = true;
                int i = (yy << 8) | (lz << 4) | lx;
                sec.blocks16[i << 1] = (byte) (id >> 8);
                sec.blocks16[(i << 1) + 1] = (byte) id;
                int m = w.func_72805_g(x, y, z) & 0xF;
                // The array starts at zero, so OR-ing places the nibble without disturbing its
                // neighbor.
                sec.data[i >> 1] |= (byte) ((i & 1) == 0 ? m : m << 4);
            }
            if (any) { secs[sy] = sec; top = sy; }
        }
        List<String> out = new ArrayList<String>();
        int scY = Exclusions.semColunaY(gen.excl, x, z);
        if (scY != Integer.MAX_VALUE) out.add("Area sem coluna: tudo acima de y=" + scY + " conta como folha.");
        int runStart = -1, runKey = -1, shown = 0;
        int startY = Math.min(gen.yMax, top * 16 + 15);
        // The loop goes one below yMin so that the last run is printed. At most 14 runs are
        // listed.
        for (int y = startY; y >= gen.yMin - 1 && shown < 14; y--) {
            int key = -1;
            if (y >= gen.yMin) {
                Section sec = secs[y >> 4];
                int i = ((y & 15) << 8) | (lz << 4) | lx;
                int id = sec == null ? 0 : sec.id(i);
                key = id == 0 ? 0 : (id << 4) | sec.meta(i);
            }
            if (key != runKey) {
                if (runKey > 0) {
                    int id = runKey >> 4, m = runKey & 15;
                    Block b = Block.func_149729_e(id);
                    String what = gen.colorIndex(id, m) < 0 ? "ignorado (transparente/invisivel)"
                            : (runStart < scY && !gen.isLeaves(id, m)) ? "solido"
                            : "sem coluna (camada)";
                    out.add("y" + (y + 1) + "-" + runStart + " " + Block.field_149771_c.func_148750_c(b)
                            + "@" + m + " -> " + what);
                    shown++;
                }
                runKey = key;
                runStart = y;
            }
        }
        if (top < 0) { out.add("Coluna vazia."); return out; }
        // Roda a mesma varredura do gerador nesta coluna.
        gen.scanColumn(secs, lx, lz, startY, scY);
        int col = lz * 16 + lx;
        if (gen.colH[col] == Integer.MIN_VALUE) { out.add("Resultado: sem chao."); }
        else {
            int k = gen.colK[col];
            out.add("Resultado: CHAO (coluna ate embaixo) com topo em y=" + (gen.colH[col] - 1)
                    + " (" + Block.field_149771_c.func_148750_c(Block.func_149729_e(k >> 4)) + "@" + (k & 15) + ")");
        }
        long[] layers = gen.colLayers[col];
        if (layers != null) for (long l : layers)
            out.add("Camada flutuante y" + TileData.layerBottom(l) + "-" + (TileData.layerTop(l) - 1)
                    + " (" + Block.field_149771_c.func_148750_c(Block.func_149729_e(TileData.layerBlock(l)))
                    + "@" + TileData.layerMeta(l) + ")");
        return out;
    }

    private void setGround(int col, int top, int key, int c, int light) {
        colH[col] = top + 1;
        colK[col] = key;
        colC[col] = c;
        colL[col] = light;
    }

    /**
     * Heights outside 0..255 and missing sections read as open sky, that is 240.
     */
    private static int lightAt(Section[] secs, int unused, int y, int x, int z) {
        if (y > 255 || y < 0) return 240;
        Section sec = secs[y >> 4];
        if (sec == null) return 240; // secao vazia: ceu aberto
        return sec.light(((y & 15) << 8) | (z << 4) | x);
    }

    /** Cache de "este id/meta conta como folha (sem coluna)?": 0 = nao medido, 1 = sim, 2 = nao. */
    private final byte[] leavesCache = new byte[65536];
    private boolean isLeaves(int id, int meta) {
        // Ids of 4096 or more would overflow the cache key, so they are never treated as leaves.
        if (id >= 4096) return false;
        int key = (id << 4) | (meta & 15);
        byte v = leavesCache[key];
        if (v == 0) {
            boolean l = false;
            try {
                Block b = Block.func_149729_e(id);
                l = b != null && (b.func_149688_o() == Material.field_151584_j
                        || HorizonConfig.semColuna(Block.field_149771_c.func_148750_c(b), b.func_149739_a(), meta));
            } catch (Throwable ignored) { }
            // A block whose lookup threw is cached as not leaves, so it is never retried.
            v = (byte) (l ? 1 : 2);
            leavesCache[key] = v;
        }
        return v == 1;
    }

    private int colorIndex(int id, int meta) {
        // The cache stores c+1, and SKIP stands for -1. The 0x3F mask keeps c at 63 or below, so
        // c+1 never reaches 100 and fits in a byte. Ids of 4096 or more would overflow the 16-bit
        // key, so they are never cached.
        int key = (id << 4) | meta;
        if (id < 4096) {
            int cached = colorCache[key];
            if (cached != 0) return cached == SKIP ? -1 : cached - 1;
        }
        int c = lookupColor(id, meta);
        if (id < 4096) colorCache[key] = (byte) (c < 0 ? SKIP : c + 1);
        return c;
    }

    /** Indice de cor do MapColor do bloco, ou -1 se ele nao aparece no mapa. */
    private static int lookupColor(int id, int meta) {
        Block block = Block.func_149729_e(id);
        if (block == null) return -1;
        // Blocos marcados como invisiveis no config.
        try {
            if (HorizonConfig.invisivel(Block.field_149771_c.func_148750_c(block), block.func_149739_a(), meta)) return -1;
        } catch (Throwable ignored) { }
        // Alguns materiais (inclusive o ar) ficam fora do mapa.
        try {
            Material m = block.func_149688_o();
            if (m == Material.field_151585_k
                    || m == Material.field_151582_l
                    || m == Material.field_151579_a) return -1;
        } catch (Throwable ignored) { }
        MapColor color;
        try {
            // Cor por meta; se falhar, a cor do material.
            color = block.func_149728_f(meta);
        } catch (Throwable t) {
            try {
                color = block.func_149688_o().func_151565_r();
            } catch (Throwable t2) {
                return -1;
            }
        }
        // Only the low 6 bits are used as the index. Index 0 or a null color means the block is
        // not drawn.
        int c = color == null ? 0 : (color.field_76290_q & 0x3F);
        return c == 0 ? -1 : c;
    }
}
