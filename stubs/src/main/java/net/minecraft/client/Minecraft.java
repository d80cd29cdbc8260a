// Substituto da classe Minecraft do jogo (o cliente): mundo, camera, opcoes, desenho, tamanho da
// janela, pasta do jogo, servidor integrado e recursos. O exemplo preenche os campos.
package net.minecraft.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.resources.IResource;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;

public class Minecraft {

    private static Minecraft instance;

    public WorldClient field_71441_e;
    public EntityLivingBase field_71451_h;
    public final GameSettings field_71474_y = new GameSettings();
    public final RenderGlobal field_71438_f = new RenderGlobal(this);
    public final EntityRenderer field_71460_t = new EntityRenderer(this);
    public int field_71443_c, field_71440_d;
    public final File field_71412_D;
    /** Texto de depuracao ("n fps, m chunk updates"), escrito pelo exemplo uma vez por segundo. */
    public String field_71426_K = "0 fps, 0 chunk updates";
    public MinecraftServer servidorIntegrado;
    public ServerData dadosServidor;

    public Minecraft(File gameDir, int width, int height) {
        this.field_71412_D = gameDir;
        this.field_71443_c = width;
        this.field_71440_d = height;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public boolean func_71387_A() {
        return servidorIntegrado != null;
    }

    public MinecraftServer func_71401_C() {
        return servidorIntegrado;
    }

    public ServerData func_147104_D() {
        return dadosServidor;
    }

    /** Recursos lidos de assets/<dominio>/<caminho> na pasta do jogo; arquivo ausente lanca. */
    public IResourceManager func_110442_L() {
        return new IResourceManager() {
            @Override
            public IResource func_110536_a(ResourceLocation loc) throws IOException {
                final File f = new File(field_71412_D, "assets/" + loc.func_110624_b() + "/" + loc.func_110623_a());
                final InputStream in = new FileInputStream(f);
                return new IResource() {
                    @Override
                    public InputStream func_110527_b() {
                        return in;
                    }
                };
            }
        };
    }
}
