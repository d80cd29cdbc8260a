// Substituto de WorldServer do jogo: o mundo do servidor, gravado como arquivos de regiao
// (Anvil) na pasta region/ do save (DIM<d>/region/ fora da dimensao 0).
package net.minecraft.world;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.util.IProgressUpdate;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.AnvilChunkLoader;
import net.minecraft.world.gen.ChunkProviderGenerate;

public class WorldServer extends World {

    private final File saveDir;
    private final ChunkProviderGenerate chunks;

    public WorldServer(File saveDir, int dimension, ChunkProviderGenerate chunks) {
        super(new WorldProvider(dimension));
        this.saveDir = saveDir;
        this.chunks = chunks;
    }

    @Override
    public IChunkProvider func_72863_F() {
        return chunks;
    }

    public File getChunkSaveLocation() {
        int dim = field_73011_w.field_76574_g;
        return dim == 0 ? saveDir : new File(saveDir, "DIM" + dim);
    }

    /**
     * Grava os chunks do mundo. Os chunks so mudam quando sao gerados, entao uma regiao que ja
     * esta no disco nao e reescrita (e a data do arquivo fica a da geracao).
     */
    public void func_73044_a(boolean all, IProgressUpdate progress) throws MinecraftException {
        Map<Long, List<Chunk>> regions = new TreeMap<Long, List<Chunk>>();
        for (Chunk c : chunks.todos()) {
            long k = ((long) (c.field_76635_g >> 5) << 32) | ((c.field_76647_h >> 5) & 0xFFFFFFFFL);
            List<Chunk> l = regions.get(k);
            if (l == null) regions.put(k, l = new ArrayList<Chunk>());
            l.add(c);
        }
        File dir = new File(getChunkSaveLocation(), "region");
        for (Map.Entry<Long, List<Chunk>> e : regions.entrySet()) {
            File f = new File(dir, "r." + (int) (e.getKey() >> 32) + "." + e.getKey().intValue() + ".mca");
            if (f.isFile()) continue;
            try {
                AnvilChunkLoader.gravar(f, e.getValue());
            } catch (IOException ex) {
                throw new MinecraftException("Falha ao gravar " + f + ": " + ex.getMessage());
            }
        }
    }
}
