// Substituto de World do jogo: blocos pelo provedor de chunks, hora do dia e spawn.
package net.minecraft.world;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.ChunkCoordinates;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public abstract class World {

    public final WorldProvider field_73011_w;
    /** Hora do mundo em ticks (6000 = meio-dia). */
    public long tempo = 6000;

    protected World(WorldProvider provider) {
        this.field_73011_w = provider;
    }

    public abstract IChunkProvider func_72863_F();

    public Block func_147439_a(int x, int y, int z) {
        Chunk c = func_72863_F().func_73154_d(x >> 4, z >> 4);
        Block b = Block.func_149729_e(c.id(x & 15, y, z & 15));
        return b == null ? Blocks.field_150350_a : b;
    }

    public int func_72805_g(int x, int y, int z) {
        return func_72863_F().func_73154_d(x >> 4, z >> 4).meta(x & 15, y, z & 15);
    }

    /** Brilho do sol de 0.2 (meia-noite) a 1.0 (meio-dia). */
    public float func_72971_b(float partialTicks) {
        double f = ((tempo % 24000) + partialTicks) / 24000.0 - 0.25;
        double b = Math.max(0, Math.min(1, Math.cos(f * 2 * Math.PI) * 2 + 0.5));
        return (float) (b * 0.8 + 0.2);
    }

    public ChunkCoordinates func_72861_E() {
        int y = 64;
        while (y < 255 && func_147439_a(0, y, 0) != Blocks.field_150350_a) y++;
        return new ChunkCoordinates(0, y, 0);
    }
}
