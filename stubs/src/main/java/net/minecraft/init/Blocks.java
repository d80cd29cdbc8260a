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
    public static final Block field_150348_b = reg(1, "stone", new Block(Material.field_151576_e), "stone");
    public static final Block field_150349_c = reg(2, "grass", new BlockGrass(), null);
    public static final Block field_150346_d = reg(3, "dirt", new Block(Material.field_151578_c), "dirt");
    public static final Block field_150347_e = reg(4, "cobblestone", new Block(Material.field_151576_e), "cobblestone");
    public static final Block field_150357_h = reg(7, "bedrock", new Block(Material.field_151576_e), "bedrock");
    public static final Block field_150358_i = reg(8, "flowing_water", new Block(Material.field_151586_h), "water_flow");
    public static final Block field_150355_j = reg(9, "water", new Block(Material.field_151586_h), "water_still");
    public static final Block field_150356_k = reg(10, "flowing_lava", new Block(Material.field_151587_i), "lava_flow");
    public static final Block field_150353_l = reg(11, "lava", new Block(Material.field_151587_i), "lava_still");
    public static final Block field_150354_m = reg(12, "sand", new Block(Material.field_151595_p), "sand");
    public static final Block field_150351_n = reg(13, "gravel", new Block(Material.field_151595_p), "gravel");
    public static final Block field_150364_r = reg(17, "log", new BlockLog(), null);
    public static final Block field_150362_t = reg(18, "leaves", new BlockLeaves(), null);
    public static final Block field_150329_H = reg(31, "tallgrass", new Block(Material.field_151585_k), "tallgrass");
    public static final Block field_150325_L = reg(35, "wool", new BlockColored(), null);
    public static final Block field_150327_N = reg(37, "yellow_flower", new Block(Material.field_151585_k), "flower_dandelion");
    public static final Block field_150424_aL = reg(87, "netherrack", new Block(Material.field_151576_e), "netherrack");
    public static final Block field_150425_aM = reg(88, "soul_sand", new Block(Material.field_151595_p), "soul_sand");
    public static final Block field_150426_aN = reg(89, "glowstone", new Block(Material.field_151576_e), "glowstone");
    public static final Block field_150395_bd = reg(106, "vine", new Block(Material.field_151582_l), "vine");

    private static Block reg(int id, String name, Block block, String texture) {
        // O nome interno ("tile.x") segue o do jogo so no essencial: o nome do registro.
        block.func_149663_c(name).func_149658_d(texture);
        Block.field_149771_c.func_148756_a(id, "minecraft:" + name, block);
        return block;
    }
}
