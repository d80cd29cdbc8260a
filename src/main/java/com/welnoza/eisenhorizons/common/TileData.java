package com.welnoza.eisenhorizons.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Terreno pre-calculado de uma regiao do mundo (512x512 blocos).
 * Cada coluna guarda uma altura e o bloco que esta la; colunas sem dado ficam
 * com height = NO_DATA.
 *
 * step = quantos blocos cabem em uma amostra (1, 2 ou 4). A grade vira
 * 512/step de lado.
 *
 * Alem da superficie, cada coluna pode carregar camadas flutuantes
 * (copas de arvore, telhados, saliencias, pontes), codificadas como layers[]
 * (veja layerBottom/Top/Block). Colunas que nao tem nada la ficam com contagem 0.
 *
 * Versoes do formato:
 *   2 (MAGIC_V2 "EHT2") -> so colunas, sem luz, floorBlock/floorMeta nem camadas
 *   3 (MAGIC "EHT3")    -> camadas + luz e bloco/meta do chao
 */
public final class TileData {

    /** Altura reservada para colunas sem dado. */
    public static final short NO_DATA = Short.MIN_VALUE;

    /** Cabecalhos dos tiles: v2 nao tinha luz, chao nem camadas. */
    public static final int MAGIC_V2 = 0x45485432;          // "EHT2"
    public static final int MAGIC = 0x45485433;             // "EHT3"

    /** Maximo de camadas codificadas por coluna. */
    public static final int MAX_LAYERS = 3;

    /** Luz padrao das colunas (0xF0). */
    public static final byte FULL_SKY = (byte) 0xF0;

    public final int rx;    // regiao X (em regioes, nao blocos)
    public final int rz;
    public final int step;  // blocos por amostra
    public final int shift; // log2(step)
    /**
     * Grid side: step 1 gives 512 (262144 columns), step 2 gives 256 (65536) and step 4 gives 128
     * (16384). Every per-column array has samples*samples entries.
     */
    public final int samples; // 512 / step

    public final short[] height;
    public final short[] block;
    public final byte[] meta;   // metadata da superficie (variante: telha, madeira...)
    public final byte[] color;
    public final byte[] biome; // id do bioma por coluna (0..255)
    /** Profundidade da agua na coluna. */
    public final byte[] depth;
    /**
     * Luz do jogo na superficie, um nibble para a luz do bloco e outro para a
     * luz do ceu.
     */
    public final byte[] light;
    /** Bloco do chao da coluna (usado no desenho). */
    public final short[] floorBlock;
    public final byte[] floorMeta;

    /**
     * Camadas flutuantes da coluna, achatadas num array unico: a coluna i comeca em
     * layerOff[i] e tem layerOff[i+1]-layerOff[i] camadas em layers[layerOff[i] + n].
     * Layers vazios/nulos (tiles sem camadas ou da versao 2) deixam layerOff nulo e
     * layerCount() devolve 0 para tudo.
     */
    public int[] layerOff;
    public long[] layers;

    /** Versao do formato do tile (2 ou 3). */
    public int version = 3;

    /** Camadas em montagem (uma longArray por coluna); flattenPending() achata. */
    private long[][] pending;

    public TileData(int rx, int rz, int step) {
        if (step != 1 && step != 2 && step != 4) throw new IllegalArgumentException("step must be 1, 2 or 4");
        this.rx = rx; this.rz = rz;
        this.step = step;
        this.shift = Integer.numberOfTrailingZeros(step);
        this.samples = 512 / step;
        int count = samples * samples;
        this.height = new short[count];
        this.block = new short[count];
        this.meta = new byte[count];
        this.color = new byte[count];
        this.biome = new byte[count];
        this.depth = new byte[count];
        this.light = new byte[count];
        this.floorBlock = new short[count];
        this.floorMeta = new byte[count];
        // Unfilled columns read as no data, biome 0xFF and floorBlock 0xFFFF (short -1). Version 2
        // tiles keep the light and floor defaults because decode never reads those fields for
        // them.
        Arrays.fill(height, NO_DATA);
        Arrays.fill(biome, (byte) 0xFF);
        Arrays.fill(light, FULL_SKY);
        Arrays.fill(floorBlock, (short) 0xFFFF);
    }

