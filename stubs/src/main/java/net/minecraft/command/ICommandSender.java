// Substituto de ICommandSender do jogo: quem manda um comando e recebe as mensagens.
package net.minecraft.command;

import net.minecraft.util.ChatComponentText;

public interface ICommandSender {

    String func_70005_c_();

    void func_145747_a(ChatComponentText message);

    /** Pode usar um comando desse nivel de permissao? */
    boolean func_70003_b(int level, String command);
}
