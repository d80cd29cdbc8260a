// Stand-in da classe Property do Forge, escrita para este projeto (nao e o codigo original do Forge).
package net.minecraftforge.common.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one entry's text value or list, its default, its comment and its limits. getInt, getDouble
 * and getBoolean fall back to the default when the value does not parse, then to 0, 0.0 or false.
 * Every set marks the owner changed, and fullComment adds the range or valid values to the saved
 * comment.
 */
public class Property {
    final Configuration owner;
    final String name;
    char type;              // 'I', 'B', 'D' ou 'S'
    boolean list;
    String value = "";
    String[] values = new String[0];
    String def = "";
    String comment;
    boolean bounded;
    double min;
    double max;
    String[] valid;

    Property(Configuration owner, String name, char type, boolean list) {
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.list = list;
    }

    public int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return Integer.parseInt(def.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public boolean getBoolean() {
        String t = value.trim();
        if (t.equalsIgnoreCase("true")) {
            return true;
        }
        if (t.equalsIgnoreCase("false")) {
            return false;
        }
        return Boolean.parseBoolean(def.trim());
    }

    public double getDouble() {
        double v = parseDouble(value);
        if (Double.isNaN(v)) {
            v = parseDouble(def);
            return Double.isNaN(v) ? 0.0 : v;
        }
        return v;
    }

    public String getString() {
        return value;
    }

    public String[] getStringList() {
        return values.clone();
    }

    public void set(int v) {
        set(Integer.toString(v));
    }

    public void set(boolean v) {
        set(Boolean.toString(v));
    }

    public void set(double v) {
        set(Double.toString(v));
    }

    public void set(String v) {
        value = v == null ? "" : v;
        owner.changed = true;
    }

    public void set(String[] v) {
        values = clean(v);
        owner.changed = true;
    }

    // entradas de lista sao gravadas uma por linha: sem espacos nas pontas, sem vazias
    static String[] clean(String[] v) {
        List<String> out = new ArrayList<>();
        for (String s : v == null ? new String[0] : v) {
            if (s != null && !s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // comentario completo, como vai para o arquivo (com intervalo/valores validos)
    String fullComment() {
        String extra = null;
        if (bounded) {
            extra = "[range: " + num(min) + " ~ " + num(max) + ", default: " + def + "]";
        } else if (valid != null) {
            extra = "[valid: " + String.join(", ", valid) + ", default: " + def + "]";
        }
        if (extra == null) {
            return comment;
        }
        return comment == null ? extra : comment + " " + extra;
    }

    private String num(double d) {
        return type == 'I' ? Long.toString((long) d) : Double.toString(d);
    }
}
