// Substituto de NBTTagCompound do jogo, sobre o CompoundBinaryTag do adventure-nbt.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;

public class NBTTagCompound {

    final CompoundBinaryTag tag;

    public NBTTagCompound(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /** A chave existe com esse tipo de tag (1 byte ... 10 compound)? */
    public boolean func_150297_b(String key, int type) {
        BinaryTag t = tag.get(key);
        return t != null && t.type().id() == type;
    }

    public NBTTagCompound func_74775_l(String key) {
        return new NBTTagCompound(tag.getCompound(key));
    }

    public int func_74762_e(String key) {
        return tag.getInt(key);
    }

    public byte func_74771_c(String key) {
        return tag.getByte(key);
    }

    public byte[] func_74770_j(String key) {
        return tag.getByteArray(key);
    }

    public NBTTagList func_150295_c(String key, int type) {
        NBTTagList list = new NBTTagList(tag.getList(key));
        // Lista de outro tipo volta vazia, como no jogo.
        return list.list.size() == 0 || list.list.elementType().id() == type ? list : new NBTTagList(null);
    }
}
