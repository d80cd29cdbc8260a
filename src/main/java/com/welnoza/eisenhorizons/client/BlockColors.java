package com.welnoza.eisenhorizons.client;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.block.BlockGrass;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.ColorizerFoliage;
import net.minecraft.world.biome.BiomeGenBase;

/**
 * Mapeia um estado de bloco para a cor REAL que ele tem no jogo.
 *
 * Cada textura e lida uma unica vez do pack de recursos ativo e reduzida a
 * uma cor media em memoria. Grama, folhas e agua sao guardadas SEM tinta e
 * pintadas por bioma em tempo de renderizacao, entao a mesma tabela serve
 * para todos os biomas.
 *
 * Lado cliente.
 */
final class BlockColors {

    /** Como um bloco recebe tinta de bioma. */
    static final int TINT_NONE = 0;
    /**
     * These codes fill slots 2 and 3 of the array returned by get().
     */
    static final int TINT_GRASS = 1;
    static final int TINT_FOLIAGE = 2;
    static final int TINT_WATER = 3;

    /**
     * The key is (id << 4) | meta, and the value is {top, side, tintTop, tintSide}.
     */
    private static final Map<Integer, int[]> BLOCKS = new HashMap<Integer, int[]>();
    /**
     * Keyed by icon name. A -1 result is cached too, so a missing texture is not read again.
     */
    private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

    private BlockColors() {}

    /** Chamado no recarregamento de texturas: todas as texturas sao relidas. */
    static void reset() {
        // Both maps are cleared together, because BLOCKS entries were built from ICONS averages.
        BLOCKS.clear();
        ICONS.clear();
    }

    /**
     * @return {top, side, tintTop, tintSide} montado a partir do metadado.
     *         top e side sao RGB 0xRRGGBB; tint* e um TINT_*.
     */
    static int[] get(int id, int meta, int mapColorIndex) {
        // Meta is masked to 4 bits so each id owns 16 slots. For example, id 2 and meta 5 give
        // 0x25 = 37. mapColorIndex is not in the key, so the first call decides the fallback.
        int idx = (id << 4) | (meta & 0xF);
        int[] c = BLOCKS.get(idx);
        if (c == null) {
            c = compute(id, meta & 0xF, mapColorIndex);
            BLOCKS.put(idx, c);
        }
        return c;
    }

    /** Aplica a tinta de bioma a uma cor ja em RGB. */
    static int tint(int rgb, int tintType, BiomeGenBase biome, int x, int y, int z) {
        // Any failure while tinting leaves the colour untinted.
        try {
            switch (tintType) {
                case TINT_GRASS:   return multiply(rgb, biome.func_150558_b(x, y, z));
                case TINT_FOLIAGE: return multiply(rgb, biome.func_150571_c(x, y, z));
                case TINT_WATER:   return multiply(rgb, biome.field_76759_H);
                default:           return rgb;
            }
        } catch (Throwable t) {
            return rgb;
        }
    }

    private static int[] compute(int id, int meta, int mapColorIndex) {
        // The index is masked to 0..63. A null entry falls back to grey 0x808080.
        MapColor mc = MapColor.field_76281_a[mapColorIndex & 0x3F];
        int fallback = mc == null ? 0x808080 : mc.field_76291_p;

        Block b = Block.func_149729_e(id);
        if (b == null || b == Blocks.field_150350_a) {
            return new int[] { fallback, fallback, TINT_NONE, TINT_NONE };
        }

        int top = iconColor(b, 1, meta);
        int side = iconColor(b, 2, meta);
        // If top has no texture it falls back to the map colour, and if side has none it falls
        // back to top.
        if (top < 0) top = fallback;
        if (side < 0) side = top;

        int tintTop = TINT_NONE;
        // 0xFFFFFF means no fixed colour. Multiplying by it would return the input unchanged.
        int fixed = 0x00FFFFFF;
        try {
            if (b instanceof BlockGrass) {
                tintTop = TINT_GRASS;
            } else if (b instanceof BlockLeaves) {
                // Only variants 1 and 2 of this block get a fixed colour with no biome tint. Every
                // other leaf is tinted per biome.
                if (b == Blocks.field_150362_t && (meta & 3) == 1) {
                    fixed = ColorizerFoliage.func_77466_a();   // pinheiro (fixo)
                } else if (b == Blocks.field_150362_t && (meta & 3) == 2) {
                    fixed = ColorizerFoliage.func_77469_b();   // bétula (fixo)
                } else {
                    tintTop = TINT_FOLIAGE;
                }
            } else if (b.func_149688_o() == Material.field_151586_h) {
                tintTop = TINT_WATER;
            } else {
                // Cor de render fixa do proprio bloco
                fixed = b.func_149741_i(meta) & 0x00FFFFFF;
            }
        } catch (Throwable t) {
            // mantem o que ja foi decidido
        }

        if (fixed != 0x00FFFFFF) {
            top = multiply(top, fixed);
            side = multiply(side, fixed);
        }

        // A lateral da grama fica sem tinta de bioma.
        int tintSide = (b instanceof BlockGrass) ? TINT_NONE : tintTop;
        return new int[] { top, side, tintTop, tintSide };
    }

