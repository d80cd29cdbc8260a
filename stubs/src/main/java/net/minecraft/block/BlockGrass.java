// Substituto do bloco de grama: topo, lado e fundo com texturas proprias.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.IIcon;

public class BlockGrass extends Block {

    public BlockGrass() {
        super(Material.field_151577_b);
    }

    @Override
    public IIcon func_149691_a(int side, int meta) {
        return icone(side == 1 ? "grass_top" : side == 0 ? "dirt" : "grass_side");
    }
}
