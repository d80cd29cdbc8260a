// Substituto de NumberInvalidException do jogo.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {

    public NumberInvalidException(String message, Object... args) {
        super(message, args);
    }
}
