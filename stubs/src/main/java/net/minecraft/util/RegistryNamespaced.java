// Substituto do registro de nomes e ids do jogo (usado para os blocos).
package net.minecraft.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RegistryNamespaced {

    private final Map<String, Object> byName = new LinkedHashMap<String, Object>();
    private final Map<Object, String> names = new HashMap<Object, String>();
    private final Map<Integer, Object> byId = new HashMap<Integer, Object>();
    private final Map<Object, Integer> ids = new HashMap<Object, Integer>();

    public void func_148756_a(int id, String name, Object value) {
        byName.put(name, value);
        names.put(value, name);
        byId.put(id, value);
        ids.put(value, id);
    }

    /** "minecraft:nome" do objeto, ou null. */
    public String func_148750_c(Object value) {
        return names.get(value);
    }

    public Set<String> func_148742_b() {
        return byName.keySet();
    }

    public Object func_82594_a(String name) {
        return byName.get(name);
    }

    public int func_148757_b(Object value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public Object func_148754_a(int id) {
        return byId.get(id);
    }
}
