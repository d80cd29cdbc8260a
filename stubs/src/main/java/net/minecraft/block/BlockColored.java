// Substituto do bloco de la colorida: textura e cor de mapa pelo meta.
package net.minecraft.block;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.util.IIcon;

public class BlockColored extends Block {

    private static final String[] CORES = {"white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "silver", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    /** Cor de mapa de cada meta: branco = neve, laranja = adobe, depois 16..29. */
    private static final int[] MAPA = {8, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};

    public BlockColored() {
        super(Material.field_151580_n);
    }

    @Override
    public MapColor func_149728_f(int meta) {
        return MapColor.field_76281_a[MAPA[meta & 15]];
    }

    @Override
    public IIcon func_149691_a(int side, int meta) {
        return icone("wool_colored_" + CORES[meta & 15]);
    }
}
