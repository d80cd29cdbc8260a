// Substituto de CommandException do jogo: o texto e mostrado a quem mandou o comando.
package net.minecraft.command;

public class CommandException extends RuntimeException {

    public CommandException(String message, Object... args) {
        super(String.format(message, args));
    }
}
