/*
 * Starts the example game in a separate process with a screen, takes screenshots through the chat
 * and checks the pixels against the sky colour. pronto starts a 16-chunk world, generates the
 * tiles, waits until the client reports 4 in RAM and places the camera. tela waits for the meshes
 * and saves a PNG, and terreno counts the pixels that are not sky. The last test needs no screen:
 * it checks that client options reach the config file and survive a restart.
 */
package exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trabalhos 14 a 16: o terreno distante na tela, os modos de shader e as opcoes do /horizontec. */
class DesenhoTest {

    /**
     * RGB sky colour; every comparison masks off the alpha byte with 0xFFFFFF before testing
     * against it.
     */
    private static final int CEU = 0x78A6FF;

    @TempDir
    File pasta;

    /** Jogo com tela, tiles gerados e sincronizados, olhando para o terreno. */
    private Jogo pronto(String... extra) throws Exception {
        // A radius of 16 chunks makes the world larger than the default of 8 that the Jogo
        // constructor without a radius uses.
        Jogo j = new Jogo(pasta, true, 16, extra);
        // tela is false when the game's answer to an empty line starts with "Sem tela"; the
        // process is closed first so the skipped test leaves nothing running.
        if (!j.tela) {
            j.close();
            assumeTrue(false, "Sem tela X ou sem as bibliotecas nativas do LWJGL 2 (so x86): teste de desenho pulado.");
        }
        j.gerar();
        // info is repeated until the client holds 4 tiles, so the screenshots never catch a
        // half-loaded horizon.
        j.ate("/horizontec info", "na RAM: 4");
        j.cmd("/tp 0 100 0 45 15");
        return j;
    }

    private BufferedImage tela(Jogo j, String nome, String... cor) throws Exception {
        File f = new File(pasta, nome + ".png");
        // As malhas se refazem aos poucos (nosPorFrame) depois de uma mudanca.
        Thread.sleep(3000);
        // The optional cor[0] is passed on as the screenshot's target argument; the shader test
        // uses "1" to read the second gbuffer target.
        j.cmd("/screenshot " + f + (cor.length > 0 ? " " + cor[0] : ""));
        // The save message can come after the command's marker, so it is searched from the start
        // of this command's output.
        j.esperar("Tela salva em " + f);
        return ImageIO.read(f);
    }

