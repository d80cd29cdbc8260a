// Substituto do Tessellator do jogo: junta quads com cor, alfa e coordenada de luz (unidade 1)
// por vertice e desenha pelo OpenGL no draw.
package net.minecraft.client.renderer;

import java.util.Arrays;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class Tessellator {

    public static final Tessellator field_78398_a = new Tessellator();

    private double[] pos = new double[3 * 4096];
    private int[] cores = new int[4096], luzes = new int[4096];
    private int n;
    private int cor = -1, luz;
    private boolean temCor, temLuz;

    /**
     * Unlike the game, which throws if a draw is already started, this just clears.
     */
    public void func_78382_b() {
        n = 0;
        temCor = false;
        temLuz = false;
    }

    public void func_78378_d(int rgb) {
        func_78384_a(rgb, 255);
    }

    public void func_78384_a(int rgb, int alpha) {
        temCor = true;
        cor = (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }

    public void func_78380_c(int brightness) {
        temLuz = true;
        luz = brightness;
    }

    public void func_78377_a(double x, double y, double z) {
        if (n == cores.length) {
            pos = Arrays.copyOf(pos, pos.length * 2);
            cores = Arrays.copyOf(cores, cores.length * 2);
            luzes = Arrays.copyOf(luzes, luzes.length * 2);
        }
        pos[n * 3] = x;
        pos[n * 3 + 1] = y;
        pos[n * 3 + 2] = z;
        cores[n] = cor;
        luzes[n] = luz;
        n++;
    }

    public int func_78381_a() {
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < n; i++) {
            if (temCor) {
                int c = cores[i];
                GL11.glColor4ub((byte) (c >> 16), (byte) (c >> 8), (byte) c, (byte) (c >>> 24));
            }
            if (temLuz) GL13.glMultiTexCoord2f(GL13.GL_TEXTURE1, luzes[i] & 0xFFFF, luzes[i] >> 16);
            GL11.glVertex3d(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2]);
        }
        GL11.glEnd();
        // The game returns its raw buffer index times four; this returns the vertex count.
        int feitos = n;
        func_78382_b();
        return feitos;
    }
}
