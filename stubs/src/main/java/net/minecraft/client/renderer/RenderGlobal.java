// Substituto de RenderGlobal do jogo. O ceu e so a cor do ceu (pelo brilho do sol) limpando a
// tela; os renderers cobrem os chunks dentro da distancia de renderizacao. Um renderer que entra
// na distancia (ou num mundo novo) fica pendente ate ser montado, uns poucos por quadro, os mais
// perto primeiro (o exemplo nao desenha chunks reais, entao ali fica a cor do ceu).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.EntityLivingBase;

import org.lwjgl.opengl.GL11;

public class RenderGlobal {

    private final Minecraft mc;
    private WorldRenderer[] field_72765_l = new WorldRenderer[0];
    private WorldClient mundo;
    /** Renderers montados desde que o exemplo leu (as "chunk updates" do texto de depuracao). */
    public int montados;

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
        if (v == null || mc.field_71441_e != mundo) field_72765_l = new WorldRenderer[0];
        mundo = mc.field_71441_e;
        if (v == null) return;
        Map<Long, WorldRenderer> antes = new HashMap<Long, WorldRenderer>();
        for (WorldRenderer w : field_72765_l) antes.put(chave(w.field_78923_c, w.field_78921_e), w);
        int r = mc.field_71474_y.field_151451_c, n = 2 * r + 1;
        int cx = (int) Math.floor(v.field_70165_t) >> 4, cz = (int) Math.floor(v.field_70161_v) >> 4;
        WorldRenderer[] out = new WorldRenderer[n * n];
        for (int i = 0; i < n * n; i++) {
            int x = (cx - r + i % n) * 16, z = (cz - r + i / n) * 16;
            WorldRenderer w = antes.get(chave(x, z));
            out[i] = w != null ? w : new WorldRenderer(x, z);
        }
        field_72765_l = out;
    }

    private static long chave(int x, int z) {
        return (long) x << 32 | (z & 0xffffffffL);
    }

    /** Monta ate 4 renderers pendentes, os mais perto da camera (chamado a cada quadro). */
    public void montar() {
        EntityLivingBase v = mc.field_71451_h;
        for (int k = 0; k < 4 && v != null; k++) {
            WorldRenderer perto = null;
            double melhor = 0;
            for (WorldRenderer w : field_72765_l) {
                double dx = w.field_78923_c + 8 - v.field_70165_t, dz = w.field_78921_e + 8 - v.field_70161_v;
                if (w.field_78939_q && (perto == null || dx * dx + dz * dz < melhor)) {
                    perto = w;
                    melhor = dx * dx + dz * dz;
                }
            }
            if (perto == null) return;
            perto.field_78939_q = false;
            montados++;
        }
    }
}
