package com.welnoza.eisenhorizons.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnoza.eisenhorizons.common.TileData;
import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageTilePart;

import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O lado do cliente: pacote antes do cache, montagem das partes e limpeza ao sair. */
class ClientTileStoreTest {

    @TempDir
    File pasta;
    private final byte[][] tiles = new byte[3][];
    private final int[] crc = new int[3];

    @BeforeEach
    void cliente() throws Exception {
        Minecraft mc = new Minecraft(pasta, 320, 240);
        mc.servidorIntegrado = new MinecraftServer("Mundo");
        mc.field_71451_h = new EntityPlayerMP("P");
        ClientTileStore.clear();
        for (int i = 0; i < 3; i++) {
            TileData t = new TileData(i, 0, 1);
            Arrays.fill(t.height, (short) (60 + i));
            t.color[7] = (byte) i;
            tiles[i] = t.encode();
            crc[i] = TileData.crc(tiles[i]);
        }
    }

    @AfterEach
    void sair() {
        MinecraftServer.func_71276_C().func_71263_m();
        ClientTileStore.clear();
    }

    private static void esperar(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            ClientTileStore.drainMain();
            Thread.sleep(10);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** Espera a thread de IO do store acabar o que ja esta na fila e roda o que ela devolveu. */
    private static void esperarIO() throws Exception {
        Field io = ClientTileStore.class.getDeclaredField("IO");
        io.setAccessible(true);
        ((ExecutorService) io.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
        ClientTileStore.drainMain();
    }

    private File dir(String d) {
        File f = new File(pasta, d + "/DIM0");
        f.mkdirs();
        return f;
    }

    private void indice(int n) {
        int[] rx = new int[n], rz = new int[n], c = Arrays.copyOf(crc, n);
        for (int i = 0; i < n; i++) rx[i] = i;
        ClientTileStore.onIndex(new MessageIndex(0, rx, rz, c));
    }

    @Test
    void pacoteAntesDoCache_eArquivoErradoNaoConta() throws Exception {
        File pacote = dir("config/eisenhorizons/pacote"), cache = dir("eisenhorizons/cache/sp_Mundo");
        Files.write(new File(pacote, "r.0.0.eht").toPath(), new byte[]{9, 9});
        Files.write(new File(cache, "r.0.0.eht").toPath(), tiles[0]);
        Files.write(new File(pacote, "r.1.0.eht").toPath(), tiles[1]);
        Files.write(new File(cache, "r.1.0.eht").toPath(), new byte[]{9, 9});
        indice(3);
        esperar(() -> ClientTileStore.tiles().size() == 2);
        assertEquals(2, ClientTileStore.fromCache);
        assertEquals(1, ClientTileStore.pending);
        assertEquals(0, ClientTileStore.downloaded);
        assertEquals(61, ClientTileStore.tileAtBlock(600, 5).height[0]);
    }

    @Test
    void partes_montamOTileEOffsetZeroRecomeca() throws Exception {
        indice(2);
        byte[] d = tiles[1];
        int meio = d.length / 2;
        ClientTileStore.onTilePart(new MessageTilePart(0, 1, 0, crc[1], d.length, 0, Arrays.copyOf(d, meio)));
        ClientTileStore.onTilePart(new MessageTilePart(0, 1, 0, crc[1], d.length, 0, Arrays.copyOf(d, meio)));
        // Partes de outro crc, grandes demais ou fora do tamanho sao ignoradas.
        ClientTileStore.onTilePart(new MessageTilePart(0, 1, 0, 123, d.length, meio, Arrays.copyOfRange(d, meio, d.length)));
        ClientTileStore.onTilePart(new MessageTilePart(0, 1, 0, crc[1], 9 << 20, 0, new byte[10]));
        ClientTileStore.onTilePart(new MessageTilePart(0, 1, 0, crc[1], d.length, meio, Arrays.copyOfRange(d, meio, d.length)));
        esperar(() -> ClientTileStore.downloaded == 1);
        assertArrayEquals(d, Files.readAllBytes(new File(pasta, "eisenhorizons/cache/sp_Mundo/DIM0/r.1.0.eht").toPath()));
        esperar(() -> ClientTileStore.tiles().size() == 1);
        // Bytes estragados com o crc certo chegam inteiros, mas nao passam da conferencia.
        byte[] ruim = tiles[0].clone();
        ruim[ruim.length / 2] ^= 1;
        ClientTileStore.onTilePart(new MessageTilePart(0, 0, 0, crc[0], ruim.length, 0, ruim));
        ClientTileStore.onTilePart(new MessageTilePart(0, 0, 0, crc[0], 10, 5, new byte[6]));
        esperarIO();
        assertEquals(1, ClientTileStore.downloaded);
        assertFalse(new File(pasta, "eisenhorizons/cache/sp_Mundo/DIM0/r.0.0.eht").exists());
    }

    @Test
    void sairDoServidor_limpaOCliente() throws Exception {
        Files.write(new File(dir("eisenhorizons/cache/sp_Mundo"), "r.0.0.eht").toPath(), tiles[0]);
        indice(1);
        esperar(() -> ClientTileStore.tiles().size() == 1);
        new ClientEvents().onDisconnect(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        esperar(() -> ClientTileStore.dim == Integer.MIN_VALUE);
        assertTrue(ClientTileStore.isEmpty());
        assertEquals(0, ClientTileStore.expectedCount());
    }
}
