// Substituto de WorldProvider do jogo: o id da dimensao e o gancho do desenho do ceu.
package net.minecraft.world;

import net.minecraftforge.client.IRenderHandler;

public class WorldProvider {

    public final int field_76574_g;
    private IRenderHandler skyRenderer;

    public WorldProvider(int dimension) {
        this.field_76574_g = dimension;
    }

    public IRenderHandler getSkyRenderer() {
        return skyRenderer;
    }

    public void setSkyRenderer(IRenderHandler renderer) {
        this.skyRenderer = renderer;
    }
}
