package com.welnoza.eisenhorizons.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welnoza.eisenhorizons.EisenHorizonsMod;
import com.welnoza.eisenhorizons.config.HorizonConfig;
import com.welnoza.eisenhorizons.network.MessageIndex;
import com.welnoza.eisenhorizons.network.MessageRequest;
import com.welnoza.eisenhorizons.network.MessageTilePart;
import com.welnoza.eisenhorizons.network.PacketHandler;
import com.welnoza.eisenhorizons.proxy.CommonProxy;

import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraft.world.gen.ChunkProviderGenerate;
import net.minecraftforge.common.DimensionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A fila de envio: pedidos, partes por tick e troca de dimensao. */
class TileSenderTest {

    @TempDir
    File pasta;
    private final List<MessageTilePart> partes = new ArrayList<MessageTilePart>();
    private final List<MessageIndex> indices = new ArrayList<MessageIndex>();
    private final TileSender sender = new TileSender();
    private EntityPlayerMP jogador;
    private byte[] grande;

    @BeforeAll
    static void canal() {
        PacketHandler.registerMessages();
    }

    @BeforeEach
    void servidor() throws Exception {
        DimensionManager.setWorld(0, new WorldServer(pasta, 0, new ChunkProviderGenerate(1, 1, false)));
        File dir = ServerTileStore.dimDir(0);
        dir.mkdirs();
        grande = new byte[70000];
        new Random(3).nextBytes(grande);
        Files.write(new File(dir, "r.0.0.eht").toPath(), grande);
        Files.write(new File(dir, "r.1.0.eht").toPath(), new byte[1000]);
        ServerTileStore.reloadAll();
        TileSender.clear();
        MinecraftServer server = new MinecraftServer("T");
        jogador = new EntityPlayerMP("P");
        new NetHandlerPlayServer(jogador);
        server.func_71203_ab().field_72404_b.add(jogador);
        EisenHorizonsMod.proxy = new CommonProxy() {
            @Override
            public void onIndex(MessageIndex m) { indices.add(m); }

            @Override
            public void onTilePart(MessageTilePart m) { partes.add(m); }
        };
    }

    @AfterEach
    void parar() {
        MinecraftServer.func_71276_C().func_71263_m();
        DimensionManager.setWorld(0, null);
        ServerTileStore.clear();
        HorizonConfig.kbPorTick = 48;
    }

    private int tick() {
        int antes = partes.size();
        sender.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        return partes.size() - antes;
    }

    @Test
    void fila_semRepetidosSemDesconhecidosEOrcamentoPorTick() {
        HorizonConfig.kbPorTick = 64;
        TileSender.enqueue(jogador, new MessageRequest(0, new int[]{0, 0, 5, 1}, new int[]{0, 0, 5, 0}));
        TileSender.enqueue(jogador, new MessageRequest(0, new int[]{1}, new int[]{0}));
        TileSender.enqueue(jogador, new MessageRequest(-1, new int[]{1}, new int[]{0}));
        assertEquals(3, tick());
        assertEquals(1, tick());
        assertEquals(0, tick());
        byte[] junto = new byte[70000];
        for (MessageTilePart p : partes.subList(0, 3)) System.arraycopy(p.data, 0, junto, p.offset, p.data.length);
        assertArrayEquals(grande, junto);
        assertEquals(1000, partes.get(3).totalSize);
        HorizonConfig.kbPorTick = 4;
        TileSender.enqueue(jogador, new MessageRequest(0, new int[]{0}, new int[]{0}));
        assertEquals(1, tick());
        assertEquals(1, tick());
        assertEquals(1, tick());
        assertEquals(0, tick());
    }

    @Test
    void indiceNovoOuOutraDimensao_descartamAFila() {
        HorizonConfig.kbPorTick = 4;
        TileSender.enqueue(jogador, new MessageRequest(0, new int[]{0, 1}, new int[]{0, 0}));
        assertEquals(1, tick());
        jogador.field_71093_bK = -1;
        assertEquals(0, tick());
        jogador.field_71093_bK = 0;
        assertEquals(0, tick());
        TileSender.enqueue(jogador, new MessageRequest(0, new int[]{0}, new int[]{0}));
        TileSender.sendIndex(jogador, 0);
        assertEquals(0, tick());
        assertEquals(2, indices.get(0).rx.length);
        // Pedido feito fora do tick: roda no fim do proximo tick do servidor.
        TileSender.runOnServer(() -> TileSender.enqueue(jogador, new MessageRequest(0, new int[]{1}, new int[]{0})));
        assertEquals(1, tick());
    }
}
