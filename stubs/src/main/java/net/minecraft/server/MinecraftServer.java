// Substituto do servidor do jogo: a instancia em uso, os jogadores conectados, os comandos e o
// nome da pasta do mundo.
package net.minecraft.server;

import net.minecraft.command.CommandHandler;
import net.minecraft.server.management.ServerConfigurationManager;

public class MinecraftServer {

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

    /** O servidor parou: nao ha mais instancia. */
    public void func_71263_m() {
        if (instance == this) instance = null;
    }
}