    public int index(int sx, int sz) {
        return sz * samples + sx;
    }

    /** Indice da coluna que um bloco (x,z) absoluto cai dentro desta regiao. */
    public int indexForBlock(int bx, int bz) {
        // Masking with 511 keeps the offset inside the region, also for negative coordinates: bx =
        // -1 gives 511, which is sample 127 with step 4. Nothing checks that the block really lies
        // in region rx/rz.
        int sx = (bx & 511) >> shift;
        int sz = (bz & 511) >> shift;
        return sz * samples + sx;
    }

    /**
     * rx fills the high 32 bits. Masking rz stops its sign extension from overwriting them; rz =
     * -1 would otherwise set all 64 bits.
     */
    public static long key(int rx, int rz) {
        return ((long) rx << 32) | (rz & 0xFFFFFFFFL);
    }

    // ---- Camadas codificadas em um long ------------------------------------
    // bottom/top em 10 bits (1024 alturas), bloco em 16 bits, meta em 4, luz em 8.

    public static long packLayer(int bottom, int top, int block, int meta, int light) {
        // Bits 0-9 hold bottom, 10-19 top, 20-35 block, 36-39 meta and 40-47 light. Out-of-range
        // values are masked, not rejected: bottom 1024 becomes 0 and -1 becomes 1023. The long
        // casts come before shifting because block << 20 would overflow an int.
        return (bottom & 1023) | ((long) (top & 1023) << 10) | ((long) (block & 0xFFFF) << 20)
                | ((long) (meta & 0xF) << 36) | ((long) (light & 0xFF) << 40);
    }

    public static int layerBottom(long layer) { return (int) (layer & 1023); }

    public static int layerTop(long layer) { return (int) ((layer >>> 10) & 1023); }

    public static int layerBlock(long layer) { return (int) ((layer >>> 20) & 0xFFFF); }

    public static int layerMeta(long layer) { return (int) ((layer >>> 36) & 0xF); }

    public static int layerLight(long layer) { return (int) ((layer >>> 40) & 0xFF); }

    /** Quantidade de camadas codificadas na coluna i. */
    public int layerCount(int i) {
        return layerOff == null ? 0 : layerOff[i + 1] - layerOff[i];
    }

    /** Camada n da coluna i (packLayer). */
    public long layer(int i, int n) {
        // No bounds check: layerOff must be non-null and n must be below layerCount(i).
        return layers[layerOff[i] + n];
    }

    /** Quem gera define as camadas de uma coluna (null/vazio = sem camadas). */
    public void setLayers(int i, long[] values) {
        if (pending == null) pending = new long[height.length][];
        // The array itself is kept and is only copied in flattenPending, so changes made to it
        // before encode() still end up in the tile.
        pending[i] = (values == null || values.length == 0) ? null : values;
    }

    /** Achata pending[] no array compacto. So roda no encode. */
    private void flattenPending() {
        if (pending == null) return;
        int total = 0;
        for (long[] l : pending) if (l != null) total += l.length;
        // Rebuilt only from pending: columns never passed to setLayers get zero layers, even if
        // layers were decoded before.
        this.layerOff = new int[height.length + 1];
        this.layers = new long[total];
        int p = 0;
        for (int i = 0; i < pending.length; i++) {
            layerOff[i] = p;
            long[] l = pending[i];
            if (l != null) { System.arraycopy(l, 0, layers, p, l.length); p += l.length; }
        }
        layerOff[pending.length] = p;
        // Clearing pending lets a second encode() reuse the flattened arrays.
        this.pending = null;
    }

