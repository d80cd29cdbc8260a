// Substituto do bloco de folhas (carvalho, pinheiro, betula, selva pelo meta & 3).
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.IIcon;

public class BlockLeaves extends Block {

    private static final String[] TIPOS = {"oak", "spruce", "birch", "jungle"};

    public BlockLeaves() {
        super(Material.field_151584_j);
    }

    @Override
    public IIcon func_149691_a(int side, int meta) {
        return icone("leaves_" + TIPOS[meta & 3]);
    }
}
