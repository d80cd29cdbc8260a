package com.welnoza.eisenhorizons.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** As listas de blocos: como uma entrada casa com um bloco, e como elas vao e voltam do cfg. */
class HorizonConfigTest {

    @TempDir
    File pasta;

    @Test
    void match_asTresFormasEOMeta() {
        String[] l = {"minecraft:", "mymod:pedra@3", "folha", "x:@a", "@2"};
        assertEquals("minecraft:", HorizonConfig.match(l, "Minecraft:Stone", "tile.stone", 0));
        assertEquals("mymod:pedra@3", HorizonConfig.match(l, "mymod:pedra", "", 3));
        assertNull(HorizonConfig.match(l, "mymod:pedra", "", 4));
        assertEquals("mymod:pedra@3", HorizonConfig.match(l, "mymod:pedra", "", -1));
        assertNull(HorizonConfig.match(l, "mymod:pedrao", "", 3));
        assertEquals("folha", HorizonConfig.match(l, "outro:abc", "tile.FOLHA_grande", 0));
        assertEquals("x:@a", HorizonConfig.match(l, "x:@a", "", 7));
        assertEquals("@2", HorizonConfig.match(l, "outro:b@2", "", 0));
        assertNull(HorizonConfig.match(l, null, null, 0));
    }

    @Test
    void listas_limpasAoLerESalvasPeloComando() throws Exception {
        File f = new File(pasta, "eisenhorizons.cfg");
        HorizonConfig.init(f);
        String cfg = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        Files.write(f.toPath(), cfg.replace("        barrier\n", "        Minecraft:Wool@2 \n\n        BARRIER\n")
                .replace("I:resolucao=1", "I:resolucao=3").getBytes("UTF-8"));
        HorizonConfig.load();
        assertArrayEquals(new String[]{"minecraft:wool@2", "barrier"}, HorizonConfig.blocosInvisiveis);
        assertEquals(2, HorizonConfig.resolucao());
        assertTrue(HorizonConfig.invisivel("minecraft:wool", "tile.cloth", 2));
        HorizonConfig.setLista(true, new String[]{"minecraft:leaves"});
        HorizonConfig.load();
        assertArrayEquals(new String[]{"minecraft:leaves"}, HorizonConfig.blocosSemColuna);
        assertTrue(HorizonConfig.semColuna("minecraft:leaves", "", 0));
        HorizonConfig.setLista(true, new String[0]);
        HorizonConfig.setLista(false, new String[]{"barrier"});
    }
}
