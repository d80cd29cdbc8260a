package com.welnoza.eisenhorizons.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraftforge.client.IRenderHandler;

/**
 * Sky renderer que embrulha o sky renderer anterior (se houver) e, depois do ceu,
 * desenha o terreno distante.
 */
public class HorizonSkyRenderer extends IRenderHandler {

    /**
     * May be null when no sky renderer was installed before this one.
     */
    private final IRenderHandler wrapped;

    public HorizonSkyRenderer(IRenderHandler wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void render(float partialTicks, WorldClient world, Minecraft mc) {
        if (wrapped != null) {
            wrapped.render(partialTicks, world, mc);
        } else {
            // Sem renderer embrulhado: tira este gancho temporariamente e desenha o ceu vanilla.
            world.field_73011_w.setSkyRenderer(null);
            try {
                mc.field_71438_f.func_72714_a(partialTicks);
            } finally {
                world.field_73011_w.setSkyRenderer(this);
            }
        }

        // Desenha o terreno distante depois do ceu, a menos que ClientEvents.semCeu esteja ligado.
        if (!ClientEvents.semCeu) {
            // Drawn after the sky so the terrain lands on top of it.
            FarTerrainRenderer.render(partialTicks, "ceu");
        }
    }
}
