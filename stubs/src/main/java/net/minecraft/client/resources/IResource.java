// Substituto de IResource do jogo.
package net.minecraft.client.resources;

import java.io.InputStream;

public interface IResource {

    InputStream func_110527_b();
}