    public byte[] encode() throws IOException {
        flattenPending();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(262144);
        DataOutputStream gz = new DataOutputStream(new GZIPOutputStream(bos));
        gz.writeInt(MAGIC);
        gz.writeInt(rx);
        gz.writeInt(rz);
        gz.writeByte(step);
        // Each column takes 13 bytes plus 8 per layer after a 13-byte header, in exactly the order
        // decode() reads them.
        for (int i = 0; i < height.length; i++) {
            gz.writeShort(height[i]);
            gz.writeShort(block[i]);
            gz.writeByte(meta[i]);
            gz.writeByte(color[i]);
            gz.writeByte(biome[i]);
            gz.writeByte(depth[i]);
            gz.writeByte(light[i]);
            gz.writeShort(floorBlock[i]);
            gz.writeByte(floorMeta[i]);
            int n = layerCount(i);                 // sempre 1 byte, mesmo 0 (parsing fica simples)
            // The count is one byte and is read back unsigned, so a column can carry at most 255
            // layers.
            gz.writeByte(n);
            for (int k = 0; k < n; k++) {
                long l = layer(i, k);
                gz.writeShort(layerBottom(l));
                gz.writeShort(layerTop(l));
                gz.writeShort(layerBlock(l));
                gz.writeByte(layerMeta(l));
                gz.writeByte(layerLight(l));
            }
        }
        // Closing finishes the GZIP stream and writes its trailer. Calling toByteArray() before
        // this would return a truncated stream.
        gz.close();
        return bos.toByteArray();
    }

    /** Le um tile: aceita a versao v3 (camadas) e a antiga v2 (so colunas). */
    public static TileData decode(byte[] data) throws IOException {
        DataInputStream gz = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data), 65536));
        try {
            int magic = gz.readInt();
            if (magic != MAGIC && magic != MAGIC_V2) throw new IOException("Not an EisenHorizons tile");
            boolean v3 = magic == MAGIC;
            int rx = gz.readInt();
            int rz = gz.readInt();
            // An invalid step byte makes the constructor throw IllegalArgumentException, not
            // IOException. Truncated data ends in an EOFException.
            TileData t = new TileData(rx, rz, gz.readByte());
            t.version = v3 ? 3 : 2;
            int n = t.height.length;
            int[] off = v3 ? new int[n + 1] : null;
            long[] lay = v3 ? new long[1024] : null; // cresce se precisar
            int p = 0;
            for (int i = 0; i < n; i++) {
                t.height[i] = gz.readShort();
                t.block[i] = gz.readShort();
                t.meta[i] = gz.readByte();
                t.color[i] = gz.readByte();
                t.biome[i] = gz.readByte();
                t.depth[i] = gz.readByte();
                // Version 2 columns hold only the six fields above (8 bytes). Light and floor keep
                // the constructor defaults, and layerOff stays null.
                if (v3) {
                    t.light[i] = gz.readByte();
                    t.floorBlock[i] = gz.readShort();
                    t.floorMeta[i] = gz.readByte();
                    int nl = gz.readUnsignedByte();
                    off[i] = p;
                    for (int k = 0; k < nl; k++) {
                        // bottom and top are read signed and then masked to 10 bits by packLayer;
                        // block and light are read unsigned.
                        int bottom = gz.readShort(), top = gz.readShort(), blk = gz.readShort() & 0xFFFF;
                        int m = gz.readByte(), lv = gz.readByte() & 0xFF;
                        if (p == lay.length) lay = Arrays.copyOf(lay, lay.length * 2);
                        lay[p++] = packLayer(bottom, top, blk, m, lv);
                    }
                }
            }
            // A v3 tile with no layers at all also leaves layerOff null, so layerCount() returns 0
            // everywhere.
            if (v3 && p > 0) { off[n] = p; t.layerOff = off; t.layers = Arrays.copyOf(lay, p); }
            return t;
        } finally {
            gz.close();
        }
    }

    public static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue() is an unsigned 32-bit value. The cast keeps the bits, so the result may be
        // negative.
        return (int) crc.getValue();
    }
}
