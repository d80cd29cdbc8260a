// O exemplo: faz a parte do jogo (que nao existe aqui) para o mod rodar. Carrega o mod como o
// carregador faz, segura os mundos do servidor (dimensoes 0 e -1), roda o jogo a 20 ticks por
// segundo (tick do servidor, tick do cliente e, com tela, um quadro) e le linhas digitadas como
// o chat: /horizonte, /horizontec e os poucos comandos do jogo que os trabalhos pedem.
// Com --servidor e o servidor dedicado do jogo: o proxy do lado servidor, sem janela, sem cliente
// e sem jogador; as linhas sao comandos do console, mandados pelo proprio servidor.
// Uso: Exemplo [--servidor] [pastaDoJogo] [mundo] [largura] [altura] [shaderpack]
package exemplo;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppedEvent;
import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChunkCoordinates;
import net.minecraft.world.MinecraftException;
import net.minecraft.world.WorldServer;
import net.minecraft.world.gen.ChunkProviderGenerate;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.MinecraftForge;
import net.optifine.shaders.Shaders;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

public class Exemplo {

    public static final String MOD = "com.welnoza.eisenhorizons.EisenHorizonsMod";
    /** Extensao do mundo gerado em volta do spawn, em chunks (-Dexemplo.raio muda). */
    public static final int RAIO_CHUNKS = Integer.getInteger("exemplo.raio", 16);

    public final File pasta;
    public final String mundo;
    /** O cliente; null no servidor dedicado. */
    public final Minecraft mc;
    public MinecraftServer servidor;
    public EntityPlayerMP jogador;
    public boolean tela;
    public volatile boolean rodando = true;
    private Object mod;
    private String screenshot;
    private int quadros;
    private long proximoSegundo = System.currentTimeMillis() + 1000;
    private final FloatBuffer corDaNevoa = BufferUtils.createFloatBuffer(4);
    private final ConcurrentLinkedQueue<String> linhas = new ConcurrentLinkedQueue<String>();

