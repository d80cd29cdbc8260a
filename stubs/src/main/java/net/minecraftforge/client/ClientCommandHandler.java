// Substituto de ClientCommandHandler do Forge: os comandos que rodam no cliente.
package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;

public class ClientCommandHandler extends CommandHandler {

    public static final ClientCommandHandler instance = new ClientCommandHandler();
}
