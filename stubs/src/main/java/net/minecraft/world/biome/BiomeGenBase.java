// Substituto de BiomeGenBase do jogo: os biomas que o mundo do exemplo usa, cada um com cores
// fixas de grama, folhagem e agua.
package net.minecraft.world.biome;

public class BiomeGenBase {

    private static final BiomeGenBase[] TODOS = new BiomeGenBase[256];

    public static final BiomeGenBase field_76772_c = new BiomeGenBase(1, 0x91BD59, 0x77AB2F);  // planicie

    static {
        new BiomeGenBase(0, 0x8EB971, 0x71A74D);  // oceano
        new BiomeGenBase(8, 0xBFB755, 0xAEA42A);  // inferno
    }

    private final int grama, folhagem;
    public int field_76759_H = 0xFFFFFF;

    private BiomeGenBase(int id, int grama, int folhagem) {
        this.grama = grama;
        this.folhagem = folhagem;
        TODOS[id] = this;
    }

    public static BiomeGenBase[] func_150565_n() {
        return TODOS;
    }

    public int func_150558_b(int x, int y, int z) {
        return grama;
    }

    public int func_150571_c(int x, int y, int z) {
        return folhagem;
    }
}
