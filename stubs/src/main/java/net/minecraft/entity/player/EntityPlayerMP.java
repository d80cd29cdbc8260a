// Substituto de EntityPlayerMP do jogo: o jogador no servidor. Usa os comandos ate o seu nivel de
// operador (o exemplo, dono do mundo de um jogador, da 4); o chat vai ao ouvinte (o exemplo imprime).
package net.minecraft.entity.player;

import java.util.function.Consumer;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.ChatComponentText;

public class EntityPlayerMP extends EntityPlayer {

    /** Conexao com o cliente; null quando desconectado. */
    public NetHandlerPlayServer field_71135_a;
    /** Nivel de operador: 0 so usa os comandos de nivel 0. */
    public int nivelOperador;
    public Consumer<String> ouvinte = new Consumer<String>() {
        @Override
        public void accept(String s) {
            System.out.println(s);
        }
    };

    public EntityPlayerMP(String nome) {
        super(nome);
    }

    @Override
    public void func_145747_a(ChatComponentText message) {
        ouvinte.accept(message.semFormato());
    }

    @Override
    public boolean func_70003_b(int level, String command) {
        return level <= nivelOperador;
    }
}