    /**
     * Cor media da textura de BLOCO de uma face.
     *
     * @return RGB 0xRRGGBB, ou -1 quando nada foi encontrado
     */
    private static int iconColor(Block b, int side, int meta) {
        IIcon icon;
        try {
            icon = b.func_149691_a(side, meta);
        } catch (Throwable t) {
            return -1;
        }
        if (icon == null || icon.func_94215_i() == null) return -1;

        String name = icon.func_94215_i();
        Integer cached = ICONS.get(name);
        // Failed reads are stored as -1 like any other result.
        if (cached == null) {
            cached = readAverage(name);
            ICONS.put(name, cached);
        }
        return cached;
    }

    private static int readAverage(String iconName) {
        // Stitching prefixa "textures/blocks"; o caminho cru vem sem isso.
        String domain = "minecraft";
        String path = iconName;
        int colon = iconName.indexOf(':');
        // A name without a colon uses the "minecraft" domain. For example, "foo:bar" becomes
        // foo:textures/blocks/bar.png.
        if (colon >= 0) {
            domain = iconName.substring(0, colon);
            path = iconName.substring(colon + 1);
        }
        ResourceLocation loc = new ResourceLocation(domain, "textures/blocks/" + path + ".png");

        InputStream in = null;
        try {
            in = Minecraft.func_71410_x().func_110442_L().func_110536_a(loc).func_110527_b();
            BufferedImage img = ImageIO.read(in);
            if (img == null) return -1;

            // So o primeiro frame de uma textura animada entra na media.
            int w = img.getWidth();
            // For example, a 16x64 strip is averaged over its top 16x16.
            int h = Math.min(img.getHeight(), w);

            long r = 0, g = 0, bl = 0, weight = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = img.getRGB(x, y);
                    int a = (argb >>> 24) & 0xFF;
                    // Pixels with alpha below 16 are skipped, and the rest are weighted by alpha.
                    // For example, red 255 at alpha 255 plus red 0 at alpha 85 averages to
                    // 65025/340 = 191.
                    if (a < 16) continue;
                    r += ((argb >> 16) & 0xFF) * a;
                    g += ((argb >> 8) & 0xFF) * a;
                    bl += (argb & 0xFF) * a;
                    weight += a;
                }
            }
            // A fully transparent image yields -1.
            if (weight == 0) return -1;
            return ((int) (r / weight) << 16) | ((int) (g / weight) << 8) | (int) (bl / weight);
        } catch (Exception e) {
            return -1;
        } finally {
            if (in != null) try { in.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Each channel is multiplied and divided by 255, so white is the identity. For example,
     * 0x808080 times 0x80FF00 gives 0x408000.
     */
    static int multiply(int a, int b) {
        int r = ((a >> 16) & 0xFF) * ((b >> 16) & 0xFF) / 255;
        int g = ((a >> 8) & 0xFF) * ((b >> 8) & 0xFF) / 255;
        int bl = (a & 0xFF) * (b & 0xFF) / 255;
        return (r << 16) | (g << 8) | bl;
    }

    static int scaleRgb(int rgb, float f) {
        // Each channel is capped at 255. For example, 200 * 1.5 gives 255.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }
}
