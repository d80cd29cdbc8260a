// Substituto de Entity do jogo: dimensao, posicao (atual e do tick anterior) e rotacao.
package net.minecraft.entity;

import java.util.UUID;

public class Entity {

    public int field_71093_bK;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70142_S, field_70137_T, field_70136_U;
    public float field_70177_z, field_70126_B, field_70125_A;
    private final UUID uuid = UUID.randomUUID();

    public UUID func_110124_au() {
        return uuid;
    }

    /** Coloca a entidade num ponto, sem interpolar a partir do anterior. */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70142_S = field_70165_t = x;
        field_70137_T = field_70163_u = y;
        field_70136_U = field_70161_v = z;
        field_70126_B = field_70177_z = yaw;
        field_70125_A = pitch;
    }
}
