// Substituto de WrongUsageException do jogo: mostrado como "Usage: <texto>".
package net.minecraft.command;

public class WrongUsageException extends CommandException {

    public WrongUsageException(String message, Object... args) {
        super(message.replace("%", "%%"), args);
    }
}
