package com.welnoza.eisenhorizons.server;

import com.welnoza.eisenhorizons.common.TileData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Áreas do mundo distante definidas por retângulos, por dimensão.
 *
 * Persistido em {@code eisenhorizons/exclusoes.txt}, um retângulo por linha:
 * <pre>
 * # comentario
 * 0 6000 -300 6400 100 Nexus
 * semcoluna 0 -1000 -1000 1000 1000 96 Nexus
 * </pre>
 *
 * Existem dois tipos, com o mesmo retângulo:
 * <ul>
 *   <li><b>excluir</b> (padrão): a área inteira fica sem terreno distante.
 *   <li><b>semcoluna</b>: define um y ({@code acima}) acima do qual não há coluna.
 * </ul>
 *
 * A cobertura de região ({@link #regionCovered}) considera apenas {@code excluir}; o
 * toque de região ({@link #regionTouched}) considera os dois tipos.
 */
public final class Exclusions {

    /** Retângulo em colunas, inclusivo. */
    public static final class Rect {
        public final int dim, minX, minZ, maxX, maxZ;
        /** Y acima do qual não há coluna, ou {@code NONE} para exclusão total. */
        public final int acima;
        public final String name;

        public Rect(int dim, int x1, int z1, int x2, int z2, String name) {
            // NONE marks total exclusion. A semcoluna line whose y equals Integer.MIN_VALUE cannot
            // be told apart from an excluir rectangle.
            this(dim, x1, z1, x2, z2, NONE, name);
        }

        public Rect(int dim, int x1, int z1, int x2, int z2, int acima, String name) {
            this.dim = dim;
            this.acima = acima;
            // Corners may come in any order. After this, min <= max always holds, which contains,
            // touchesRegion and regions rely on.
            this.minX = Math.min(x1, x2);
            this.maxX = Math.max(x1, x2);
            this.minZ = Math.min(z1, z2);
            this.maxZ = Math.max(z1, z2);
            // A null name becomes empty. An empty name is left out of both line() and describe().
            this.name = name == null ? "" : name.trim();
        }

        /** O retângulo não define y, ou seja, exclui a área inteira. */
        public static final int NONE = Integer.MIN_VALUE;

        public boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }

        /** Algum bloco da região cai dentro do retângulo. */
        boolean touchesRegion(int rx, int rz) {
            // A region spans 512 columns, so rx << 9 is its first column and x0 + 511 its last.
            // For example, rx = -1 covers -512..-1. This is an interval overlap test on both axes.
            int x0 = rx << 9, z0 = rz << 9;
            return x0 <= maxX && x0 + 511 >= minX && z0 <= maxZ && z0 + 511 >= minZ;
        }

        /** Todos os blocos da região estão dentro do retângulo. */
        boolean coversRegion(int rx, int rz) {
            int x0 = rx << 9, z0 = rz << 9;
            // Covering needs the rectangle to reach both edges of the region on both axes. One
            // column short on any side gives false.
            return minX <= x0 && maxX >= x0 + 511 && minZ <= z0 && maxZ >= z0 + 511;
        }

        public Set<Long> regions() {
            Set<Long> out = new HashSet<>();
            // >> 9 floors for negatives, so rx runs from the region of minX to the region of maxX.
            // For example, x from -1 to 512 gives regions -1, 0 and 1.
            for (int rx = minX >> 9; rx <= maxX >> 9; rx++)
                for (int rz = minZ >> 9; rz <= maxZ >> 9; rz++) out.add(TileData.key(rx, rz));
            return out;
        }

        public String describe() {
            return (acima == NONE ? "excluida "
                    : "sem coluna acima de y=" + acima + " ")
                    + "DIM" + dim + " (" + minX + ", " + minZ + ") ate (" + maxX + ", " + maxZ
                    + ")"
                    + (name.isEmpty() ? "" : " \"" + name + "\"");
        }

        String line() {
            // This produces exactly the two formats load() parses, so save and load round-trip.
            // The order is: semcoluna prefix, dim, corners, y, name.
            return (acima == NONE ? "" : "semcoluna ") + dim + ' ' + minX + ' ' + minZ + ' '
                    + maxX + ' ' + maxZ + (acima == NONE ? "" : " " + acima)
                    + (name.isEmpty() ? "" : ' ' + name);
        }
    }

    /**
     * Mutated and read under the class lock. The static query helpers take a list argument
     * instead, such as a copy from forDim, and do not lock.
     */
    private static final List<Rect> RECTS = new ArrayList<>();

    private Exclusions() {}

    private static File file() {
        return new File(ServerTileStore.baseDir(), "exclusoes.txt");
    }

    public static synchronized void load() {
        // The list is cleared first, so a missing or unreadable file leaves no rectangles, not
        // stale ones.
        RECTS.clear();
        File f = file();
        if (!f.isFile()) return;
        try {
            for (String raw : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // semcoluna dim x1 z1 x2 z2 y [nome]
                if (line.toLowerCase().startsWith("semcoluna ")) {
                    // The limit of 8 keeps a name with spaces whole in q[7]. Fewer than 7 fields
                    // throws ArrayIndexOutOfBounds, which the RuntimeException catch turns into a
                    // warning.
                    String[] q = line.split("\\s+", 8);
                    try {
                        RECTS.add(new Rect(Integer.parseInt(q[1]), Integer.parseInt(q[2]),
                                Integer.parseInt(q[3]), Integer.parseInt(q[4]),
                                Integer.parseInt(q[5]), Integer.parseInt(q[6]),
                                q.length > 7 ? q[7] : ""));
                    } catch (RuntimeException ex) {
                        ServerTileStore.LOG.warn("exclusoes.txt: linha ignorada: " + line);
                    }
                    continue;
                }
                // The limit of 6 keeps a name with spaces whole in p[5]. Lines with fewer than 5
                // fields are skipped without a warning.
                String[] p = line.split("\\s+", 6);
                if (p.length < 5) continue;
                try {
                    RECTS.add(new Rect(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                            Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]),
                            p.length > 5 ? p[5] : ""));
                } catch (NumberFormatException e) {
                    ServerTileStore.LOG.warn("exclusoes.txt: linha ignorada: " + line);
                }
            }
        } catch (IOException e) {
            ServerTileStore.LOG.warn("Falha ao ler " + f, e);
        }
    }

    private static void save() throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(
                "# EisenHorizons: areas sem terreno distante (dim x1 z1 x2 z2 [nome], /horizonte excluir) e areas sem coluna (semcoluna dim x1 z1 x2 z2 y [nome], /horizonte semcoluna area).");
        // The whole file is rewritten from the list in memory, after one header comment line.
        for (Rect r : RECTS) lines.add(r.line());
        File f = file();
        File parent = f.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Nao foi possivel criar " + parent);
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
    }

    public static synchronized List<Rect> all() {
        // This is a snapshot. Its order is the order that remove(n) numbers from 1.
        return Collections.unmodifiableList(new ArrayList<>(RECTS));
    }

    public static synchronized List<Rect> forDim(int dim) {
        List<Rect> out = new ArrayList<>();
        for (Rect r : RECTS) if (r.dim == dim) out.add(r);
        return out;
    }

    public static synchronized void add(Rect r) throws IOException {
        // The rectangle is added before saving. If save throws, it stays in memory but not on
        // disk.
        RECTS.add(r);
        save();
    }

    public static synchronized Rect remove(int n) throws IOException {
        // n is 1-based. Out of range returns null and writes nothing.
        if (n < 1 || n > RECTS.size()) return null;
        Rect r = RECTS.remove(n - 1);
        save();
        return r;
    }

    /** O ponto cai em algum retângulo de exclusão total da lista. */
    static boolean excluded(List<Rect> rects, int x, int z) {
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            if (r.acima == Rect.NONE && r.contains(x, z)) return true;
        }
        return false;
    }

    /**
     * Menor y entre os retângulos {@code semcoluna} que contêm o ponto, ou
     * {@link Integer#MAX_VALUE} se nenhum o contém.
     */
    static int semColunaY(List<Rect> rects, int x, int z) {
        int y = Integer.MAX_VALUE;
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            // Where semcoluna rectangles overlap, the lowest y wins.
            if (r.acima != Rect.NONE && r.acima < y && r.contains(x, z)) y = r.acima;
        }
        return y;
    }

    /** A região inteira está coberta por um retângulo de exclusão total. */
    static boolean regionCovered(List<Rect> rects, int rx, int rz) {
        for (Rect r : rects) if (r.acima == Rect.NONE && r.coversRegion(rx, rz)) return true;
        return false;
    }

    /** Algum retângulo, de qualquer tipo, toca a região. */
    static boolean regionTouched(List<Rect> rects, int rx, int rz) {
        // Unlike regionCovered, this counts semcoluna rectangles too.
        for (Rect r : rects) if (r.touchesRegion(rx, rz)) return true;
        return false;
    }
}
