// Substituto das cores de mapa do jogo: indice e RGB de cada uma.
package net.minecraft.block.material;

public class MapColor {

    public static final MapColor[] field_76281_a = new MapColor[64];

    private static final int[] RGB = {
        0x000000, 0x7FB238, 0xF7E9A3, 0xA7A7A7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF,
        0xA4A8B8, 0xB76A2F, 0x707070, 0x4040FF, 0x685332, 0xFFFCF5, 0xD87F33, 0xB24CD8, 0x6699D8,
        0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33,
        0x667F33, 0x993333, 0x191919, 0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x15141F, 0x700200
    };

    static {
        for (int i = 0; i < RGB.length; i++) new MapColor(i, RGB[i]);
    }

    /**
     * Only these colors have named fields in this stub; the game also names the rest, such as ice,
     * iron and snow, which here are reachable only by index.
     */
    public static final MapColor field_151660_b = field_76281_a[0];  // ar
    public static final MapColor field_151661_c = field_76281_a[1];  // grama
    public static final MapColor field_151658_d = field_76281_a[2];  // areia
    public static final MapColor field_151659_e = field_76281_a[3];  // la
    public static final MapColor field_151656_f = field_76281_a[4];  // tnt (lava)
    public static final MapColor field_151669_i = field_76281_a[7];  // folhagem
    public static final MapColor field_151664_l = field_76281_a[10]; // terra
    public static final MapColor field_151665_m = field_76281_a[11]; // pedra
    public static final MapColor field_151662_n = field_76281_a[12]; // agua
    public static final MapColor field_151663_o = field_76281_a[13]; // madeira

    public final int field_76290_q;
    public final int field_76291_p;

    private MapColor(int index, int rgb) {
        this.field_76290_q = index;
        this.field_76291_p = rgb;
        field_76281_a[index] = this;
    }
}
