// Substituto do gerador de terreno do jogo, simples e deterministico: morros, mar em y 62 com
// fundo de areia e cascalho, arvores (tronco e copa) e capim. So ha chunks numa extensao em volta
// do spawn; fora dela o chunk volta vazio, como um chunk nunca gerado. No inferno (dimensao -1)
// o mesmo relevo sai de netherrack, com mar de lava e fundo de soul sand.
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderGenerate implements IChunkProvider {

    public static final int MAR = 62;
    private static final int AREIA = 12, CASCALHO = 13, PEDRA = 1, GRAMA = 2, TERRA = 3, AGUA = 9,
            TRONCO = 17, FOLHAS = 18, CAPIM = 31, NETHERRACK = 87, SOUL_SAND = 88, LAVA = 11, GLOWSTONE = 89;

    private final long semente;
    /** Extensao: chunks de -raio a raio-1 nos dois eixos. */
    public final int raio;
    private final boolean inferno;
    private final double f1, f2, f3;
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<Long, Chunk>();

    public ChunkProviderGenerate(long semente, int raio, boolean inferno) {
        this.semente = semente;
        this.raio = raio;
        this.inferno = inferno;
        f1 = (hash(1, 0) % 628) / 100.0;
        f2 = (hash(2, 0) % 628) / 100.0;
        f3 = (hash(3, 0) % 628) / 100.0;
    }

    @Override
    public Chunk func_73154_d(int cx, int cz) {
        if (cx < -raio || cx >= raio || cz < -raio || cz >= raio) return new Chunk(cx, cz, true);
        long k = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        Chunk c = chunks.get(k);
        if (c == null) {
            c = gerar(cx, cz);
            chunks.put(k, c);
        }
        return c;
    }

    /** Todos os chunks da extensao. */
    public List<Chunk> todos() {
        List<Chunk> out = new ArrayList<Chunk>();
        for (int cx = -raio; cx < raio; cx++)
            for (int cz = -raio; cz < raio; cz++) out.add(func_73154_d(cx, cz));
        return out;
    }

    /** Altura do chao (o bloco do topo) na coluna x, z. */
    public int altura(int x, int z) {
        double h = 64 + 11 * Math.sin(x / 53.0 + f1) * Math.cos(z / 47.0 + f2)
                + 6 * Math.sin((x - z) / 29.0 + f3) + 2.5 * Math.cos(x / 13.0) * Math.sin(z / 17.0);
        return (int) Math.floor(h);
    }

    private int hash(int a, int b) {
        long h = semente ^ (a * 341873128712L) ^ (b * 132897987541L);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (int) (h & 0x7fffffff);
    }

    private Chunk gerar(int cx, int cz) {
        Chunk c = new Chunk(cx, cz, false);
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int wx = cx * 16 + x, wz = cz * 16 + z, h = altura(wx, wz);
                c.por(x, 0, z, 7, 0);
                for (int y = 1; y < h; y++) c.por(x, y, z, inferno ? NETHERRACK : y < h - 3 ? PEDRA : TERRA, 0);
                int topo = h > MAR ? (inferno ? NETHERRACK : GRAMA)
                        : inferno ? SOUL_SAND : h >= MAR - 6 ? AREIA : CASCALHO;
                c.por(x, h, z, topo, 0);
                for (int y = h + 1; y <= MAR; y++) c.por(x, y, z, inferno ? LAVA : AGUA, 0);
                if (topo == GRAMA && hash(wx, wz) % 11 == 0) c.por(x, h + 1, z, CAPIM, 1);
                if (inferno && h > MAR && hash(wx, wz) % 37 == 0) c.por(x, h + 1, z, GLOWSTONE, 0);
                c.biomas[z * 16 + x] = (byte) (inferno ? 8 : h < MAR ? 0 : 1);
            }
        }
        if (!inferno) arvores(c, cx * 16, cz * 16);
        return c;
    }

    /** Uma arvore possivel por celula de 7x7; poe os blocos dela que caem neste chunk. */
    private void arvores(Chunk c, int x0, int z0) {
        for (int gx = Math.floorDiv(x0 - 3, 7); gx <= Math.floorDiv(x0 + 18, 7); gx++) {
            for (int gz = Math.floorDiv(z0 - 3, 7); gz <= Math.floorDiv(z0 + 18, 7); gz++) {
                int r = hash(gx * 7919, gz * 104729);
                if (r % 3 != 0) continue;
                int tx = gx * 7 + 1 + (r >> 4) % 5, tz = gz * 7 + 1 + (r >> 8) % 5;
                int h = altura(tx, tz);
                if (h <= MAR + 1) continue;
                for (int y = h + 3; y <= h + 6; y++) {
                    int rr = y <= h + 4 ? 2 : 1;
                    for (int dx = -rr; dx <= rr; dx++) for (int dz = -rr; dz <= rr; dz++) {
                        // Cantos de fora e o topo em cruz.
                        if (Math.abs(dx) == rr && Math.abs(dz) == rr && (rr == 2 || y == h + 6)) continue;
                        porNoChunk(c, tx + dx - x0, y, tz + dz - z0, FOLHAS, false);
                    }
                }
                for (int y = h + 1; y <= h + 5; y++) porNoChunk(c, tx - x0, y, tz - z0, TRONCO, true);
                porNoChunk(c, tx - x0, h, tz - z0, TERRA, true);
            }
        }
    }

    private static void porNoChunk(Chunk c, int x, int y, int z, int id, boolean sobrepor) {
        if (x < 0 || x > 15 || z < 0 || z > 15) return;
        if (!sobrepor && c.id(x, y, z) != 0) return;
        c.por(x, y, z, id, 0);
    }
}
