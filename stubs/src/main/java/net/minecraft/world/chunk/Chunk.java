// Substituto de Chunk do jogo: 16 secoes de 16x16x16 com id e meta de cada bloco, e o bioma de
// cada coluna. Um chunk "vazio" e o que o jogo da onde nada foi carregado.
package net.minecraft.world.chunk;

public class Chunk {

    public final int field_76635_g, field_76647_h;
    private final boolean vazio;
    /** ids [secao][y<<8|z<<4|x] e meta em nibbles; secao null = so ar. */
    public final byte[][] ids = new byte[16][];
    public final byte[][] metas = new byte[16][];
    public final byte[] biomas = new byte[256];

    public Chunk(int x, int z, boolean vazio) {
        this.field_76635_g = x;
        this.field_76647_h = z;
        this.vazio = vazio;
    }

    public boolean func_76621_g() {
        return vazio;
    }

    public int id(int x, int y, int z) {
        if (y < 0 || y > 255 || ids[y >> 4] == null) return 0;
        return ids[y >> 4][(y & 15) << 8 | z << 4 | x] & 0xFF;
    }

    public int meta(int x, int y, int z) {
        if (y < 0 || y > 255 || metas[y >> 4] == null) return 0;
        int i = (y & 15) << 8 | z << 4 | x;
        int b = metas[y >> 4][i >> 1];
        return (i & 1) == 0 ? b & 15 : (b >> 4) & 15;
    }

    public void por(int x, int y, int z, int id, int meta) {
        if (y < 0 || y > 255) return;
        int s = y >> 4, i = (y & 15) << 8 | z << 4 | x;
        if (ids[s] == null) {
            ids[s] = new byte[4096];
            metas[s] = new byte[2048];
        }
        ids[s][i] = (byte) id;
        int sh = (i & 1) * 4;
        metas[s][i >> 1] = (byte) ((metas[s][i >> 1] & ~(15 << sh)) | (meta & 15) << sh);
    }
}
