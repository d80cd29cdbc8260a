// Substituto do WorldRenderer do jogo: a posicao de um pedaco de chunk e se falta monta-lo.
package net.minecraft.client.renderer;

public class WorldRenderer {

    public int field_78923_c, field_78922_d, field_78921_e;
    /** Falta montar a malha deste pedaco. */
    public boolean field_78939_q;

    public WorldRenderer(int x, int y, int z) {
        this.field_78923_c = x;
        this.field_78922_d = y;
        this.field_78921_e = z;
    }
}
