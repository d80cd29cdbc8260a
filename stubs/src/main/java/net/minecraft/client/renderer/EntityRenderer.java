// Substituto de EntityRenderer do jogo: so o lightmap, uma textura 16x16 na unidade 1 (x = luz de
// bloco, y = luz do ceu, esta vezes o brilho do sol) com a matriz de textura que leva as
// coordenadas de luz (0..240) para dentro dela.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class EntityRenderer {

    private final Minecraft mc;
    private int lightmap;
    private final ByteBuffer luz = BufferUtils.createByteBuffer(16 * 16 * 4);

    public EntityRenderer(Minecraft mc) {
        this.mc = mc;
    }

    /**
     * Rebuilds and uploads a linear brighter-of-block-and-sky table on every call; the game's
     * version only binds a lightmap filled elsewhere through curved brightness, gamma and torch
     * flicker.
     */
    public void func_78463_b(double partialTicks) {
        float sol = mc.field_71441_e == null ? 1f : mc.field_71441_e.func_72971_b((float) partialTicks);
        luz.clear();
        for (int ceu = 0; ceu < 16; ceu++) for (int bloco = 0; bloco < 16; bloco++) {
            byte v = (byte) (255 * Math.max(bloco / 15f, ceu / 15f * sol));
            luz.put(v).put(v).put(v).put((byte) 255);
        }
        luz.flip();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        if (lightmap == 0) lightmap = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, lightmap);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 16, 16, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, luz);
        GL11.glMatrixMode(GL11.GL_TEXTURE);
        GL11.glLoadIdentity();
        float f = 1f / 256f;
        GL11.glScalef(f, f, f);
        GL11.glTranslatef(8f, 8f, 8f);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }

    public void func_78483_a(double partialTicks) {
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }
}
