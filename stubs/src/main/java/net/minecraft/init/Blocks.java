// Substituto da lista de blocos vanilla do jogo; registra cada um com id e nome.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockColored;
import net.minecraft.block.BlockGrass;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.BlockLog;
import net.minecraft.block.material.Material;

public class Blocks {

    public static final Block field_150350_a = reg(0, "air", new Block(Material.field_151579_a), null);
    public static final Block field_150362_t = reg(18, "leaves", new BlockLeaves(), null);

    static {
        reg(1, "stone", new Block(Material.field_151576_e), "stone");
        reg(2, "grass", new BlockGrass(), null);
        reg(3, "dirt", new Block(Material.field_151578_c), "dirt");
        reg(4, "cobblestone", new Block(Material.field_151576_e), "cobblestone");
        reg(7, "bedrock", new Block(Material.field_151576_e), "bedrock");
        reg(8, "flowing_water", new Block(Material.field_151586_h), "water_flow");
        reg(9, "water", new Block(Material.field_151586_h), "water_still");
        reg(10, "flowing_lava", new Block(Material.field_151587_i), "lava_flow");
        reg(11, "lava", new Block(Material.field_151587_i), "lava_still");
        reg(12, "sand", new Block(Material.field_151595_p), "sand");
        reg(13, "gravel", new Block(Material.field_151595_p), "gravel");
        reg(17, "log", new BlockLog(), null);
        reg(31, "tallgrass", new Block(Material.field_151585_k), "tallgrass");
        reg(35, "wool", new BlockColored(), null);
        reg(37, "yellow_flower", new Block(Material.field_151585_k), "flower_dandelion");
        reg(87, "netherrack", new Block(Material.field_151576_e), "netherrack");
        reg(88, "soul_sand", new Block(Material.field_151595_p), "soul_sand");
        // The game builds glowstone with glass material; here it uses rock, so its map color is
        // stone's.
        reg(89, "glowstone", new Block(Material.field_151576_e), "glowstone");
        reg(106, "vine", new Block(Material.field_151582_l), "vine");
    }

    private static Block reg(int id, String name, Block block, String texture) {
        // O nome interno ("tile.x") segue o do jogo so no essencial: o nome do registro.
        block.func_149663_c(name).func_149658_d(texture);
        // Runs as Blocks loads; in the game Block registers everything and Blocks only looks
        // entries up.
        Block.field_149771_c.func_148756_a(id, "minecraft:" + name, block);
        return block;
    }
}
