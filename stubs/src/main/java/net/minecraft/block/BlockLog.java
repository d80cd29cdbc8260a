// Substituto do tronco: topo e lado com texturas proprias.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.IIcon;

public class BlockLog extends Block {

    public BlockLog() {
        super(Material.field_151575_d);
    }

    @Override
    public IIcon func_149691_a(int side, int meta) {
        return icone(side < 2 ? "log_oak_top" : "log_oak");
    }
}