    /** Pixels que nao sao o ceu. */
    private static int terreno(BufferedImage img) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++)
            if ((img.getRGB(x, y) & 0xFFFFFF) != CEU) n++;
        return n;
    }

    @Test
    void terrenoDistante_desenhadoAlemDosChunksReaisComOCeuEmVolta() throws Exception {
        try (Jogo j = pronto()) {
            BufferedImage img = tela(j, "blocos");
            assertEquals(CEU, img.getRGB(5, 5) & 0xFFFFFF);
            // The pixel at the bottom centre of the 320x240 screen is the one closest to the
            // player, and it must still be sky.
            assertEquals(CEU, img.getRGB(160, 235) & 0xFFFFFF, "perto do jogador ficam os chunks reais");
            int n = terreno(img);
            // The threshold is 320 * 240 / 20 = 3840 pixels, which is 5% of the screen.
            assertTrue(n > 320 * 240 / 20, "pixels de terreno: " + n);
            assertTrue(String.join("\n", j.cmd("/horizontec info")).contains("desenhado pelo gancho: ceu"));
            j.cmd("/horizontec estilo suave");
            BufferedImage suave = tela(j, "suave");
            assertTrue(terreno(suave) > 320 * 240 / 20);
            // The whole ARGB arrays are compared, so the smooth style only has to change one pixel
            // to pass.
            assertFalse(java.util.Arrays.equals(img.getRGB(0, 0, 320, 240, null, 0, 320), suave.getRGB(0, 0, 320, 240, null, 0, 320)));
            j.cmd("/horizontec off");
            // With the feature off, the frame must contain only sky, so the count is exactly 0.
            assertEquals(0, terreno(tela(j, "desligado")));
        }
    }

    @Test
    void shader_posShaderEGbufferDesenhamNoLugarCerto() throws Exception {
        try (Jogo j = pronto()) {
            j.cmd("/horizontec shader forcar");
            assertTrue(terreno(tela(j, "forcar")) > 320 * 240 / 20);
            assertTrue(String.join("\n", j.cmd("/horizontec info")).contains("gancho: pos-shader"));
            j.cmd("/horizontec shader auto");
            // Switching back to auto before loading the shaderpack lets the hook pick integrated
            // mode itself instead of staying forced.
            j.cmd("/shader Pack_EisenHorizons");
            BufferedImage gb = tela(j, "gbuffer");
            String info = String.join("\n", j.cmd("/horizontec info"));
            assertTrue(info.contains("gancho: integrado ao shader (Pack_EisenHorizons)"), info);
            // Alvo 0 do gbuffer: azul = 0.9 (opaco) ou 0.92 (agua) onde ha terreno; o resto e o ceu.
            int marcados = 0;
            for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) {
                int c = gb.getRGB(x, y) & 0xFFFFFF, b = c & 0xFF;
                if (c != CEU) {
                    // 0.9 and 0.92 scaled to a byte are about 230 and 235, and the window 228 to
                    // 236 allows for rounding.
                    assertTrue(b >= 228 && b <= 236, "azul " + b + " em " + x + "," + y);
                    marcados++;
                }
            }
            assertTrue(marcados > 320 * 240 / 20, "pixels do gbuffer: " + marcados);
            assertEquals(CEU, gb.getRGB(5, 5) & 0xFFFFFF);
            // Alvo 1: normal codificada e a luz do bloco (0 aqui) onde ha terreno, preto no resto.
            BufferedImage normal = tela(j, "gbuffer1", "1");
            int comNormal = 0;
            for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) {
                int c = normal.getRGB(x, y) & 0xFFFFFF;
                if (c != 0) {
                    // A blue byte of 0 in target 1 means a block light of 0 wherever a normal was
                    // written.
                    assertEquals(0, c & 0xFF, "luz de bloco em " + x + "," + y);
                    comNormal++;
                }
            }
            // Both targets must cover nearly the same pixels, with a tolerance of 320 * 240 / 100
            // = 768, which is 1% of the screen.
            assertEquals(marcados, comNormal, 320 * 240 / 100);
        }
    }

    @Test
    void opcoesDoCliente_salvasNoCfgEMantidasAoReiniciar() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            // Each option only has to avoid the usage message; the values it sets are read back
            // after the restart below.
            for (String c : new String[]{"off", "distancia 2048", "nevoa 100 2000", "perto 64", "atraso 0", "raiominimo 16",
                    "entrada 0", "qualidade 1.5", "estilo suave", "efeito oclusao off", "efeito ruido 0.2", "shader integrado"})
                assertFalse(String.join("\n", j.cmd("/horizontec " + c)).contains("Usage"), c);
            // Nevoa is rejected when its end, 400 here, is not greater than its start, 500.
            assertTrue(j.cmd("/horizontec nevoa 500 400").get(0).contains("O fim da nevoa precisa ser maior que o inicio."));
            // 255 is one below the accepted minimum distance of 256.
            assertTrue(j.cmd("/horizontec distancia 255").get(0).contains("at least 256"));
            // brilho is not a known effect name, so the command answers with its usage.
            assertTrue(j.cmd("/horizontec efeito brilho on").get(0).startsWith("Usage: /horizontec efeito"));
        }
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            // The same pasta is reused, so the new process loads the config written by the first
            // one; info is repeated until the dimension line appears.
            String info = String.join("\n", j.ate("/horizontec info", "DIM0"));
            for (String s : new String[]{"EisenHorizons desligado", "Nevoa 100 - 2000", "detalhe maximo ate +64", "atraso 0 ms",
                    "raio minimo 16", "entrada suave 0 ms", "Distancia 2048", "qualidade 1.5x", "estilo suave",
                    "ruido on (0.2)", "oclusao off", "Shader: modo integrado"})
                assertTrue(info.contains(s), s + " em\n" + info);
        }
        String cfg = new String(Files.readAllBytes(new File(pasta, "config/eisenhorizons.cfg").toPath()), "UTF-8");
        assertTrue(cfg.contains("B:ativado=false") && cfg.contains("I:nevoaFim=2000") && cfg.contains("S:modoShader=integrado"), cfg);
    }
}
