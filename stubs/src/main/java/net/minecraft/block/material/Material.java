// Substituto dos materiais do jogo: so a cor de mapa de cada um.
package net.minecraft.block.material;

public class Material {

    public static final Material field_151579_a = new Material(MapColor.field_151660_b); // ar
    public static final Material field_151577_b = new Material(MapColor.field_151661_c); // grama
    public static final Material field_151578_c = new Material(MapColor.field_151664_l); // terra
    public static final Material field_151575_d = new Material(MapColor.field_151663_o); // madeira
    public static final Material field_151576_e = new Material(MapColor.field_151665_m); // rocha
    /**
     * Water and lava are plain Material in this stub; the game makes them MaterialLiquid, which
     * also reports them as liquid and not solid.
     */
    public static final Material field_151586_h = new Material(MapColor.field_151662_n); // agua
    public static final Material field_151587_i = new Material(MapColor.field_151656_f); // lava
    public static final Material field_151584_j = new Material(MapColor.field_151669_i); // folhas
    public static final Material field_151585_k = new Material(MapColor.field_151669_i); // plantas
    public static final Material field_151582_l = new Material(MapColor.field_151669_i); // cipo
    public static final Material field_151580_n = new Material(MapColor.field_151659_e); // la
    public static final Material field_151595_p = new Material(MapColor.field_151658_d); // areia

    private final MapColor color;

    public Material(MapColor color) {
        this.color = color;
    }

    public MapColor func_151565_r() {
        return color;
    }
}
