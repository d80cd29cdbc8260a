// Substituto do evento do Forge disparado antes de desenhar o HUD.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {

    public enum ElementType { ALL }

    public final ElementType type;
    public final float partialTicks;

    public RenderGameOverlayEvent(ElementType type, float partialTicks) {
        this.type = type;
        this.partialTicks = partialTicks;
    }

    public static class Pre extends RenderGameOverlayEvent {
        public Pre(ElementType type, float partialTicks) { super(type, partialTicks); }
    }
}
