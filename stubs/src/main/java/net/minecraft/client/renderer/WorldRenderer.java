// Substituto do WorldRenderer do jogo: a posicao de um pedaco de chunk e se falta monta-lo.
package net.minecraft.client.renderer;

public class WorldRenderer {

    public int field_78923_c, field_78921_e;
    /** Falta montar a malha deste pedaco (todo renderer novo comeca pendente). */
    public boolean field_78939_q = true;

    public WorldRenderer(int x, int z) {
        this.field_78923_c = x;
        this.field_78921_e = z;
    }
}
