// Substituto do mundo do cliente: os chunks dentro da distancia de renderizacao da camera
// contam como carregados, os outros como vazios (o exemplo nao desenha chunks reais).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class WorldClient extends World {

    private final Minecraft mc;
    private final IChunkProvider chunks = new IChunkProvider() {
        @Override
        public Chunk func_73154_d(int cx, int cz) {
            EntityLivingBase v = mc.field_71451_h;
            int r = mc.field_71474_y.field_151451_c;
            boolean perto = v != null && Math.abs(cx - ((int) Math.floor(v.field_70165_t) >> 4)) <= r
                    && Math.abs(cz - ((int) Math.floor(v.field_70161_v) >> 4)) <= r;
            return new Chunk(cx, cz, !perto);
        }
    };

    public WorldClient(Minecraft mc, int dimension) {
        super(new WorldProvider(dimension));
        this.mc = mc;
    }

    @Override
    public IChunkProvider func_72863_F() {
        return chunks;
    }
}
