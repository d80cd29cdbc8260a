// Substituto de ColorizerFoliage do jogo: as cores fixas de pinheiro e betula.
package net.minecraft.world;

public class ColorizerFoliage {

    public static int func_77466_a() {
        return 0x619961;
    }

    public static int func_77469_b() {
        return 0x80A755;
    }
}
