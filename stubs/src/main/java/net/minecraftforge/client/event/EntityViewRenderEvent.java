// Substituto dos eventos de camera do Forge: o da nevoa, disparado ao montar a nevoa do quadro.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;

public class EntityViewRenderEvent extends Event {

    public final EntityLivingBase entity;
    public final Block block;
    public final double renderPartialTicks;

    public EntityViewRenderEvent(EntityLivingBase entity, Block block, double renderPartialTicks) {
        this.entity = entity;
        this.block = block;
        this.renderPartialTicks = renderPartialTicks;
    }

    public static class RenderFogEvent extends EntityViewRenderEvent {
        public final int fogMode;

        public RenderFogEvent(EntityLivingBase entity, Block block, double partialTicks, int fogMode) {
            super(entity, block, partialTicks);
            this.fogMode = fogMode;
        }
    }
}
