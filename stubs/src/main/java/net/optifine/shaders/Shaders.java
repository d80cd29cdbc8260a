// Substituto do estado do complemento de shaders: o pack carregado, o nome dele e a textura de
// profundidade do framebuffer do pack. Com um pack ligado, o mundo e desenhado num framebuffer
// com duas cores e uma textura de profundidade (como um pack faz), e no fim a cor 0 vai a tela.
package net.optifine.shaders;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class Shaders {

    public static boolean shaderPackLoaded;
    public static IntBuffer dfbDepthTextures = BufferUtils.createIntBuffer(3);
    /** Nome do pack ligado (o exemplo escolhe). */
    public static String pack = "";
    /** Framebuffer e texturas do pack: cor 0, cor 1, profundidade. */
    public static int fbo, cor0, cor1, profundidade;
    /** Qual cor do pack vai para a tela (0 ou 1). */
    public static int mostrar;
    private static int largura, altura;

    public static String getShaderPackName() {
        return shaderPackLoaded ? pack : null;
    }

    /** Liga o framebuffer do pack antes do mundo. */
    public static void beginRender(int w, int h) {
        if (fbo == 0 || w != largura || h != altura) {
            largura = w;
            altura = h;
            if (fbo == 0) fbo = GL30.glGenFramebuffers();
            cor0 = textura(cor0, w, h, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
            cor1 = textura(cor1, w, h, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
            profundidade = textura(profundidade, w, h, GL14.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, cor0, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL11.GL_TEXTURE_2D, cor1, 0);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, profundidade, 0);
            dfbDepthTextures.put(0, profundidade);
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        IntBuffer dois = BufferUtils.createIntBuffer(2);
        dois.put(GL30.GL_COLOR_ATTACHMENT0).put(GL30.GL_COLOR_ATTACHMENT1).flip();
        GL20.glDrawBuffers(dois);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL20.glDrawBuffers(GL30.GL_COLOR_ATTACHMENT0);
    }

    /** Passa a cor escolhida do pack para a tela e volta ao framebuffer da janela. */
    public static void endRender() {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0 + mostrar);
        GL30.glBlitFramebuffer(0, 0, largura, altura, 0, 0, largura, altura,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL11.glReadBuffer(GL11.GL_BACK);
        GL11.glDrawBuffer(GL11.GL_BACK);
    }

    private static int textura(int t, int w, int h, int interno, int formato, int tipo) {
        if (t == 0) t = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, t);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, interno, w, h, 0, formato, tipo, (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return t;
    }
}
