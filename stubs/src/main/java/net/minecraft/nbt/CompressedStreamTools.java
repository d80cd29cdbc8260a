// Substituto de CompressedStreamTools do jogo: le um compound nomeado (NBT) de um stream.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.IOException;

import net.kyori.adventure.nbt.BinaryTagIO;

public class CompressedStreamTools {

    public static NBTTagCompound func_74794_a(DataInputStream in) throws IOException {
        return new NBTTagCompound(BinaryTagIO.unlimitedReader().read((java.io.DataInput) in));
    }
}
