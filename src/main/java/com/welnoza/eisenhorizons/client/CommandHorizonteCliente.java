/*
 * Implements the client-side /horizontec chat command, which reads and changes the far-terrain
 * settings in HorizonConfig while the game runs. The main handler routes on the first argument,
 * validates and bounds the numbers, writes the matching static config field and calls
 * HorizonConfig.save() before confirming in chat. Changes to perto and qualidade also discard the
 * existing FarTerrainRenderer meshes, and effect toggles reset its build statistics. The info
 * subcommand only reads ClientTileStore, FarTerrainRenderer and ShaderCompat state, and the tab
 * completer offers the same keywords the handler accepts.
 */
package com.welnoza.eisenhorizons.client;

import com.welnoza.eisenhorizons.config.HorizonConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * /horizontec - diagnostico, ajustes e experimentos de efeitos em tempo real.
 */
public class CommandHorizonteCliente extends CommandBase {

    /**
     * Shared by efeito() both as the hint shown with the current effect state and as the error
     * text for any malformed effect arguments.
     */
    private static final String EFEITO_USO = "/horizontec efeito <ruido | sombreamento | oclusao | agua | camadas | dianoite | todos> <on | off>  (ruido aceita tambem a forca, ex.: 0.08)";

    /**
     * The name players type after the slash; the usage text below and the completion list build on
     * it.
     */
    @Override
    public String func_71517_b() {
        return "horizontec";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/horizontec <on | off | info | distancia <blocos> | nevoa <inicio> <fim> | perto <blocos> | atraso <ms> | raiominimo <blocos> | entrada <ms> | efeito <nome> <on|off> | shader <auto|integrado|off|forcar> | qualidade <n> | estilo <blocos|suave>>";
    }

    /**
     * Permission level 0, so no operator rights are needed.
     */
    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true; // comando client-side, sempre disponivel
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments the command behaves as info. Lowercasing with Locale.ROOT makes ON,
        // Info and so on match without depending on the player's system locale.
        String sub = args.length == 0 ? "info" : args[0].toLowerCase(Locale.ROOT);

        if ("on".equals(sub) || "off".equals(sub)) {
            // One branch serves both words: "on" gives true and "off" gives false.
            HorizonConfig.ativado = "on".equals(sub);
            HorizonConfig.save();
            msg(sender, HorizonConfig.ativado
                    ? EnumChatFormatting.GREEN + "Terreno distante ligado."
                    : EnumChatFormatting.GRAY + "Terreno distante desligado.");
            return;
        }

