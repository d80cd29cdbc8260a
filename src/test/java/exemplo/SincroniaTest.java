package exemplo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trabalho 13: o indice, o pacote, o cache, os pedidos e as partes, pelo exemplo. */
class SincroniaTest {

    @TempDir
    File pasta;

    @Test
    void sincronia_baixaUsaCacheEPacoteERefazSoOQueMudou() throws Exception {
        File servidor = new File(pasta, "saves/Mundo/eisenhorizons/DIM0");
        File cache = new File(pasta, "eisenhorizons/cache/sp_Mundo/DIM0");
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            j.ate("/horizontec info", "DIM0: 4/4 regioes no disco (0 do pacote/cache, 4 baixadas) | na RAM: 4");
            // Uma exclusao muda um tile: so ele volta a ser baixado.
            j.cmd("/horizonte excluir -20 -20 -10 -10");
            j.esperar("Terreno distante atualizado");
            j.ate("/horizontec info", "4/4 regioes no disco (3 do pacote/cache, 5 baixadas) | na RAM: 4");
            j.cmd("/dim -1");
            j.ate("/horizontec info", "DIM-1: 0/0 regioes no disco");
            j.cmd("/respawn");
            j.ate("/horizontec info", "DIM0: 4/4 regioes no disco (4 do pacote/cache, 0 baixadas) | na RAM: 4");
        }
        for (String n : new String[]{"r.0.0.eht", "r.-1.-1.eht", "r.0.-1.eht"})
            assertArrayEquals(Files.readAllBytes(new File(servidor, n).toPath()), Files.readAllBytes(new File(cache, n).toPath()));
        // Cache estragado, um tile so no pacote e partes pequenas por tick.
        Files.write(new File(cache, "r.0.0.eht").toPath(), new byte[]{1, 2, 3});
        File pacote = new File(pasta, "config/eisenhorizons/pacote/DIM0");
        pacote.mkdirs();
        Files.move(new File(cache, "r.-1.-1.eht").toPath(), new File(pacote, "r.-1.-1.eht").toPath(), StandardCopyOption.REPLACE_EXISTING);
        File cfg = new File(pasta, "config/eisenhorizons.cfg");
        Files.write(cfg.toPath(), new String(Files.readAllBytes(cfg.toPath()), "UTF-8").replace("I:kbPorTick=48", "I:kbPorTick=4").getBytes("UTF-8"));
        try (Jogo j = new Jogo(pasta, false)) {
            j.ate("/horizontec info", "DIM0: 4/4 regioes no disco (3 do pacote/cache, 1 baixadas) | na RAM: 4");
        }
        assertArrayEquals(Files.readAllBytes(new File(servidor, "r.0.0.eht").toPath()), Files.readAllBytes(new File(cache, "r.0.0.eht").toPath()));
        assertTrue(!new File(cache, "r.-1.-1.eht").exists());
    }
}
