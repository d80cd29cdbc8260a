// Substituto do ReflectionHelper do FML.
package cpw.mods.fml.relauncher;

import java.lang.reflect.Field;

public class ReflectionHelper {

    /** Primeiro campo declarado com um dos nomes, ja acessivel; lanca se nenhum existe. */
    public static Field findField(Class<?> clazz, String... names) {
        for (String name : names) {
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new RuntimeException("Nenhum dos campos " + String.join(", ", names) + " em " + clazz.getName());
    }
}
