/*
 * Checks, through the example, how the client obtains tiles: downloaded from the server at first,
 * read again from its cache, and downloaded again only when a tile changed. info reports how many
 * regions came from the pack or cache and how many were downloaded. At the end the cached files
 * are compared with the server's.
 */
package exemplo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trabalho 13: o indice, o cache, os pedidos e as partes, pelo exemplo. */
class SincroniaTest {

    @TempDir
    File pasta;

    @Test
    void sincronia_baixaUsaOCacheERefazSoOQueMudou() throws Exception {
        File servidor = new File(pasta, "saves/Mundo/eisenhorizons/DIM0");
        File cache = new File(pasta, "eisenhorizons/cache/sp_Mundo/DIM0");
        try (Jogo j = new Jogo(pasta, false)) {
            j.gerar();
            j.ate("/horizontec info", "DIM0: 4/4 regioes no disco (0 do pacote/cache, 4 baixadas) | na RAM: 4");
            // Uma exclusao muda um tile: so ele volta a ser baixado.
            j.cmd("/horizonte excluir -20 -20 -10 -10");
            j.esperar("Terreno distante atualizado");
            // 3 tiles are read from the cache and 1 is downloaded again, so the total downloaded
            // grows from 4 to 5.
            j.ate("/horizontec info", "4/4 regioes no disco (3 do pacote/cache, 5 baixadas) | na RAM: 4");
            j.cmd("/dim -1");
            j.ate("/horizontec info", "DIM-1: 0/0 regioes no disco");
            // On returning to DIM0, all 4 tiles come from the cache with no downloads.
            j.cmd("/respawn");
            j.ate("/horizontec info", "DIM0: 4/4 regioes no disco (4 do pacote/cache, 0 baixadas) | na RAM: 4");
        }
        // Three of the tiles, including the one the exclusion changed, must be identical in the
        // cache and on the server, byte for byte.
        for (String n : new String[]{"r.0.0.eht", "r.-1.-1.eht", "r.0.-1.eht"})
            assertArrayEquals(Files.readAllBytes(new File(servidor, n).toPath()), Files.readAllBytes(new File(cache, n).toPath()));
    }
}