        if ("distancia".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            // The bounded parser rejects text that is not an integer, or is outside 256 to 16384
            // blocks, with a command error before the field is touched.
            HorizonConfig.distanciaMaxima = func_71532_a(sender, args[1], 256, 16384);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Distancia do terreno distante: "
                    + HorizonConfig.distanciaMaxima + " blocos.");
            return;
        }

        if ("nevoa".equals(sub)) {
            if (args.length < 3) {
                throw new WrongUsageException(
                        "/horizontec nevoa <inicio> <fim>  (em blocos, ex.: 1536 3072)");
            }
            // The start may be 0 but the end must be at least 16. Both are parsed before either
            // field is written, so a failed check leaves the old fog unchanged.
            int inicio = func_71532_a(sender, args[1], 0, 16384);
            int fim = func_71532_a(sender, args[2], 16, 16384);
            // For example, 1536 3072 is accepted, while 3072 3072 or 3072 1536 is rejected,
            // because fog must have a positive width.
            if (fim <= inicio) {
                throw new WrongUsageException(
                        "O fim da nevoa precisa ser maior que o inicio.");
            }
            HorizonConfig.nevoaInicio = inicio;
            HorizonConfig.nevoaFim = fim;
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Nevoa: comeca em " + inicio
                    + " e fecha em " + fim + " blocos.");
            // The new values are still kept; this only warns. With distanciaMaxima 2048 and fim
            // 3072 the warning suggests /horizontec distancia 3072, which always fits that
            // command's range because fim is at most 16384.
            if (fim > HorizonConfig.distanciaMaxima) {
                msg(sender, EnumChatFormatting.GOLD + "Aviso: o terreno distante para em "
                        + HorizonConfig.distanciaMaxima + " blocos, antes da nevoa fechar -- a borda "
                        + "vai aparecer cortada. Use /horizontec distancia " + fim + ".");
            }
            return;
        }

        if ("shader".equals(sub)) {
            // The mode is matched case-insensitively and must be one of the four words. A missing
            // or unknown word shows the usage with a short explanation of auto.
            if (args.length < 2 || (!"auto".equalsIgnoreCase(args[1])
                    && !"off".equalsIgnoreCase(args[1])
                    && !"forcar".equalsIgnoreCase(args[1])
                    && !"integrado".equalsIgnoreCase(args[1]))) {
                throw new WrongUsageException(
                        "/horizontec shader <auto | integrado | off | forcar>  "
                        + "(auto: pack com EisenHorizons no nome = integrado, outro pack = por cima do shader)");
            }
            // Stored in lowercase, so FORCAR and forcar save the same value.
            HorizonConfig.modoShader = args[1].toLowerCase(Locale.ROOT);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Modo shader: " + HorizonConfig.modoShader
                    + " (shaderpack do OptiFine "
                    + (ShaderCompat.shadersOn() ? "ligado" : "desligado/nao encontrado") + ").");
            return;
        }

        if ("efeito".equals(sub)) {
            efeito(sender, args);
            return;
        }

        if ("raiominimo".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException(
                        "/horizontec raiominimo <blocos>  (terreno distante nunca mais perto que isso; 0 = desliga)");
            }
            // 0 to 512 blocks, where 0 turns the minimum radius off according to the usage text.
            HorizonConfig.raioMinimo = func_71532_a(sender, args[1], 0, 512);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Terreno distante nunca a menos de "
                    + HorizonConfig.raioMinimo + " blocos da camera.");
            return;
        }

        if ("entrada".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException(
                        "/horizontec entrada <ms>  (ao entrar/teleportar, terreno distante so alem da render distance; 0 = desliga)");
            }
            // 0 to 60000 ms, where 0 turns the smooth entry off.
            HorizonConfig.entradaSuave = func_71532_a(sender, args[1], 0, 60000);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Entrada suave: "
                    + HorizonConfig.entradaSuave + " ms.");
            return;
        }

        if ("atraso".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException(
                        "/horizontec atraso <ms>  (tempo que o chunk real precisa estar carregado antes do terreno distante sumir)");
            }
            // 0 to 30000 ms.
            HorizonConfig.atrasoOcultar = func_71532_a(sender, args[1], 0, 30000);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Terreno distante some "
                    + HorizonConfig.atrasoOcultar + " ms depois do chunk real carregar.");
            return;
        }

        if ("perto".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException(
                        "/horizontec perto <blocos>  (detalhe maximo ate essa distancia alem dos chunks reais)");
            }
            HorizonConfig.detalhePerto = func_71532_a(sender, args[1], 0, 4096);
            HorizonConfig.save();
            // Unlike distancia, nevoa and atraso, this setting also discards every existing
            // far-terrain mesh after saving.
            FarTerrainRenderer.clearAll();
            msg(sender, EnumChatFormatting.GREEN + "Detalhe maximo ate "
                    + HorizonConfig.detalhePerto + " blocos alem dos chunks reais.");
            return;
        }

        if ("estilo".equals(sub)) {
            if (args.length < 2 || (!"blocos".equalsIgnoreCase(args[1])
                    && !"suave".equalsIgnoreCase(args[1]))) {
                throw new WrongUsageException("/horizontec estilo <blocos | suave>");
            }
            // Any value other than blocos that got past the check is suave, so the flag is true
            // only for blocos.
            HorizonConfig.estiloBlocos = "blocos".equalsIgnoreCase(args[1]);
            HorizonConfig.save();
            msg(sender, EnumChatFormatting.GREEN + "Estilo do terreno distante: "
                    + (HorizonConfig.estiloBlocos ? "blocos" : "suave") + ".");
            return;
        }

        if ("qualidade".equals(sub)) {
            if (args.length < 2) {
                throw new WrongUsageException("/horizontec qualidade <0.25 - 8>");
            }
            // Parsed as a double between 0.25 and 8.0 and narrowed to float for the config field.
            HorizonConfig.qualidade = (float) func_110661_a(sender, args[1], 0.25, 8.0);
            HorizonConfig.save();
            FarTerrainRenderer.clearAll(); // qualidade mudou - descarta as malhas existentes
            msg(sender, EnumChatFormatting.GREEN + "Qualidade do terreno distante: "
                    + HorizonConfig.qualidade + "x.");
            return;
        }

        if ("info".equals(sub)) {
            // Integer.MIN_VALUE in ClientTileStore.dim means no far-terrain data has arrived, so
            // the detailed lines would have nothing to report.
            if (ClientTileStore.dim == Integer.MIN_VALUE) {
                msg(sender, EnumChatFormatting.GRAY
                        + "O servidor nao enviou terreno distante (mod ausente no servidor, "
                        + "ou nada gerado).");
                return;
            }
            // Regions on disk are shown as available out of expected, then split into those from
            // the package or cache and those downloaded. Tiles in RAM and their approximate size
            // follow, formatted with no decimals.
            msg(sender, EnumChatFormatting.YELLOW + "EisenHorizons "
                    + (HorizonConfig.ativado ? "ligado" : "desligado")
                    + " | DIM" + ClientTileStore.dim
                    + ": " + ClientTileStore.availableCount() + "/" + ClientTileStore.expectedCount()
                    + " regioes no disco (" + ClientTileStore.fromCache + " do pacote/cache"
                    + ", " + ClientTileStore.downloaded + " baixadas)"
                    + " | na RAM: " + ClientTileStore.tiles().size()
                    + String.format(Locale.ROOT, " (~%.0f MB)", ClientTileStore.residentMb()));
            // Fog limits come from the renderer, not from the config, and are cast to int for
            // display.
            msg(sender, EnumChatFormatting.GRAY + "Nevoa "
                    + (int) FarTerrainRenderer.fogStart() + " - " + (int) FarTerrainRenderer.fogEnd()
                    + " | detalhe maximo ate +" + HorizonConfig.detalhePerto + " blocos"
                    + " | atraso " + HorizonConfig.atrasoOcultar + " ms"
                    + " | raio minimo " + HorizonConfig.raioMinimo
                    + " | entrada suave " + HorizonConfig.entradaSuave + " ms ("
                    + FarTerrainRenderer.graceText() + ")"
                    + " | desenhado pelo gancho: " + FarTerrainRenderer.lastHook);
            msg(sender, EnumChatFormatting.GRAY + "Distancia "
                    + HorizonConfig.distanciaMaxima + " | qualidade " + HorizonConfig.qualidade
                    + "x | estilo " + (HorizonConfig.estiloBlocos ? "blocos" : "suave")
                    + " | resolucao " + ClientTileStore.baseStep()
                    + " | " + Minecraft.func_71410_x().field_71426_K
                    + " | malhas: " + FarTerrainRenderer.lastDrawn + " desenhados, "
                    + FarTerrainRenderer.nodeCount() + " em memoria");
            // Uses the same summary as the efeito subcommand, so both report effects identically.
            msg(sender, EnumChatFormatting.GRAY + "Efeitos: " + efeitos());
            msg(sender, EnumChatFormatting.GRAY + "Custo: " + FarTerrainRenderer.statsText());
            msg(sender, EnumChatFormatting.GRAY + "Shader: modo " + HorizonConfig.modoShader
                    + " -> " + ShaderCompat.modeName()
                    + " | shaderpack "
                    + (ShaderCompat.shadersOn() ? "\"" + ShaderCompat.packName() + "\"" : "desligado")
                    + " | tiles com camadas: " + ClientTileStore.layeredTiles() + "/"
                    + ClientTileStore.tiles().size());
            return;
        }

        // Reached by any first word not handled above, including a typo of a valid subcommand.
        throw new WrongUsageException(func_71518_a(sender));
    }

    /** Liga/desliga os efeitos opcionais testaveis em tempo real. */
    private static void efeito(ICommandSender sender, String[] args) {
        // Typing only efeito is not an error: it lists the current effects and the syntax.
        if (args.length < 2) {
            msg(sender, EnumChatFormatting.YELLOW + "Efeitos: " + efeitos());
            msg(sender, EnumChatFormatting.GRAY + EFEITO_USO);
            return;
        }
        if (args.length < 3) {
            throw new WrongUsageException(EFEITO_USO);
        }
        String nome = args[1].toLowerCase(Locale.ROOT);
        String val = args[2].toLowerCase(Locale.ROOT);
        // Three states: TRUE for on, FALSE for off, and null for anything else. Null is an error
        // for every effect except ruido.
        Boolean on = "on".equals(val) ? Boolean.TRUE : "off".equals(val) ? Boolean.FALSE : null;

        // ruido tambem aceita uma forca numerica direta (ex.: /horizontec efeito ruido 0.08)
        if ("ruido".equals(nome) && on == null) {
            // For ruido, a non-on/off value must parse as a number from 0 to 0.5. For example,
            // 0.08 sets force 0.08 and turns noise on, 0 turns it off, and abc fails before either
            // field changes.
            HorizonConfig.ruidoForca =
                    (float) func_110661_a(sender, val, 0.0, 0.5);
            HorizonConfig.ruido = HorizonConfig.ruidoForca > 0f;
        } else if (on == null) {
            throw new WrongUsageException(EFEITO_USO);
        } else if ("ruido".equals(nome)) {
            // Plain on or off keeps the last noise force.
            HorizonConfig.ruido = on;
        } else if ("sombreamento".equals(nome) || "sombra".equals(nome)) {
            HorizonConfig.sombreamento = on;
        } else if ("oclusao".equals(nome) || "ao".equals(nome)) {
            HorizonConfig.oclusao = on;
        } else if ("agua".equals(nome)) {
            HorizonConfig.aguaTransparente = on;
        } else if ("camadas".equals(nome)) {
            HorizonConfig.desenharCamadas = on;
        } else if ("dianoite".equals(nome)) {
            HorizonConfig.diaNoite = on;
        } else if ("todos".equals(nome)) {
            HorizonConfig.ruido = on;
            HorizonConfig.sombreamento = on;
            HorizonConfig.oclusao = on;
            HorizonConfig.aguaTransparente = on;
            HorizonConfig.desenharCamadas = on;
            HorizonConfig.diaNoite = on;
        } else {
            throw new WrongUsageException(EFEITO_USO);
        }
        // Reached only after a valid change, because every invalid path above throws first. The
        // renderer's build statistics, shown under Custo by info, are then reset.
        HorizonConfig.save();
        FarTerrainRenderer.resetBuildStats();
        msg(sender, EnumChatFormatting.GREEN + "Efeitos: " + efeitos());
    }

    /**
     * Builds one summary line from the six effect flags. The noise force is shown only while noise
     * is on.
     */
    static String efeitos() {
        return "ruido " + (HorizonConfig.ruido ? "on (" + HorizonConfig.ruidoForca + ")" : "off")
                + ", sombreamento " + (HorizonConfig.sombreamento ? "on" : "off")
                + ", oclusao " + (HorizonConfig.oclusao ? "on" : "off")
                + ", agua transparente " + (HorizonConfig.aguaTransparente ? "on" : "off")
                + ", camadas " + (HorizonConfig.desenharCamadas ? "on" : "off")
                + ", dia/noite " + (HorizonConfig.diaNoite ? "on" : "off");
    }

    /**
     * Sends each text as one chat message to the sender.
     */
    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    /**
     * Suggestions depend on argument position and on the subcommand already typed.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // The first word is completed from every subcommand the handler accepts.
        if (args.length == 1)
            return func_71530_a(args, new String[]{"on", "off", "info", "distancia", "nevoa",
                    "perto", "atraso", "raiominimo", "entrada", "efeito", "shader", "qualidade", "estilo"});
        // Only the canonical effect names are offered here.
        if (args.length == 2 && "efeito".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"ruido", "sombreamento", "oclusao", "agua",
                    "camadas", "dianoite", "todos"});
        if (args.length == 3 && "efeito".equalsIgnoreCase(args[0])) {
            // ruido aceita on/off OU uma forca numerica -- da sugestoes de forca
            return "ruido".equalsIgnoreCase(args[1])
                    ? func_71530_a(args, new String[]{"on", "off", "0.05", "0.08", "0.15"})
                    : func_71530_a(args, new String[]{"on", "off"});
        }
        // Offers the same four modes the shader branch accepts.
        if (args.length == 2 && "shader".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"auto", "integrado", "off", "forcar"});
        if (args.length == 2 && "estilo".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"blocos", "suave"});
        // null means no suggestions for any other position or subcommand, such as numeric
        // arguments.
        return null;
    }
}
