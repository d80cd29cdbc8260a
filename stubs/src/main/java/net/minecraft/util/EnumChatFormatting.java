// Substituto de EnumChatFormatting do jogo: cada cor vira o codigo de formato.
package net.minecraft.util;

public enum EnumChatFormatting {
    GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

    private final char code;

    EnumChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
