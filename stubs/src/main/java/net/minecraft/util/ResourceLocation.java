// Substituto de ResourceLocation do jogo: dominio e caminho de um recurso.
package net.minecraft.util;

public class ResourceLocation {

    private final String domain, path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    public String func_110624_b() {
        return domain;
    }

    public String func_110623_a() {
        return path;
    }
}
