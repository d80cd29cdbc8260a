// Substituto da classe Item do jogo: so os itens de bloco que o exemplo poe na mao.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;

public class Item {

    private static final Map<Block, Item> DE_BLOCO = new HashMap<Block, Item>();

    /** Bloco que o item coloca. */
    public final Block field_150939_a;

    private Item(Block block) {
        this.field_150939_a = block;
    }

    /** O item de um bloco (um por bloco). */
    public static synchronized Item func_150898_a(Block block) {
        Item item = DE_BLOCO.get(block);
        if (item == null) DE_BLOCO.put(block, item = new Item(block));
        return item;
    }

    /** Meta do bloco colocado a partir do dano do item. */
    public int func_77647_b(int damage) {
        return damage;
    }
}
