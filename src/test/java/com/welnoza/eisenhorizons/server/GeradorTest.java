package com.welnoza.eisenhorizons.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.config.HorizonConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandHandler;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.AnvilChunkLoader;
import net.minecraft.world.gen.ChunkProviderGenerate;
import net.minecraftforge.common.DimensionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** As regras do gerador: a varredura da coluna, as exclusoes, a leitura das regioes e quem usa /horizonte. */
class GeradorTest {

    @TempDir
    File pasta;

    @BeforeEach
    void mundo() {
        DimensionManager.setWorld(0, new WorldServer(pasta, 0, new ChunkProviderGenerate(1, 1, false)));
        Exclusions.load();
        HorizonConfig.blocosInvisiveis = new String[]{"minecraft:wool@14"};
    }

    @AfterEach
    void limpar() {
        DimensionManager.setWorld(0, null);
        HorizonConfig.blocosInvisiveis = new String[]{"barrier"};
    }

    private static void pilha(Chunk c, int x, int de, int ate, int id, int meta) {
        for (int y = de; y <= ate; y++) c.por(x, y, 0, id, meta);
    }

    private TileData gerar(Chunk... chunks) throws Exception {
        File mca = new File(pasta, "region/r.0.0.mca");
        AnvilChunkLoader.gravar(mca, Arrays.asList(chunks));
        return TileData.decode(new TileGenerator(0, null, null, false, 0, 0, 0, null).generate(mca, 0, 0).encode());
    }

    @Test
    void coluna_chaoAguaCamadasEInvisiveis() throws Exception {
        Chunk c = new Chunk(0, 0, false);
        pilha(c, 0, 1, 63, 1, 0);
        c.por(0, 64, 0, 2, 0);
        pilha(c, 1, 1, 50, 1, 0);
        pilha(c, 1, 51, 62, 9, 0);
        pilha(c, 2, 1, 60, 1, 0);
        pilha(c, 2, 70, 72, 18, 0);
        pilha(c, 3, 1, 60, 1, 0);
        pilha(c, 3, 80, 81, 1, 0);
        pilha(c, 4, 1, 60, 1, 0);
        pilha(c, 4, 61, 65, 35, 14);
        pilha(c, 5, 1, 60, 1, 0);
        for (int y : new int[]{100, 90, 80, 75}) c.por(5, y, 0, 18, 0);
        pilha(c, 7, 60, 64, 18, 0);
        TileData t = gerar(c);
        int[] h = new int[8];
        for (int x = 0; x < 8; x++) h[x] = t.height[t.index(x, 0)];
        assertEquals("[65, 63, 61, 61, 61, 61, " + TileData.NO_DATA + ", 65]", Arrays.toString(h));
        assertEquals(2, t.block[t.index(0, 0)]);
        int agua = t.index(1, 0);
        assertEquals(9, t.block[agua]);
        assertEquals(12, t.depth[agua]);
        assertEquals(1, t.floorBlock[agua]);
        assertEquals((byte) 0xF0, t.light[agua]);
        assertEquals(1, t.layerCount(t.index(2, 0)));
        assertEquals(TileData.packLayer(70, 73, 18, 0, 0xF0) & 0xFFFFFFFFFL, t.layer(t.index(2, 0), 0) & 0xFFFFFFFFFL);
        assertEquals(80, TileData.layerBottom(t.layer(t.index(3, 0), 0)));
        assertEquals(82, TileData.layerTop(t.layer(t.index(3, 0), 0)));
        assertEquals(0, t.layerCount(t.index(4, 0)));
        // Quatro camadas: as duas de menor vao (80 e 75) viram uma so.
        int q = t.index(5, 0);
        assertEquals(3, t.layerCount(q));
        assertEquals(75, TileData.layerBottom(t.layer(q, 2)));
        assertEquals(81, TileData.layerTop(t.layer(q, 2)));
        assertEquals(18, t.block[t.index(7, 0)]);
    }

    @Test
    void exclusoes_apagamCelulasESemColunaViraCamada() throws Exception {
        Exclusions.add(new Exclusions.Rect(0, 8, 0, 8, 0, 66, "Copa"));
        Exclusions.add(new Exclusions.Rect(0, 9, 0, 9, 0, "Buraco"));
        Exclusions.add(new Exclusions.Rect(-1, 0, 0, 15, 15, "Outra dimensao"));
        Chunk c = new Chunk(0, 0, false);
        for (int x = 0; x < 11; x++) pilha(c, x, 1, 70, 1, 0);
        TileData t = gerar(c);
        assertEquals(66, t.height[t.index(8, 0)]);
        assertEquals(66, TileData.layerBottom(t.layer(t.index(8, 0), 0)));
        assertEquals(TileData.NO_DATA, t.height[t.index(9, 0)]);
        assertEquals(71, t.height[t.index(10, 0)]);
    }

