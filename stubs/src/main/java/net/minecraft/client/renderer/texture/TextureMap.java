// Substituto do atlas de texturas do jogo: so o tipo (0 = blocos, 1 = itens).
package net.minecraft.client.renderer.texture;

public class TextureMap {

    private final int tipo;

    public TextureMap(int tipo) {
        this.tipo = tipo;
    }

    public int func_130086_a() {
        return tipo;
    }
}
