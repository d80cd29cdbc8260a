// Substituto da interface IIcon do jogo (so o nome da textura).
package net.minecraft.util;

public interface IIcon {

    String func_94215_i();
}
