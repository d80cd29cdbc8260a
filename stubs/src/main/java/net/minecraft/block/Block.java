// Substituto da classe Block do jogo, com o registro dos blocos vanilla que um mundo usa.
package net.minecraft.block;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.util.IIcon;
import net.minecraft.util.RegistryNamespaced;

public class Block {

    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();

    static {
        // O registro se enche quando a lista vanilla carrega.
        try {
            Class.forName("net.minecraft.init.Blocks");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected final Material field_149764_J;
    private String unlocalized = "";
    protected String field_149768_d;

    public Block(Material material) {
        this.field_149764_J = material;
    }


    public static Block func_149729_e(int id) {
        return (Block) field_149771_c.func_148754_a(id);
    }

    public static int func_149682_b(Block block) {
        return field_149771_c.func_148757_b(block);
    }

    /** Bloco de um item; o ar quando o item nao e de bloco. */
    public static Block func_149634_a(Item item) {
        return item != null && item.field_150939_a != null ? item.field_150939_a : func_149729_e(0);
    }

    public Block func_149663_c(String name) {
        this.unlocalized = name;
        return this;
    }

    public Block func_149658_d(String texture) {
        this.field_149768_d = texture;
        return this;
    }

    public Material func_149688_o() {
        return field_149764_J;
    }

    public String func_149739_a() {
        return "tile." + unlocalized;
    }

    public MapColor func_149728_f(int meta) {
        return field_149764_J.func_151565_r();
    }

    /** Icone da face (0 baixo, 1 cima, 2..5 lados); null sem textura. */
    public IIcon func_149691_a(int side, int meta) {
        return icone(field_149768_d);
    }

    public int func_149741_i(int meta) {
        return 0xFFFFFF;
    }

    protected static IIcon icone(final String name) {
        return name == null ? null : new IIcon() {
            @Override
            public String func_94215_i() {
                return name;
            }
        };
    }
}
