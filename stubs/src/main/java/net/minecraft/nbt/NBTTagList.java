// Substituto de NBTTagList do jogo, sobre o ListBinaryTag do adventure-nbt.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/**
 * Wraps an adventure-nbt list, treating null as empty.
 */
public class NBTTagList {

    final ListBinaryTag list;

    NBTTagList(ListBinaryTag list) {
        this.list = list == null ? ListBinaryTag.empty() : list;
    }

    public int func_74745_c() {
        return list.size();
    }

    public NBTTagCompound func_150305_b(int i) {
        return new NBTTagCompound(list.getCompound(i, CompoundBinaryTag.empty()));
    }
}
