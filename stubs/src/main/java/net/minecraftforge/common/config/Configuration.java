// Stand-in da classe Configuration do Forge, escrita para este projeto (nao e o codigo original do Forge).
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps categories and their properties in insertion order, reading the file in the constructor
 * and writing everything back in save. parse collects '#' lines as notes for the next category or
 * property, turns "T:name=value" into a single value, and opens a list on "T:name <" that collects
 * lines until ">". Every get overload goes through find, which creates a missing property (or one
 * whose list-ness differs) from the default and sets changed. changed is also set by
 * setCategoryComment and Property.set, and cleared by load and by a successful save.
 */
public class Configuration {
    private static final String HASHES = "##########################################################################################################";
    private static final String DASHES = "#--------------------------------------------------------------------------------------------------------#";

    private final File file;
    private final Map<String, Category> categories = new LinkedHashMap<>();
    boolean changed;

    private static class Category {
        String comment;
        final Map<String, Property> props = new LinkedHashMap<>();
    }

    public Configuration(File file) {
        this.file = file;
        load(); // como no Forge, ja le o arquivo ao criar
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            parse(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parse(BufferedReader in) throws IOException {
        Category cat = null;
        Property listProp = null;
        List<String> items = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        boolean header = false; // dentro do bloco de comentario da categoria
        String line;
        while ((line = in.readLine()) != null) {
            String t = line.trim();
            if (listProp != null) {
                if (t.equals(">")) {
                    listProp.values = items.toArray(new String[0]);
                    listProp = null;
                } else if (!t.isEmpty()) {
                    items.add(t);
                }
            } else if (t.startsWith("#")) {
                if (cat == null && t.startsWith("#---")) {
                    header = true;
                    notes.clear();
                } else if (cat == null && t.startsWith("####")) {
                    header = false;
                } else if (cat != null || header) {
                    String c = t.substring(1);
                    notes.add(c.startsWith(" ") ? c.substring(1) : c);
                }
            } else if (cat == null) {
                if (t.endsWith("{")) {
                    cat = category(t.substring(0, t.length() - 1).trim());
                    cat.comment = join(notes);
                    notes.clear();
                }
                header = false;
            } else if (t.equals("}")) {
                cat = null;
                notes.clear();
            } else if (t.length() > 2 && t.charAt(1) == ':') {
                // linha de propriedade: T:nome=valor ou T:nome <
                String s = line.substring(line.indexOf(t.charAt(0)));
                char type = "IBDS".indexOf(t.charAt(0)) >= 0 ? t.charAt(0) : 'S';
                int eq = s.indexOf('=');
                Property p;
                if (eq >= 0) {
                    p = new Property(this, s.substring(2, eq).trim(), type, false);
                    p.value = s.substring(eq + 1);
                } else if (t.endsWith("<")) {
                    p = new Property(this, t.substring(2, t.length() - 1).trim(), type, true);
                    listProp = p;
                    items.clear();
                } else {
                    continue;
                }
                p.comment = join(notes);
                notes.clear();
                cat.props.put(p.name, p);
            }
        }
    }

    public void save() {
        StringBuilder sb = new StringBuilder("# Configuration file\n\n");
        for (Map.Entry<String, Category> e : categories.entrySet()) {
            Category cat = e.getValue();
            sb.append(HASHES).append('\n').append("# ").append(e.getKey()).append('\n');
            if (cat.comment != null) {
                sb.append(DASHES).append('\n');
                comment(sb, "", cat.comment);
            }
            sb.append(HASHES).append("\n\n").append(e.getKey()).append(" {\n");
            boolean prevNote = false;
            boolean first = true;
            for (Property p : cat.props.values()) {
                String note = p.fullComment();
                if (!first && (prevNote || note != null)) {
                    sb.append('\n');
                }
                comment(sb, "    ", note);
                if (p.list) {
                    sb.append("    ").append(p.type).append(':').append(p.name).append(" <\n");
                    for (String v : p.values) {
                        sb.append("        ").append(v).append('\n');
                    }
                    sb.append("     >\n");
                } else {
                    sb.append("    ").append(p.type).append(':').append(p.name).append('=').append(p.value).append('\n');
                }
                prevNote = note != null;
                first = false;
            }
            sb.append("}\n\n");
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(sb.toString());
            changed = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setCategoryComment(String category, String comment) {
        Category cat = category(category);
        if (!Objects.equals(cat.comment, comment)) {
            cat.comment = comment;
            changed = true;
        }
    }

    public Property get(String category, String key, int defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, int defaultValue, String comment) {
        return find(category, key, 'I', Integer.toString(defaultValue), null, comment, false, 0, 0, null);
    }

    public Property get(String category, String key, int defaultValue, String comment, int min, int max) {
        return find(category, key, 'I', Integer.toString(defaultValue), null, comment, true, min, max, null);
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        return find(category, key, 'B', Boolean.toString(defaultValue), null, comment, false, 0, 0, null);
    }

    public Property get(String category, String key, double defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, double defaultValue, String comment) {
        return find(category, key, 'D', Double.toString(defaultValue), null, comment, false, 0, 0, null);
    }

    public Property get(String category, String key, double defaultValue, String comment, double min, double max) {
        return find(category, key, 'D', Double.toString(defaultValue), null, comment, true, min, max, null);
    }

    public Property get(String category, String key, String defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return find(category, key, 'S', defaultValue, null, comment, false, 0, 0, null);
    }

    public Property get(String category, String key, String defaultValue, String comment, String[] validValues) {
        return find(category, key, 'S', defaultValue, null, comment, false, 0, 0, validValues);
    }

    public Property get(String category, String key, String[] defaultValue) {
        return get(category, key, defaultValue, null);
    }

    public Property get(String category, String key, String[] defaultValue, String comment) {
        return find(category, key, 'S', "", Property.clean(defaultValue), comment, false, 0, 0, null);
    }

    // acha ou cria a propriedade (defs != null significa lista). Sem comentario nem limites
    // e so uma consulta: padrao, comentario e limites ja guardados ficam como estao.
    private Property find(String category, String key, char type, String def, String[] defs,
            String comment, boolean bounded, double min, double max, String[] valid) {
        Category cat = category(category);
        Property p = cat.props.get(key);
        boolean list = defs != null;
        def = def == null ? "" : def;
        if (p == null || p.list != list) {
            p = new Property(this, key, type, list);
            p.value = def;
            p.values = list ? defs : new String[0];
            cat.props.put(key, p);
            changed = true;
        }
        p.type = type;
        String before = p.fullComment();
        boolean limits = bounded || valid != null;
        if (comment != null || limits || p.def.isEmpty()) {
            p.def = def;
        }
        if (comment != null || limits) {
            p.comment = comment;
        }
        if (limits) {
            p.bounded = bounded;
            p.min = min;
            p.max = max;
            p.valid = valid == null ? null : valid.clone();
        }
        // so conta como mudanca se o texto gravado no arquivo mudar
        if (!Objects.equals(before, p.fullComment())) {
            changed = true;
        }
        return p;
    }

    private Category category(String name) {
        Category cat = categories.get(name);
        if (cat == null) {
            cat = new Category();
            categories.put(name, cat);
        }
        return cat;
    }

    private static void comment(StringBuilder sb, String indent, String text) {
        if (text != null) {
            for (String l : text.split("\n", -1)) {
                sb.append(indent).append("# ").append(l).append('\n');
            }
        }
    }

    private static String join(List<String> lines) {
        return lines.isEmpty() ? null : String.join("\n", lines);
    }
}
