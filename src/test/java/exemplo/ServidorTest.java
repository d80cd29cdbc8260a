/*
 * Runs the server commands of the example in a separate process with no screen, typing them as
 * chat lines through Jogo and checking the printed text and the files. The checked files are the
 * tile files under saves/Mundo/eisenhorizons/DIM0, decoded with TileData, plus the config and
 * exclusion files. With the default radius of 8 chunks, generation yields 4 regions, r.0.0,
 * r.0.-1, r.-1.0 and r.-1.-1, which most tests start from. Some tests rebuild the world generator
 * with the seed "Mundo".hashCode() and size 8 to find heights and blocks before typing
 * coordinates.
 */
package exemplo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnoza.eisenhorizons.common.TileData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderGenerate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Os trabalhos do servidor (carga, gerar, area, status, recarregar, excluir, refazer, semcoluna,
 * coluna, blocos, listas, Tab e uso), digitados no exemplo como um jogador.
 */
class ServidorTest {

    @TempDir
    File pasta;

    /**
     * Folder where the server writes one .eht tile file per region of dimension 0.
     */
    private File tiles() {
        return new File(pasta, "saves/Mundo/eisenhorizons/DIM0");
    }

    private static String texto(List<String> out) {
        return String.join("\n", out);
    }

    /**
     * Reads the whole file and decodes it, so each call sees what is on disk right now.
     */
    private static TileData tile(File f) throws Exception {
        return TileData.decode(Files.readAllBytes(f.toPath()));
    }

