// Substituto de EntityRenderer do jogo: so o lightmap, uma textura branca na unidade 1 com a
// matriz de textura que leva as coordenadas de luz (0..240) para dentro dela.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class EntityRenderer {

    private int lightmap;

    public void func_78463_b(double partialTicks) {
        if (lightmap == 0) {
            lightmap = GL11.glGenTextures();
            ByteBuffer white = BufferUtils.createByteBuffer(16 * 16 * 4);
            while (white.hasRemaining()) white.put((byte) 0xFF);
            white.flip();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, lightmap);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 16, 16, 0, GL11.GL_RGBA,
                    GL11.GL_UNSIGNED_BYTE, white);
        }
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glMatrixMode(GL11.GL_TEXTURE);
        GL11.glLoadIdentity();
        float f = 1f / 256f;
        GL11.glScalef(f, f, f);
        GL11.glTranslatef(8f, 8f, 8f);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, lightmap);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }

    public void func_78483_a(double partialTicks) {
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }
}
