// Substituto de ChatComponentText do jogo: uma mensagem de chat com os codigos de formato.
package net.minecraft.util;

public class ChatComponentText {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    public String func_150260_c() {
        return text;
    }

    /** O texto sem os codigos de formato (secao + letra), como sai impresso. */
    public String semFormato() {
        return text.replaceAll("\u00a7.", "");
    }
}
