// Substituto de MinecraftException do jogo (falha ao salvar o mundo).
package net.minecraft.world;

public class MinecraftException extends Exception {

    public MinecraftException(String message) {
        super(message);
    }
}
