package com.welnoza.eisenhorizons.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Leitura mínima de um arquivo de região no formato Anvil: acesso aleatório ao arquivo,
 * um chunk carregado por vez, entregando o compound Level de cada chunk ao visitante.
 * Chunks com cabeçalho inválido, compressão desconhecida ou NBT ilegível são pulados.
 */
final class RegionReader {

    interface ChunkVisitor {
        void visit(int localX, int localZ, NBTTagCompound level);
    }

    private RegionReader() {}

    static void read(final File file, final ChunkVisitor visitor) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            // The header is two 1024-entry int tables of 4096 bytes each. A shorter file has no
            // complete header and yields no chunks.
            if (length < 8192L) return;
            int[] offsets = new int[1024];
            raf.seek(0L);
            for (int i = 0; i < 1024; i++) offsets[i] = raf.readInt();
            for (int i = 0; i < 1024; i++) {
                int off = offsets[i];
                if (off == 0) continue;
                // The top 24 bits are the start sector and the low 8 are the sector count. For
                // example, 0x00000201 starts at 2 * 4096 = 8192 and spans 1 sector.
                long pos = (long) (off >>> 8) * 4096L;
                int sectors = off & 0xFF;
                if (pos + 5L > length) continue;
                raf.seek(pos);
                int len = raf.readInt();
                // len counts the compression byte, so the payload is len - 1. It must fit in the
                // declared sectors and in the file.
                if (len <= 1 || len > sectors * 4096 || pos + 4L + len > length) continue;
                byte type = raf.readByte();
                byte[] buf = new byte[len - 1];
                raf.readFully(buf);
                InputStream in = null;
                NBTTagCompound root;
                // 1 is gzip and 2 is zlib. Any other type skips the chunk, and so do a bad gzip
                // header and parse failures. IOExceptions from the file itself still propagate
                // to the caller.
                try {
                    if (type == 1) in = new GZIPInputStream(new ByteArrayInputStream(buf));
                    else if (type == 2) in = new InflaterInputStream(new ByteArrayInputStream(buf));
                    else continue;
                    root = CompressedStreamTools.func_74794_a(
                            new DataInputStream(
                                    new BufferedInputStream(in)));
                } catch (Exception e) {
                    continue;
                } finally {
                    if (in != null) in.close();
                }
                if (root == null || !root.func_150297_b("Level", 10)) continue;
                // Entry i is x + z * 32, so i & 31 is local x and i >> 5 is local z.
                visitor.visit(i & 31, i >> 5, root.func_74775_l("Level"));
            }
        } finally {
            raf.close();
        }
    }
}