    @Test
    void carga_criaConfigComCategoriasERecarregaTilesAoSubir() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
        }
        String cfg = new String(Files.readAllBytes(new File(pasta, "config/eisenhorizons.cfg").toPath()), "UTF-8");
        // Section headers, a comment line and default values written into the config by the first
        // run.
        for (String s : new String[]{"servidor {", "cliente {", "efeitos {", "I:kbPorTick=48", "# Liga/desliga o terreno distante.",
                "S:modoShader=auto", "D:qualidade=2.0", "B:camadas=true"})
            assertTrue(cfg.contains(s), s);
        // Same pasta without gerar: the 4 tiles must come from the files written before the
        // restart.
        try (Jogo j = new Jogo(pasta, false)) {
            assertTrue(texto(j.cmd("/horizonte status")).contains("DIM0: 4 tiles prontos."));
            assertTrue(texto(j.cmd("/horizontec info")).contains("DIM0"));
        }
    }

    @Test
    void gerar_fazUmTilePorRegiaoEPulaOsAtualizados() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            assertTrue(j.gerar().contains("4 regioes geradas, 0 ja atualizadas"));
            TileData t = tile(new File(tiles(), "r.0.0.eht"));
            // With radius 8 the world spans 8 chunks, or 128 blocks, so (20, 20) has a height
            // while (200, 200) lies past the world's edge inside the same region.
            assertTrue(t.height[t.indexForBlock(20, 20)] != TileData.NO_DATA);
            assertEquals(TileData.NO_DATA, t.height[t.indexForBlock(200, 200)]);

            // A second gerar with no changes rewrites nothing and counts all 4 regions as up to
            // date.
            assertTrue(j.gerar().contains("0 regioes geradas, 4 ja atualizadas"));
            j.cmd("/tp 100 80 100");
            // forcar makes one region be generated again even though it was just reported up to
            // date.
            j.cmd("/horizonte gerar 0 20 forcar");
            assertTrue(j.esperar("Terreno distante pronto").contains("1 regioes geradas, 0 ja atualizadas"));
        }
    }

    @Test
    void area_geraSoORecorteEApagaOsTilesDeFora() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            j.cmd("/horizonte area 10 10 40 40");
            // The rectangle 10..40 lies inside r.0.0 only, so that single tile remains and the
            // other three are deleted.
            assertTrue(j.esperar("Terreno distante pronto").contains("1 regioes geradas"));
            assertEquals("[r.0.0.eht]", java.util.Arrays.toString(tiles().list()));
            TileData t = tile(new File(tiles(), "r.0.0.eht"));
            assertTrue(t.height[t.indexForBlock(20, 20)] != TileData.NO_DATA);
            // x = 60 is outside the 10..40 rectangle, so that column stays NO_DATA even inside the
            // kept tile.
            assertEquals(TileData.NO_DATA, t.height[t.indexForBlock(60, 20)]);
            // Three numbers are one short of a rectangle, so the command answers with its usage.
            assertTrue(texto(j.cmd("/horizonte area 1 2 3")).contains("Usage: /horizonte area"));
        }
    }

    @Test
    void status_mostraOProgressoETilesProntos() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            assertTrue(texto(j.cmd("/horizonte status")).contains("Nenhuma geracao rodando."));
            j.cmd("/horizonte gerar");
            // A geracao pode acabar antes do status: o progresso so e conferido se ela ainda roda
            // (0/0 antes de ela listar as regioes).
            String s = texto(j.cmd("/horizonte status"));
            // The regex accepts any progress from 0/4 to 4/4, and also 0/0 when the region list is
            // still empty.
            if (!s.contains("Nenhuma geracao rodando.")) assertTrue(s.matches("(?s).*Gerando DIM0: ([0-4]/4|0/0) regioes .*"), s);
            j.ate("/horizonte status", "DIM0: 4 tiles prontos.");
        }
    }

    @Test
    void recarregar_releTilesEConfigEReenviaOIndice() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            // Waits until the client has all 4 tiles, so the drop to 3 below comes from the
            // reload.
            j.ate("/horizontec info", "4/4 regioes no disco");
            assertTrue(new File(tiles(), "r.0.0.eht").delete());
            File cfg = new File(pasta, "config/eisenhorizons.cfg");
            // Replacing barrier in the config changes the invisible list, which the reload must
            // pick up along with the missing tile.
            Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath()), "UTF-8")
                    .replace("barrier", "minecraft:gravel").getBytes("UTF-8"));
            assertTrue(texto(j.cmd("/horizonte recarregar")).contains("Config e tiles recarregados e reenviados."));
            assertTrue(texto(j.cmd("/horizonte status")).contains("DIM0: 3 tiles prontos."));
            // The client's index is sent again, so it drops to 3 regions too.
            j.ate("/horizontec info", "3/3 regioes no disco");
            assertTrue(texto(j.cmd("/horizonte invisivel lista")).contains("1. minecraft:gravel"));
        }
    }

    @Test
    void excluir_guardaORetanguloERefazAsRegioesSemEComATerra() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            // The rectangle 0..600 covers the whole r.0.0 region in dimension 0, so that tile is
            // removed and not rebuilt. "Base" is the name shown in the list.
            j.cmd("/horizonte excluir 0 0 600 600 0 Base");
            assertTrue(j.esperar("Terreno distante atualizado").contains("0 regioes refeitas, 1 removidas"));
            assertFalse(new File(tiles(), "r.0.0.eht").exists());
            // A rectangle with no dimension or name; it falls inside r.-1.-1, which is rebuilt
            // with a hole in it.
            j.cmd("/horizonte excluir -20 -20 -10 -10");
            j.esperar("Terreno distante atualizado");
            TileData t = tile(new File(tiles(), "r.-1.-1.eht"));
            assertEquals(TileData.NO_DATA, t.height[t.indexForBlock(-15, -15)]);
            // (-30, -30) is outside the -20..-10 rectangle, so it keeps its height.
            assertTrue(t.height[t.indexForBlock(-30, -30)] != TileData.NO_DATA);
            String lista = texto(j.cmd("/horizonte excluir lista"));
            assertTrue(lista.contains("1. excluida DIM0 (0, 0) ate (600, 600) \"Base\"") && lista.contains("2. excluida DIM0 (-20, -20)"), lista);
            assertTrue(texto(j.cmd("/horizonte excluir remover 9")).contains("Nao existe a exclusao 9"));
            j.cmd("/horizonte excluir remover 1");
            // Removing exclusion 1 brings back r.0.0, which is rebuilt from the world.
            assertTrue(j.esperar("Terreno distante atualizado").contains("1 regioes refeitas"));
            assertTrue(new File(tiles(), "r.0.0.eht").exists());
            String arq = new String(Files.readAllBytes(new File(pasta, "saves/Mundo/eisenhorizons/exclusoes.txt").toPath()), "UTF-8");
            // Only the second exclusion is left in the file, written as the dimension followed by
            // the four corners.
            assertTrue(arq.endsWith("\n0 -20 -20 -10 -10\n"), arq);
            assertTrue(texto(j.cmd("/horizonte excluir 1 2")).contains("Usage: /horizonte excluir"));
        }
    }

    @Test
    void refazer_refazSoAsRegioesTocadas() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            long antes = new File(tiles(), "r.-1.0.eht").lastModified();
            // Waiting more than a second makes any rewrite of the file show up even with
            // one-second timestamps.
            Thread.sleep(1100);
            assertTrue(texto(j.cmd("/horizonte refazer 5 5 40 40")).contains("Refazendo as regioes afetadas (1)"));
            assertTrue(j.esperar("Terreno distante atualizado").contains("1 regioes refeitas"));
            // r.-1.0 is not touched by the 5..40 rectangle, so its modification time must be
            // unchanged.
            assertEquals(antes, new File(tiles(), "r.-1.0.eht").lastModified());
            assertTrue(texto(j.cmd("/horizonte refazer 5 5 x 40")).contains("'x' is not a valid number"));
        }
    }

    @Test
    void semcolunaArea_viraCamadaAcimaDoY() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            // Same seed and size as the example's world named Mundo, so its heights match the
            // server's.
            ChunkProviderGenerate mundo = new ChunkProviderGenerate("Mundo".hashCode(), 8, false);
            int x = 0, z = 0;
            while (mundo.altura(x, z) <= 66) x++;
            int y = mundo.altura(x, z) - 3;
            j.cmd("/horizonte semcoluna area " + x + " " + z + " " + x + " " + z + " " + y + " Morro");
            j.esperar("Terreno distante atualizado");
            TileData t = tile(new File(tiles(), "r.0.0.eht"));
            int i = t.indexForBlock(x, z);
            // Above y the column becomes a single layer whose bottom is y, and the stored height
            // is y.
            assertEquals(y, t.height[i]);
            assertEquals(1, t.layerCount(i));
            assertEquals(y, TileData.layerBottom(t.layer(i, 0)));
            assertTrue(texto(j.cmd("/horizonte excluir lista")).contains("sem coluna acima de y=" + y));
            // 256 is above the highest accepted y of 255.
            assertTrue(texto(j.cmd("/horizonte semcoluna area 1 2 3 4 256")).contains("at most 255"));
        }
    }

    @Test
    void coluna_explicaOMarEAArvore() throws Exception {
        ChunkProviderGenerate mundo = new ChunkProviderGenerate("Mundo".hashCode(), 8, false);
        int[] mar = null, tronco = null;
        // The outer loop stops once both columns are found, and the null checks keep the first
        // match of each.
        for (int x = -120; x < 120 && (mar == null || tronco == null); x++) for (int z = -120; z < 120; z++) {
            Chunk c = mundo.func_73154_d(x >> 4, z >> 4);
            // A column lower than 58 is taken as sea.
            if (mar == null && mundo.altura(x, z) < 58) mar = new int[]{x, z};
            // A block with id 17 two blocks above the surface is taken as a trunk.
            if (tronco == null && c.id(x & 15, mundo.altura(x, z) + 2, z & 15) == 17) tronco = new int[]{x, z};
        }
        try (Jogo j = new Jogo(pasta, false)) {
            String agua = texto(j.cmd("/horizonte coluna " + mar[0] + " " + mar[1]));
            assertTrue(agua.contains("minecraft:water@0") && agua.contains("Resultado: CHAO (coluna ate embaixo) com topo em y=62 (minecraft:water@0)"), agua);
            // The column one block east of the trunk is the one expected to show a floating layer
            // of leaves.
            String arvore = texto(j.cmd("/horizonte coluna " + (tronco[0] + 1) + " " + tronco[1]));
            assertTrue(arvore.contains("Camada flutuante") && arvore.contains("minecraft:leaves"), arvore);
            // The third number is the dimension; 7 is not loaded in the example.
            assertTrue(texto(j.cmd("/horizonte coluna 1 2 7")).contains("DIM7 nao esta carregada"));
        }
    }

    @Test
    void blocos_buscaNoRegistroEMostraOBlocoDaMao() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            String busca = texto(j.cmd("/horizonte blocos LEAV"));
            // The search is case-insensitive, and it also prints the current invisible list.
            assertTrue(busca.contains("18 minecraft:leaves (tile.leaves)") && busca.contains("Invisiveis: barrier"), busca);
            assertTrue(texto(j.cmd("/horizonte blocos zzz")).contains("Nenhum bloco registrado contem: zzz"));
            assertTrue(texto(j.cmd("/horizonte blocos mao")).contains("Segure um bloco na mao."));
            j.cmd("/give wool 14");
            String mao = texto(j.cmd("/horizonte blocos mao"));
            assertTrue(mao.contains("Na mao: minecraft:wool@14 (id 35, tile.wool)") && mao.contains("invisivel: nao | sem coluna: nao"), mao);
        }
    }

    @Test
    void listas_editamOCfgEFicamDepoisDeReiniciar() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            j.cmd("/give wool 14");
            assertTrue(texto(j.cmd("/horizonte invisivel mao")).contains("Adicionado a invisiveis: minecraft:wool@14"));
            // Adding the same block and meta again is rejected as already listed.
            assertTrue(texto(j.cmd("/horizonte invisivel mao")).contains("ja esta na lista"));
            // todas stores the block without its meta, so any wool matches.
            assertTrue(texto(j.cmd("/horizonte semcoluna mao todas")).contains("Adicionado a sem coluna: minecraft:wool"));
            j.cmd("/horizonte semcoluna Minecraft:Leaves@2");
            // Entry 1 is barrier, the default invisible block, until it is removed here.
            assertTrue(texto(j.cmd("/horizonte invisivel remover 1")).contains("Removido de invisiveis: barrier"));
            assertTrue(texto(j.cmd("/horizonte invisivel remover 5")).contains("Numero invalido"));
            // The hand check reports which entry matched: the one with meta for invisible, the one
            // without meta for no column.
            assertTrue(texto(j.cmd("/horizonte blocos mao")).contains("invisivel: sim (minecraft:wool@14) | sem coluna: sim (minecraft:wool)"));
        }
        try (Jogo j = new Jogo(pasta, false)) {
            String inv = texto(j.cmd("/horizonte invisivel lista"));
            String sc = texto(j.cmd("/horizonte semcoluna lista"));
            // After the restart the lists come from the config, and the mixed-case leaves entry is
            // stored in lower case.
            assertTrue(inv.contains("1. minecraft:wool@14") && !inv.contains("barrier"), inv);
            assertTrue(sc.contains("1. minecraft:wool") && sc.contains("2. minecraft:leaves@2"), sc);
        }
    }

    @Test
    void tab_completaOsComandosEErrosMostramOUso() throws Exception {
        try (Jogo j = new Jogo(pasta, false)) {
            // A trailing tab asks for completion, and the first output line holds the suggestions
            // joined with ", ".
            assertEquals("semcoluna", j.cmd("/horizonte se\t").get(0));
            assertEquals("mao, lista, remover, area", j.cmd("/horizonte semcoluna \t").get(0));
            assertEquals("forcar", j.cmd("/horizonte gerar 0 0 f\t").get(0));
            assertEquals("blocos, suave", j.cmd("/horizontec estilo \t").get(0));
            // The coordinates of gerar take no suggestions.
            assertEquals("(sem sugestoes)", j.cmd("/horizonte gerar \t").get(0));
            assertTrue(j.cmd("/horizonte").get(0).startsWith("Usage: /horizonte <gerar"));
            assertTrue(j.cmd("/horizonte qualquer").get(0).startsWith("Usage: /horizonte <gerar"));
            assertTrue(j.cmd("/horizontec nevoa 10").get(0).startsWith("Usage: /horizontec nevoa"));
        }
    }

    @Test
    void servidorDedicado_consoleGeraMostraColunaERecusaAMao() throws Exception {
        // The expected top is computed from the same generator, so the console output must name
        // the exact height.
        int topo = new ChunkProviderGenerate("Mundo".hashCode(), 8, false).altura(40, -30);
        try (Jogo j = Jogo.servidor(pasta)) {
            // Jogo.servidor starts the example with --servidor and no screen, so the lines go to
            // the console.
            assertTrue(j.gerar().contains("4 regioes geradas"));
            assertEquals(4, tiles().list().length);
            String coluna = texto(j.cmd("/horizonte coluna 40 -30"));
            assertTrue(coluna.startsWith("Coluna (40, -30) DIM0") && coluna.contains("com topo em y=" + topo), coluna);
            // The console has no hand, so mao is refused with a single line.
            assertEquals("Use dentro do jogo, segurando o bloco.", j.cmd("/horizonte blocos mao").get(0));
        }
    }
}