    public Exemplo(File pasta, String mundo, int largura, int altura, boolean dedicado) {
        this.pasta = pasta;
        this.mundo = mundo;
        this.mc = dedicado ? null : new Minecraft(pasta, largura, altura);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("org.lwjgl.librarypath") == null)
            System.setProperty("org.lwjgl.librarypath", new File("target/natives").getAbsolutePath());
        boolean dedicado = args.length > 0 && "--servidor".equals(args[0]);
        if (dedicado) args = Arrays.copyOfRange(args, 1, args.length);
        final Exemplo jogo = new Exemplo(new File(args.length > 0 ? args[0] : "jogo"),
                args.length > 1 ? args[1] : "Mundo",
                args.length > 2 ? Integer.parseInt(args[2]) : 854, args.length > 3 ? Integer.parseInt(args[3]) : 480, dedicado);
        if (!dedicado) jogo.abrirTela();
        if (args.length > 4) jogo.shaderpack(args[4]);
        jogo.iniciar();
        Thread leitor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    String s;
                    while ((s = in.readLine()) != null) jogo.linhas.add(s);
                } catch (Exception ignored) {
                }
                jogo.linhas.add("/sair");
            }
        }, "Chat");
        leitor.setDaemon(true);
        leitor.start();
        while (jogo.rodando) {
            long inicio = System.currentTimeMillis();
            String s;
            while (jogo.rodando && (s = jogo.linhas.poll()) != null) jogo.linha(s);
            if (!jogo.rodando) break;
            jogo.tick();
            long resto = 50 - (System.currentTimeMillis() - inicio);
            if (resto > 0) Thread.sleep(resto);
        }
        System.exit(0);
    }

    /** Abre a janela do LWJGL; sem tela (ou sem as bibliotecas nativas) o jogo segue sem quadros. */
    public boolean abrirTela() {
        try {
            Display.setDisplayMode(new DisplayMode(mc.field_71443_c, mc.field_71440_d));
            Display.setTitle("EisenHorizons - exemplo");
            Display.create(new PixelFormat().withDepthBits(24));
            tela = true;
        } catch (Throwable t) {
            System.out.println("Sem tela, seguindo sem quadros: " + (t.getCause() != null ? t.getCause() : t));
        }
        return tela;
    }

    /** Liga (ou, com "off", desliga) o shaderpack de mentira. */
    public void shaderpack(String nome) {
        Shaders.shaderPackLoaded = !"off".equalsIgnoreCase(nome);
        Shaders.pack = Shaders.shaderPackLoaded ? nome : "";
        System.out.println(Shaders.shaderPackLoaded ? "Shaderpack: " + nome : "Shaderpack desligado.");
    }

    // ---------- carga do mod e do mundo ----------

    /** Carrega o mod, sobe o servidor (integrado ou dedicado) e, com cliente, entra no mundo com o jogador. */
    public void iniciar() throws Exception {
        Class<?> c = Class.forName(MOD);
        Mod info = c.getAnnotation(Mod.class);
        mod = c.newInstance();
        for (Field f : c.getDeclaredFields()) {
            if (f.isAnnotationPresent(Mod.Instance.class)) f.set(null, mod);
            SidedProxy p = f.getAnnotation(SidedProxy.class);
            // O jogo de um jogador e o lado cliente; o servidor dedicado, o lado servidor.
            if (p != null) f.set(null, Class.forName(mc != null ? p.clientSide() : p.serverSide()).newInstance());
        }
        ciclo(new FMLPreInitializationEvent(new File(pasta, "config/" + info.modid() + ".cfg")));
        ciclo(new FMLInitializationEvent());
        if (mc != null) MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Post(new TextureMap(0)));

        File save = new File(pasta, "saves/" + mundo);
        DimensionManager.setWorld(0, new WorldServer(save, 0, new ChunkProviderGenerate(mundo.hashCode(), RAIO_CHUNKS, false)));
        DimensionManager.setWorld(-1, new WorldServer(save, -1, new ChunkProviderGenerate(mundo.hashCode() + 1, RAIO_CHUNKS, true)));
        servidor = new MinecraftServer(mundo);
        if (mc != null) mc.servidorIntegrado = servidor;
        ciclo(new FMLServerStartingEvent(servidor));
        if (mc == null) return;

        jogador = new EntityPlayerMP("Jogador");
        jogador.nivelOperador = 4;
        aoSpawn(0, 0, true);
        servidor.func_71203_ab().field_72404_b.add(jogador);
        SimpleNetworkWrapper.conexaoCliente = new NetHandlerPlayServer(jogador);
        mc.field_71451_h = jogador;
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(jogador));
    }

    /** Chama os metodos @Mod.EventHandler do mod que recebem esse evento. */
    private void ciclo(Object evento) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(evento))
                m.invoke(mod, evento);
        }
    }

    // ---------- o laco do jogo ----------

    /** Um tick: servidor, cliente e, com tela, um quadro. */
    public void tick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (Integer d : DimensionManager.getIDs()) DimensionManager.getWorld(d).tempo++;
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        if (mc == null) return;
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.field_71441_e != null) {
            mc.field_71441_e.tempo = DimensionManager.getWorld(jogador.field_71093_bK).tempo;
            jogador.field_70142_S = jogador.field_70165_t;
            jogador.field_70137_T = jogador.field_70163_u;
            jogador.field_70136_U = jogador.field_70161_v;
            jogador.field_70126_B = jogador.field_70177_z;
            mc.field_71438_f.func_72712_a();
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (tela) quadro(1f);
    }

    /** Um quadro na ordem do jogo: inicio, ceu, nevoa, fim do mundo, HUD, fim. */
    public void quadro(float pt) {
        if (Display.isCloseRequested()) linhas.add("/sair");
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, pt));
        WorldClient w = mc.field_71441_e;
        if (w != null) {
            GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
            GL11.glClearColor(0, 0, 0, 1);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            if (Shaders.shaderPackLoaded) Shaders.beginRender(mc.field_71443_c, mc.field_71440_d);
            float longe = mc.field_71474_y.field_151451_c * 16;
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glLoadIdentity();
            // Perspectiva de 70 graus na vertical, como o jogo.
            double t = 0.05 * Math.tan(Math.toRadians(35));
            double a = mc.field_71443_c / (double) mc.field_71440_d;
            GL11.glFrustum(-t * a, t * a, -t, t, 0.05, longe * 2);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
            GL11.glRotatef(jogador.field_70125_A, 1, 0, 0);
            GL11.glRotatef(jogador.field_70177_z + 180f, 0, 1, 0);
            GL11.glTranslated(0, -1.62, 0);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_FOG);
            GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
            GL11.glFogf(GL11.GL_FOG_START, longe * 0.25f);
            GL11.glFogf(GL11.GL_FOG_END, longe);
            corDaNevoa.clear();
            corDaNevoa.put(mc.field_71438_f.corDoCeu(pt)).flip();
            GL11.glFog(GL11.GL_FOG_COLOR, corDaNevoa);
            MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.RenderFogEvent(jogador, Blocks.field_150350_a, pt, -1));
            IRenderHandler ceu = w.field_73011_w.getSkyRenderer();
            if (ceu != null) ceu.render(pt, w, mc);
            else mc.field_71438_f.func_72714_a(pt);
            mc.field_71438_f.montar();
            MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.RenderFogEvent(jogador, Blocks.field_150350_a, pt, 0));
            MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(pt));
            if (Shaders.shaderPackLoaded) Shaders.endRender();
            GL11.glDisable(GL11.GL_FOG);
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.ALL, pt));
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, pt));
        if (screenshot != null) salvarTela(new File(screenshot));
        screenshot = null;
        Display.update();
        // O texto de depuracao, uma vez por segundo, como o jogo.
        quadros++;
        long agora = System.currentTimeMillis();
        if (agora >= proximoSegundo) {
            mc.field_71426_K = quadros + " fps, " + mc.field_71438_f.montados + " chunk updates";
            quadros = 0;
            mc.field_71438_f.montados = 0;
            proximoSegundo = agora + 1000;
        }
    }

    /** Le a imagem do quadro e grava em PNG. */
    public void salvarTela(File arquivo) {
        int w = mc.field_71443_c, h = mc.field_71440_d;
        ByteBuffer px = BufferUtils.createByteBuffer(w * h * 4);
        GL11.glReadBuffer(GL11.GL_BACK);
        GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int i = ((h - 1 - y) * w + x) * 4;
            img.setRGB(x, y, (px.get(i) & 0xFF) << 16 | (px.get(i + 1) & 0xFF) << 8 | (px.get(i + 2) & 0xFF));
        }
        try {
            File dir = arquivo.getAbsoluteFile().getParentFile();
            if (!dir.isDirectory()) dir.mkdirs();
            ImageIO.write(img, "png", arquivo);
            System.out.println("Tela salva em " + arquivo);
        } catch (Exception e) {
            System.out.println("Falha ao salvar a tela: " + e);
        }
    }

    // ---------- o chat ----------

    /** Uma linha digitada: com Tab no fim mostra as sugestoes; senao roda como o chat (ou o console). */
    public void linha(String s) {
        if (s.endsWith("\t")) {
            String l = s.substring(0, s.length() - 1);
            List<String> opcoes;
            if (mc != null && ClientCommandHandler.instance.comando(l) != null)
                opcoes = ClientCommandHandler.instance.func_71558_b(jogador, l);
            else {
                opcoes = servidor.func_71187_D().func_71558_b(quem(), l);
                // O nome do comando completa com os dois lados, como no chat do jogo.
                if (mc != null && !l.contains(" ")) opcoes.addAll(ClientCommandHandler.instance.func_71558_b(jogador, l));
            }
            System.out.println(opcoes.isEmpty() ? "(sem sugestoes)" : String.join(", ", opcoes));
            return;
        }
        s = s.trim();
        if (s.isEmpty()) return;
        if (!s.startsWith("/")) {
            msg("<" + quem().func_70005_c_() + "> " + s);
            return;
        }
        String[] p = s.substring(1).split(" +");
        try {
            if ("sair".equals(p[0]) || "quit".equals(p[0])) sair();
            else if (mc == null) servidor.func_71187_D().func_71556_a(servidor, s);
            else if ("tp".equals(p[0])) tp(p);
            else if ("dim".equals(p[0])) dimensao(Integer.parseInt(p[1]));
            else if ("give".equals(p[0])) dar(p);
            else if ("respawn".equals(p[0])) renascer();
            else if ("screenshot".equals(p[0])) {
                screenshot = p.length > 1 ? p[1] : new File(pasta, "screenshots/tela.png").getPath();
                // Com um pack ligado, "/screenshot arquivo 1" mostra a cor 1 do pack.
                Shaders.mostrar = p.length > 2 ? Integer.parseInt(p[2]) : 0;
            }
            else if ("shader".equals(p[0])) shaderpack(p.length > 1 ? p[1] : "off");
            else if ("texturas".equals(p[0])) MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Post(new TextureMap(0)));
            else if ("hora".equals(p[0])) DimensionManager.getWorld(jogador.field_71093_bK).tempo = Long.parseLong(p[1]);
            else if (ClientCommandHandler.instance.comando(s) != null) ClientCommandHandler.instance.func_71556_a(jogador, s);
            else servidor.func_71187_D().func_71556_a(jogador, s);
        } catch (NumberFormatException e) {
            msg("\u00a7cNumero invalido: " + e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            msg("\u00a7cFaltam argumentos. Uso: /tp x y z [yaw pitch] | /dim <d> | /give <bloco> [meta] | /respawn | /screenshot [arquivo [cor do pack]] | /shader <pack|off> | /texturas | /hora <ticks> | /sair");
        } catch (Exception e) {
            msg("\u00a7cErro: " + e);
        }
    }

    private void msg(String s) {
        quem().func_145747_a(new ChatComponentText(s));
    }

    /** Quem manda as linhas: o jogador, ou o servidor no console do dedicado. */
    private ICommandSender quem() {
        return mc != null ? jogador : servidor;
    }

    private void tp(String[] p) {
        jogador.func_70012_b(Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                p.length > 4 ? Float.parseFloat(p[4]) : jogador.field_70177_z,
                p.length > 5 ? Float.parseFloat(p[5]) : jogador.field_70125_A);
        msg("Teleportado para " + p[1] + ", " + p[2] + ", " + p[3]);
    }

    /** Troca de dimensao: o jogador vai ao spawn do outro mundo e o cliente troca de mundo. */
    public void dimensao(int d) {
        WorldServer w = DimensionManager.getWorld(d);
        if (w == null) {
            msg("\u00a7cA dimensao " + d + " nao existe.");
            return;
        }
        aoSpawn(d, jogador.field_70177_z, true);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(jogador, d));
        msg("Dimensao " + d);
    }

    /** Renasce no spawn da dimensao 0, como depois de morrer. */
    public void renascer() {
        aoSpawn(0, 0, false);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(jogador));
        msg("Renasceu no spawn.");
    }

    /** Poe o jogador no spawn do mundo da dimensao d; o cliente troca de mundo se ela mudou (ou sempre, com novoMundo). */
    private void aoSpawn(int d, float yaw, boolean novoMundo) {
        ChunkCoordinates s = DimensionManager.getWorld(d).func_72861_E();
        if (novoMundo || jogador.field_71093_bK != d)
            mc.field_71441_e = new WorldClient(mc, d);
        jogador.field_71093_bK = d;
        jogador.func_70012_b(s.field_71574_a + 0.5, s.field_71572_b, s.field_71573_c + 0.5, yaw, 0);
    }

    private void dar(String[] p) {
        String nome = p[1].contains(":") ? p[1] : "minecraft:" + p[1];
        Block b = (Block) Block.field_149771_c.func_82594_a(nome);
        if (b == null) {
            msg("\u00a7cThere is no such block with name " + nome);
            return;
        }
        jogador.naMao = new ItemStack(Item.func_150898_a(b), 1, p.length > 2 ? Integer.parseInt(p[2]) : 0);
        msg("Na mao: " + nome + (p.length > 2 ? "@" + p[2] : ""));
    }

    /** Sai do servidor (com cliente), para o servidor e termina. */
    public void sair() throws Exception {
        rodando = false;
        if (mc != null) {
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(jogador));
            servidor.func_71203_ab().field_72404_b.remove(jogador);
            jogador.field_71135_a = null;
            SimpleNetworkWrapper.conexaoCliente = null;
            FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
            mc.field_71441_e = null;
            mc.field_71451_h = null;
        }
        for (Integer d : DimensionManager.getIDs()) {
            try {
                DimensionManager.getWorld(d).func_73044_a(true, null);
            } catch (MinecraftException e) {
                System.out.println(e.getMessage());
            }
        }
        ciclo(new FMLServerStoppedEvent());
        servidor.func_71263_m();
        for (Integer d : DimensionManager.getIDs()) DimensionManager.setWorld(d, null);
        if (mc != null) {
            mc.servidorIntegrado = null;
            // O cliente esvazia o que ficou na fila (a limpeza chega por runOnClient).
            FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        if (tela) Display.destroy();
        tela = false;
        System.out.println("Saiu.");
    }
}
