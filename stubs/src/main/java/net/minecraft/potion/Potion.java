// Substituto de Potion do jogo.
package net.minecraft.potion;

public class Potion {

    public static final Potion field_76440_q = new Potion(15); // cegueira

    public Potion(int id) {}
}
