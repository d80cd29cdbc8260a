package com.welnoza.eisenhorizons.client;

import com.welnoza.eisenhorizons.config.HorizonConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.event.TextureStitchEvent;

import org.lwjgl.opengl.GL11;

public class ClientEvents {

    /** Lido da propriedade de sistema eisenhorizons.semceu. */
    public static boolean semCeu = Boolean.getBoolean("eisenhorizons.semceu");

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so this work runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        ClientTileStore.drainMain();

        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e != null) {
            IRenderHandler sky = mc.field_71441_e.field_73011_w.getSkyRenderer();
            // The instanceof check wraps the sky renderer only once and keeps the previous one
            // inside. A new world gets wrapped on its next tick.
            if (!(sky instanceof HorizonSkyRenderer)) {
                mc.field_71441_e.field_73011_w.setSkyRenderer(new HorizonSkyRenderer(sky));
            }
        }
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // The disconnect event can arrive off the client thread, so the clear is handed to
        // runOnClient instead of called here.
        ClientTileStore.runOnClient(new Runnable() {
            public void run() { ClientTileStore.clear(); }
        });
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // START resets per-frame state. At END, renderPost runs only while field_74319_N is true.
        if (event.phase == TickEvent.Phase.START) {
            FarTerrainRenderer.newFrame();
        } else if (Minecraft.func_71410_x().field_71474_y.field_74319_N) {
            FarTerrainRenderer.renderPost(event.renderTickTime);
        }
    }

    /** Captura o frame para o pos-efeito e desenha o terreno distante. */
    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        // The frame is captured before the far terrain is drawn into it.
        FarTerrainRenderer.captureForPost();
        FarTerrainRenderer.renderGbuffers(event.partialTicks);
    }

    /** Pos-efeito antes de o HUD ser desenhado. */
    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Pre event) {
        // Only ALL is handled, so the post effect runs once per overlay pass rather than once per
        // element.
        if (event.type == RenderGameOverlayEvent.ElementType.ALL) {
            FarTerrainRenderer.renderPost(event.partialTicks);
        }
    }

    /**
     * Desenha o terreno distante se ainda nao saiu neste quadro e, sem shader,
     * ajusta a nevoa vanilla para os limites do terreno distante.
     */
    @SubscribeEvent
    public void onRenderFog(EntityViewRenderEvent.RenderFogEvent event) {
        if (event.fogMode == -1 || !FarTerrainRenderer.isActive()) return;

        // This fallback draw happens only if nothing drew the terrain this frame and
        // ShaderCompat.mode() is MODE_NORMAL, which keeps it from being drawn twice.
        if (!FarTerrainRenderer.drawnThisFrame()
                && ShaderCompat.mode() == ShaderCompat.MODE_NORMAL) {
            FarTerrainRenderer.render((float) event.renderPartialTicks, "nevoa");
        }

        // Nada de ajuste dentro de liquidos ou com cegueira.
        if (!HorizonConfig.ajustarNevoaVanilla
                || ShaderCompat.mode() != ShaderCompat.MODE_NORMAL) return;
        if (event.block != null && event.block.func_149688_o() != Material.field_151579_a) return;
        EntityLivingBase entity = event.entity;
        if (entity != null && entity.func_70644_a(Potion.field_76440_q)) return;

        // Linear fog with the far-terrain start and end replaces the vanilla fog values.
        GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
        GL11.glFogf(GL11.GL_FOG_START, FarTerrainRenderer.fogStart());
        GL11.glFogf(GL11.GL_FOG_END, FarTerrainRenderer.fogEnd());
    }

    @SubscribeEvent
    public void onTextureStitch(TextureStitchEvent.Post event) {
        // Only the map where func_130086_a() is 0 triggers a reset. Colours and cached terrain are
        // then rebuilt from the new textures.
        if (event.map.func_130086_a() == 0) {
            BlockColors.reset();
            FarTerrainRenderer.clearAll();
        }
    }
}
