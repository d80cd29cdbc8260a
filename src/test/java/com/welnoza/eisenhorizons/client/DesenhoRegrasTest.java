package com.welnoza.eisenhorizons.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;
import com.welnoza.eisenhorizons.network.MessageIndex;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.block.material.MapColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.optifine.shaders.Shaders;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/** As regras do desenho: cores dos blocos, nevoa, divisao dos nos e os modos de shader. */
class DesenhoRegrasTest {

    @TempDir
    static File pasta;
    private static boolean tela;

    @BeforeAll
    static void abrir() {
        new Minecraft(pasta, 64, 64);
        try {
            Display.setDisplayMode(new DisplayMode(64, 64));
            Display.create();
            tela = true;
        } catch (Throwable t) {
            tela = false;
        }
    }

    @AfterAll
    static void fechar() {
        if (tela) Display.destroy();
    }

    private static void semTela() {
        assumeTrue(tela, "Sem tela X ou sem as bibliotecas nativas do LWJGL 2 (so x86): teste de desenho pulado.");
    }

    private static void textura(String nome, int... argb) throws Exception {
        BufferedImage img = new BufferedImage(1, argb.length, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < argb.length; i++) img.setRGB(0, i, argb[i]);
        File f = new File(pasta, "assets/minecraft/textures/blocks/" + nome + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    @Test
    void cores_mediaDaTexturaTintaEReleitura() throws Exception {
        // 1 pixel de largura: so o primeiro (o quadro de cima) entra na media.
        textura("stone", 0xFFFF0000, 0x55000000, 0xFF00FF00);
        BlockColors.reset();
        assertEquals(0xFF0000, BlockColors.get(1, 0, 11)[0]);
        textura("cobblestone", 0x08FFFFFF);
        assertArrayEquals(new int[]{0x707070, 0x707070, BlockColors.TINT_NONE, BlockColors.TINT_NONE}, BlockColors.get(4, 0, 11));
        int[] grama = BlockColors.get(2, 0, MapColor.field_151661_c.field_76290_q);
        assertEquals(BlockColors.TINT_GRASS, grama[2]);
        assertEquals(BlockColors.TINT_NONE, grama[3]);
        assertEquals(BlockColors.TINT_FOLIAGE, BlockColors.get(18, 0, 7)[2]);
        assertEquals(BlockColors.multiply(0x007C00, 0x619961), BlockColors.get(18, 1, 7)[0]);
        assertEquals(BlockColors.TINT_WATER, BlockColors.get(9, 0, 12)[2]);
        textura("stone", 0xFF0000FF);
        new ClientEvents().onTextureStitch(new TextureStitchEvent.Post(new TextureMap(1)));
        assertEquals(0xFF0000, BlockColors.get(1, 0, 11)[0]);
        new ClientEvents().onTextureStitch(new TextureStitchEvent.Post(new TextureMap(0)));
        assertEquals(0x0000FF, BlockColors.get(1, 0, 11)[0]);
    }

    @Test
    void nevoa_inicioSempreAntesDoFim() {
        HorizonConfig.nevoaInicio = 5000;
        HorizonConfig.nevoaFim = 3000;
        assertEquals(2999f, FarTerrainRenderer.fogStart());
        HorizonConfig.nevoaFim = 4;
        assertEquals(16f, FarTerrainRenderer.fogEnd());
        assertEquals(15f, FarTerrainRenderer.fogStart());
        HorizonConfig.nevoaInicio = 1536;
        HorizonConfig.nevoaFim = 3072;
        assertEquals(1536f, FarTerrainRenderer.fogStart());
    }

    /** Desenha um quadro com o tile 0,0 de uma camera a 2000 blocos e conta os nos desenhados. */
    private static int nos(double z, float yaw, int distancia, float qualidade) {
        HorizonConfig.distanciaMaxima = distancia;
        HorizonConfig.qualidade = qualidade;
        EntityPlayerMP p = (EntityPlayerMP) Minecraft.func_71410_x().field_71451_h;
        p.func_70012_b(256, 100, z, yaw, 0);
        FarTerrainRenderer.lastDrawn = 0;
        FarTerrainRenderer.newFrame();
        FarTerrainRenderer.render(1f, "teste");
        return FarTerrainRenderer.lastDrawn;
    }

    @Test
    void nos_divididosPelaDistanciaCortadosForaDaVistaEGanchoDaNevoa() throws Exception {
        semTela();
        Minecraft mc = Minecraft.func_71410_x();
        mc.servidorIntegrado = new MinecraftServer("Regras");
        mc.field_71451_h = new EntityPlayerMP("P");
        mc.field_71441_e = new WorldClient(mc, 0);
        TileData t = new TileData(0, 0, 1);
        Arrays.fill(t.height, (short) 64);
        Arrays.fill(t.color, (byte) 1);
        Arrays.fill(t.block, (short) 2);
        byte[] b = t.encode();
        File cache = new File(pasta, "eisenhorizons/cache/sp_Regras/DIM0");
        cache.mkdirs();
        Files.write(new File(cache, "r.0.0.eht").toPath(), b);
        ClientTileStore.onIndex(new MessageIndex(0, new int[]{0}, new int[]{0}, new int[]{TileData.crc(b)}));
        for (int i = 0; i < 300 && ClientTileStore.isEmpty(); i++) {
            ClientTileStore.drainMain();
            Thread.sleep(10);
        }
        assertEquals(4, nos(-2000, 0, 3072, 2f));
        assertEquals(1, nos(-2000, 0, 3072, 0.25f));
        assertEquals(0, nos(-2000, 180, 3072, 2f));
        assertEquals(0, nos(-2000, 0, 1024, 2f));
        // Sem o gancho do ceu, o da nevoa desenha e empurra a nevoa do jogo.
        HorizonConfig.distanciaMaxima = 3072;
        ClientEvents.semCeu = true;
        FarTerrainRenderer.newFrame();
        new HorizonSkyRenderer(null).render(1f, mc.field_71441_e, mc);
        assertEquals(false, FarTerrainRenderer.drawnThisFrame());
        new ClientEvents().onRenderFog(new EntityViewRenderEvent.RenderFogEvent(mc.field_71451_h, Blocks.field_150350_a, 1, 0));
        assertEquals("nevoa", FarTerrainRenderer.lastHook);
        assertEquals(3072f, GL11.glGetFloat(GL11.GL_FOG_END));
        ClientEvents.semCeu = false;
        HorizonConfig.qualidade = 2f;
        ClientTileStore.clear();
        mc.servidorIntegrado.func_71263_m();
    }

    @Test
    void modoShader_escolhas() {
        semTela();
        String[][] casos = {
            {"off", "Pack_EisenHorizons", "0"}, {"forcar", "", "1"}, {"auto", "", "0"}, {"auto", "Outro", "1"},
            {"auto", "Pack_EISENHORIZONS_v2", "2"}, {"integrado", "Outro", "2"}};
        for (String[] c : casos) {
            HorizonConfig.modoShader = c[0];
            Shaders.shaderPackLoaded = !c[1].isEmpty();
            Shaders.pack = c[1];
            assertEquals(Integer.parseInt(c[2]), ShaderCompat.mode(), c[0] + " com pack '" + c[1] + "'");
        }
        HorizonConfig.modoShader = "auto";
        Shaders.shaderPackLoaded = false;
    }
}
