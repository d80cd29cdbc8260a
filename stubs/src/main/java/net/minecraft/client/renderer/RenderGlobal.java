// Substituto de RenderGlobal do jogo. O ceu e so a cor do ceu (pelo brilho do sol) limpando a
// tela; os renderers cobrem os chunks dentro da distancia de renderizacao, ja montados (o
// exemplo nao desenha chunks reais, entao ali fica a cor do ceu).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.opengl.GL11;

public class RenderGlobal {

    private final Minecraft mc;
    private WorldRenderer[] field_72765_l = new WorldRenderer[0];

    public RenderGlobal(Minecraft mc) {
        this.mc = mc;
    }

    /** Desenha o ceu. */
    public void func_72714_a(float partialTicks) {
        float[] c = corDoCeu(partialTicks);
        GL11.glClearColor(c[0], c[1], c[2], 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /** Cor do ceu (e da nevoa) pelo brilho do sol. */
    public float[] corDoCeu(float partialTicks) {
        float b = mc.field_71441_e == null ? 1f : mc.field_71441_e.func_72971_b(partialTicks);
        return new float[]{0.47f * b, 0.65f * b, 1.0f * b, 1f};
    }

    /** Refaz os renderers em volta da camera (chamado pelo exemplo a cada tick). */
    public void func_72712_a() {
        EntityLivingBase v = mc.field_71451_h;
        if (v == null) {
            field_72765_l = new WorldRenderer[0];
            return;
        }
        int r = mc.field_71474_y.field_151451_c, n = 2 * r + 1;
        int cx = (int) Math.floor(v.field_70165_t) >> 4, cz = (int) Math.floor(v.field_70161_v) >> 4;
        WorldRenderer[] out = new WorldRenderer[n * n];
        for (int i = 0; i < n * n; i++)
            out[i] = new WorldRenderer((cx - r + i % n) * 16, 0, (cz - r + i / n) * 16);
        field_72765_l = out;
    }
}