    @Test
    void retangulos_cobrirTocarERegioes() {
        Exclusions.Rect total = new Exclusions.Rect(0, 511, -512, 0, -1, "");
        Exclusions.Rect alto = new Exclusions.Rect(0, 0, 0, 10, 10, 90, "");
        Exclusions.Rect baixo = new Exclusions.Rect(0, 5, 5, 20, 20, 70, "");
        List<Exclusions.Rect> l = Arrays.asList(total, alto, baixo);
        assertTrue(Exclusions.excluded(l, 0, -1));
        assertFalse(Exclusions.excluded(l, 5, 5));
        assertEquals(70, Exclusions.semColunaY(l, 7, 7));
        assertEquals(90, Exclusions.semColunaY(l, 2, 2));
        assertEquals(Integer.MAX_VALUE, Exclusions.semColunaY(l, 30, 30));
        assertTrue(Exclusions.regionCovered(l, 0, -1));
        assertFalse(Exclusions.regionCovered(Arrays.asList(new Exclusions.Rect(0, 1, -512, 511, -1, "")), 0, -1));
        assertFalse(Exclusions.regionCovered(Arrays.asList(alto), 0, 0));
        assertTrue(Exclusions.regionTouched(Arrays.asList(alto), 0, 0));
        assertFalse(Exclusions.regionTouched(Arrays.asList(alto), -1, 0));
        assertEquals(6, new Exclusions.Rect(0, -1, 0, 512, 600, "").regions().size());
    }

    @Test
    void arquivoDeExclusoes_idaEVolta() throws Exception {
        Exclusions.add(new Exclusions.Rect(0, 10, 20, -30, -40, "Base Norte"));
        Exclusions.add(new Exclusions.Rect(-1, 1, 2, 3, 4, 100, "Copa grande"));
        File f = new File(pasta, "eisenhorizons/exclusoes.txt");
        List<String> linhas = new ArrayList<String>(Files.readAllLines(f.toPath()));
        linhas.add("semcoluna 0 1 2");
        linhas.add("0 a b c d");
        linhas.add("# comentario");
        Files.write(f.toPath(), linhas);
        List<String> antes = new ArrayList<String>();
        for (Exclusions.Rect r : Exclusions.all()) antes.add(r.describe());
        Exclusions.load();
        List<String> depois = new ArrayList<String>();
        for (Exclusions.Rect r : Exclusions.all()) depois.add(r.describe());
        assertEquals(antes, depois);
        assertEquals("[excluida DIM0 (-30, -40) ate (10, 20) \"Base Norte\", sem coluna acima de y=100 DIM-1 (1, 2) ate (3, 4) \"Copa grande\"]",
                depois.toString());
        assertEquals(1, Exclusions.forDim(-1).size());
        assertEquals("Base Norte", Exclusions.remove(1).name);
    }

    @Test
    void regiao_chunkRuimEPuladoEArquivoCurtoNaoDaNada() throws Exception {
        File mca = new File(pasta, "r.0.0.mca");
        Chunk a = new Chunk(0, 0, false), b = new Chunk(1, 0, false), d = new Chunk(2, 0, false);
        Chunk e = new Chunk(3, 0, false), g = new Chunk(4, 0, false);
        for (Chunk c : new Chunk[]{a, b, d, e, g}) c.por(0, 1, 0, 1, 0);
        AnvilChunkLoader.gravar(mca, Arrays.asList(a, b, d, e, g));
        RandomAccessFile raf = new RandomAccessFile(mca, "rw");
        raf.seek(4);
        int pos = (raf.readInt() >>> 8) * 4096;
        raf.seek(pos + 4);
        raf.writeByte(7);       // compressao desconhecida no chunk 1
        raf.seek(8);
        pos = (raf.readInt() >>> 8) * 4096;
        raf.seek(pos + 10);
        raf.write(new byte[]{1, 2, 3, 4, 5, 6}); // zlib estragado no chunk 2
        raf.seek(12);
        pos = (raf.readInt() >>> 8) * 4096;
        raf.seek(pos + 4);
        raf.writeByte(1);       // chunk 3 marcado gzip, sem cabecalho gzip
        raf.close();
        final List<Integer> vistos = new ArrayList<Integer>();
        RegionReader.read(mca, new RegionReader.ChunkVisitor() {
            @Override
            public void visit(int x, int z, net.minecraft.nbt.NBTTagCompound level) {
                vistos.add(x * 100 + z);
            }
        });
        assertEquals("[0, 400]", vistos.toString());
        File curto = new File(pasta, "curto.mca");
        Files.write(curto.toPath(), new byte[100]);
        RegionReader.read(curto, new RegionReader.ChunkVisitor() {
            @Override
            public void visit(int x, int z, net.minecraft.nbt.NBTTagCompound level) {
                vistos.add(-1);
            }
        });
        assertEquals(2, vistos.size());
    }

    @Test
    void horizonte_pedeNivelDeOperadorDois() {
        CommandHandler comandos = new CommandHandler();
        comandos.func_71560_a(new CommandHorizonte());
        List<String> saida = new ArrayList<String>();
        EntityPlayerMP p = new EntityPlayerMP("P");
        p.ouvinte = saida::add;
        assertEquals(0, comandos.func_71556_a(p, "/horizonte status"));
        p.nivelOperador = 2;
        assertEquals(1, comandos.func_71556_a(p, "/horizonte status"));
        assertEquals(Arrays.asList("You do not have permission to use this command.", "Nenhuma geracao rodando."), saida);
    }
}
