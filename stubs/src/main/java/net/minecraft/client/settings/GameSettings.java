// Substituto das opcoes do jogo que o mod le.
package net.minecraft.client.settings;

public class GameSettings {

    /** HUD escondido (F1). */
    public boolean field_74319_N;
    /** Terceira pessoa: 0 primeira, 1 de tras, 2 de frente. */
    public int field_74320_O;
    /** Distancia de renderizacao em chunks. */
    public int field_151451_c = 8;
}
