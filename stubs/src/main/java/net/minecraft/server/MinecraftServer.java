// Substituto do servidor do jogo: a instancia em uso, os jogadores conectados, os comandos e o
// nome da pasta do mundo. Tambem manda comandos, como o console: o que recebe sai impresso e ele
// pode usar todo comando.
package net.minecraft.server;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.ChatComponentText;

public class MinecraftServer implements ICommandSender {

    private static MinecraftServer instance;

    private final String pasta;
    private final ServerConfigurationManager players = new ServerConfigurationManager();
    private final CommandHandler commands = new CommandHandler();

    public MinecraftServer(String pasta) {
        this.pasta = pasta;
        instance = this;
    }

    public static MinecraftServer func_71276_C() {
        return instance;
    }

    public ServerConfigurationManager func_71203_ab() {
        return players;
    }

    public CommandHandler func_71187_D() {
        return commands;
    }

    public String func_71270_I() {
        return pasta;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(ChatComponentText message) {
        System.out.println(message.semFormato());
    }

    @Override
    public boolean func_70003_b(int level, String command) {
        return true;
    }

    /** O servidor parou: nao ha mais instancia. */
    public void func_71263_m() {
        if (instance == this) instance = null;
    }
}
