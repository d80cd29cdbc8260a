// Substituto de GLAllocation do jogo: listas de desenho do OpenGL.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class GLAllocation {

    public static int func_74526_a(int n) {
        return GL11.glGenLists(n);
    }

    public static void func_74523_b(int list) {
        GL11.glDeleteLists(list, 1);
    }
}
