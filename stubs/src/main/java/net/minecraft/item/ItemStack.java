// Substituto de ItemStack do jogo.
package net.minecraft.item;

public class ItemStack {

    private final Item item;
    public int field_77994_a;
    private final int damage;

    public ItemStack(Item item, int size, int damage) {
        this.item = item;
        this.field_77994_a = size;
        this.damage = damage;
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_77960_j() {
        return damage;
    }
}
