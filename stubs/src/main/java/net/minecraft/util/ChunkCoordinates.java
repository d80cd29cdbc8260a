// Substituto de ChunkCoordinates do jogo.
package net.minecraft.util;

public class ChunkCoordinates {

    public int field_71574_a, field_71572_b, field_71573_c;

    public ChunkCoordinates(int x, int y, int z) {
        this.field_71574_a = x;
        this.field_71572_b = y;
        this.field_71573_c = z;
    }
}
