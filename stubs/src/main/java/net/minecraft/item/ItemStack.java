// Substituto de ItemStack do jogo.
package net.minecraft.item;

/**
 * Ignores size, unlike the game's ItemStack.
 */
public class ItemStack {

    private final Item item;
    private final int damage;

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.damage = damage;
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_77960_j() {
        return damage;
    }
}
