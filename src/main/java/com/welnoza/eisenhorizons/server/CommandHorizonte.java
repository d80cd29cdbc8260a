/*
 * Handles the server-side /horizonte command by branching on the first argument to sub-handlers.
 * These report progress, reload settings and tiles, edit the two block lists and the exclusion
 * rectangles, print a column diagnosis, or start a distant-terrain generation job. Each path that
 * starts a TileGenerator first checks TileGenerator.running() and saves the target world. It then
 * builds a job whose finish listener passes its work to TileSender.runOnServer, which reloads
 * ServerTileStore for that dimension and broadcasts its index again. Exclusion edits are saved
 * through Exclusions and at once trigger a forced rebuild of only the regions they touch.
 * Block-list edits are saved through HorizonConfig.setLista and need a later forced generation.
 */
package com.welnoza.eisenhorizons.server;

import com.welnoza.eisenhorizons.config.HorizonConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChunkCoordinates;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.MathHelper;
import net.minecraft.world.MinecraftException;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

/** /horizonte ... - gera o terreno distante (server-side). */
public class CommandHorizonte extends CommandBase {

    @Override public String func_71517_b()      { return "horizonte"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        // The same text is thrown as the WrongUsageException message when no argument is given or
        // no subcommand matches.
        return "/horizonte <gerar [dimensao] [raio] [forcar] | area <x1> <z1> <x2> <z2> [dimensao] | excluir <x1> <z1> <x2> <z2> [dimensao] [nome] | excluir lista | excluir remover <n> | refazer <x1> <z1> <x2> <z2> | coluna [x z] | semcoluna area <x1> <z1> <x2> <z2> <acimaDeY> | blocos [texto|mao] | semcoluna|invisivel <mao [todas]|lista|remover n|mod:nome> | status | recarregar>";
    }

    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_71515_b(final ICommandSender sender, String[] args) {
        if (args.length == 0) throw new WrongUsageException(func_71518_a(sender));
        // Only the subcommand is lowercased, with Locale.ROOT, so matching does not depend on the
        // server's language settings; later words keep their case and are compared with
        // equalsIgnoreCase where needed.
        String sub = args[0].toLowerCase(Locale.ROOT);

        if ("status".equals(sub)) {
            // Progress of the running job is shown first. Apart from that, each loaded dimension
            // is listed with its tile count, and dimensions whose store holds zero tiles are left
            // out.
            TileGenerator job = TileGenerator.running();
            if (job == null) msg(sender, EnumChatFormatting.GRAY + "Nenhuma geracao rodando.");
            else msg(sender, EnumChatFormatting.YELLOW + "Gerando DIM" + job.dim + ": "
                    + job.done + "/" + job.total + " regioes (" + job.written + " novas, "
                    + job.skipped + " ja atualizadas).");
            for (int dim : DimensionManager.getIDs()) {
                int n = ServerTileStore.tiles(dim).size();
                if (n > 0) msg(sender, EnumChatFormatting.GRAY + "DIM" + dim + ": " + n + " tiles prontos.");
            }
            return;
        }

        if ("recarregar".equals(sub)) {
            // The config is loaded first, then every tile store and the exclusions. The index of
            // every loaded dimension is then broadcast again, so the reloaded state is what gets
            // sent.
            HorizonConfig.load();
            ServerTileStore.reloadAll();
            Exclusions.load();
            for (int dim : DimensionManager.getIDs()) TileSender.broadcastIndex(dim);
            msg(sender, EnumChatFormatting.GREEN + "Config e tiles recarregados e reenviados.");
            return;
        }

        if ("excluir".equals(sub)) { excluir(sender, args); return; }

        if ("coluna".equals(sub)) { coluna(sender, args); return; }

        if ("refazer".equals(sub)) {
            // refazer forces a rebuild of a rectangle without saving it as an exclusion. The Rect
            // gets an empty name and is only used for its region list in rebuildRect.
            if (args.length < 5) throw new WrongUsageException(
                    "/horizonte refazer <x1> <z1> <x2> <z2> [dimensao]");
            if (TileGenerator.running() != null) {
                msg(sender, EnumChatFormatting.RED + "Ja existe uma geracao rodando. Espere terminar (/horizonte status).");
                return;
            }
            // Dimension order: an explicit sixth argument, else the player's current dimension,
            // else 0 for a sender that is not a player.
            int dim = args.length >= 6 ? func_71526_a(sender, args[5])
                    : (sender instanceof EntityPlayer ? ((EntityPlayer) sender).field_71093_bK : 0);
            rebuildRect(sender, new Exclusions.Rect(dim,
                    func_71526_a(sender, args[1]), func_71526_a(sender, args[2]),
                    func_71526_a(sender, args[3]), func_71526_a(sender, args[4]), ""));
            return;
        }

        // This branch must come before the general semcoluna list branch below; otherwise "area"
        // would be taken as a list operation.
        if ("semcoluna".equals(sub) && args.length >= 2 && "area".equalsIgnoreCase(args[1])) {
            if (args.length < 7) throw new WrongUsageException(
                    "/horizonte semcoluna area <x1> <z1> <x2> <z2> <acimaDeY> [nome]");
            if (TileGenerator.running() != null) {
                msg(sender, EnumChatFormatting.RED + "Ja existe uma geracao rodando. Espere terminar (/horizonte status).");
                return;
            }
            // Unlike refazer and excluir, this form takes no dimension argument: it always uses
            // the sender's dimension, or 0.
            int dim = sender instanceof EntityPlayer ? ((EntityPlayer) sender).field_71093_bK : 0;
            // The fifth value is passed with the bounds 0 and 255, and any words from index 7 on
            // become the rectangle's name.
            Exclusions.Rect rect = new Exclusions.Rect(dim,
                    func_71526_a(sender, args[2]), func_71526_a(sender, args[3]),
                    func_71526_a(sender, args[4]), func_71526_a(sender, args[5]),
                    func_71532_a(sender, args[6], 0, 255),
                    args.length >= 8 ? joinFrom(args, 7) : "");
            try {
                // The rectangle is saved before any rebuild; if saving fails, the method returns
                // and no tiles are touched.
                Exclusions.add(rect);
            } catch (IOException e) {
                msg(sender, EnumChatFormatting.RED + "Falha ao salvar exclusoes.txt: " + e.getMessage());
                return;
            }
            msg(sender, EnumChatFormatting.GREEN + "Area adicionada: " + rect.describe()
                    + EnumChatFormatting.GRAY + " (remover: /horizonte excluir lista / excluir remover <n>)");
            rebuildRect(sender, rect);
            return;
        }

        // listas editaveis de blocosSemColuna / blocosInvisiveis
        if ("semcoluna".equals(sub) || "invisivel".equals(sub)) {
            lista(sender, "semcoluna".equals(sub), args);
            return;
        }

        // Checked before the plain blocos branch, so "mao" is not used as search text.
        if ("blocos".equals(sub) && args.length >= 2 && "mao".equalsIgnoreCase(args[1])) {
            Object[] h = held(sender);
            if (h != null) {
                String name = (String) h[0], unloc = (String) h[2];
                // Positions in h follow held(): name at 0, meta at 1, unlocalized name at 2, Block
                // at 3.
                int meta = (Integer) h[1];
                msg(sender, EnumChatFormatting.YELLOW + "Na mao: " + EnumChatFormatting.WHITE
                        + name + "@" + meta + EnumChatFormatting.GRAY + " (id "
                        + Block.func_149682_b((Block) h[3]) + ", " + unloc + ")");
                // Both lists are checked against the held block's exact meta; a non-null result is
                // the list entry that matched and is shown in parentheses.
                String inv = HorizonConfig.match(HorizonConfig.blocosInvisiveis, name, unloc, meta);
                String sc = HorizonConfig.match(HorizonConfig.blocosSemColuna, name, unloc, meta);
                msg(sender, EnumChatFormatting.GRAY + "invisivel: "
                        + (inv != null ? "sim (" + inv + ")" : "nao")
                        + " | sem coluna: " + (sc != null ? "sim (" + sc + ")" : "nao"));
            }
            return;
        }

        if ("blocos".equals(sub)) {
            // With no further words, null is passed and blocos searches using the entries of both
            // configured lists.
            blocos(sender, args.length >= 2 ? joinFrom(args, 1) : null);
            return;
        }

        // Only gerar and area reach this point; any other word throws the general usage text. A
        // radius of 0 means the whole world in the final message.
        int radius = 0;
        boolean force = false;
        int[] area = null;
        int dim;
        if ("gerar".equals(sub)) {
            // Defaults for gerar: dimension 0 (not the player's), radius 0, no forcing. Example:
            // "/horizonte gerar -1 2000 forcar" gives dim -1, radius 2000, force true; "true" in
            // that position also forces.
            dim    = args.length >= 2 ? func_71526_a(sender, args[1]) : 0;
            radius = args.length >= 3 ? func_71528_a(sender, args[2], 0) : 0;
            force  = args.length >= 4 && ("forcar".equalsIgnoreCase(args[3]) || "true".equalsIgnoreCase(args[3]));
        } else if ("area".equals(sub)) {
            if (args.length < 5) throw new WrongUsageException(
                    "/horizonte area <x1> <z1> <x2> <z2> [dimensao]");
            // Corners are read in the order x1, z1, x2, z2 and kept in that order for job.area and
            // the message.
            area = new int[]{func_71526_a(sender, args[1]), func_71526_a(sender, args[2]),
                    func_71526_a(sender, args[3]), func_71526_a(sender, args[4])};
            dim = args.length >= 6 ? func_71526_a(sender, args[5]) : 0;
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }

        // This check runs after parsing, so bad arguments report usage even while a job is
        // running.
        if (TileGenerator.running() != null) {
            msg(sender, EnumChatFormatting.RED + "Ja existe uma geracao rodando. Use /horizonte status.");
            return;
        }
        WorldServer world = DimensionManager.getWorld(dim);
        // The world must be loaded both to save it and to find its region folder and spawn point.
        if (world == null) { msg(sender, EnumChatFormatting.RED + "A dimensao " + dim + " nao esta carregada."); return; }
        try {
            world.func_73044_a(true, null);  // grava os chunks em disco antes de ler as regioes
        } catch (MinecraftException e) {
            msg(sender, EnumChatFormatting.RED + "Falha ao salvar o mundo antes de gerar: " + e.getMessage());
            return;
        }

        int cx, cz;
        // The centre is the player's floored position only when the player stands in the target
        // dimension; otherwise it is the world spawn. Example: x = -10.4 floors to -11, whereas a
        // plain int cast would give -10.
        if (sender instanceof EntityPlayer && ((EntityPlayer) sender).field_71093_bK == dim) {
            cx = (int) Math.floor(((EntityPlayer) sender).field_70165_t);
            cz = (int) Math.floor(((EntityPlayer) sender).field_70161_v);
        } else {
            ChunkCoordinates spawn = world.func_72861_E();
            cx = spawn.field_71574_a; cz = spawn.field_71573_c;
        }

        File regionDir = new File(world.getChunkSaveLocation(), "region");
        // The region folder under the dimension's save location is the input, and
        // ServerTileStore.dimDir(dim) is the output folder for tiles.
        final TileGenerator job = new TileGenerator(dim, regionDir, ServerTileStore.dimDir(dim), force, radius, cx, cz,
                new TileGenerator.Listener() {
        	 @Override public void finished(final TileGenerator job) {
                 // The callback does not act directly; its reload, broadcast and chat messages are
                 // queued through TileSender.runOnServer.
                 TileSender.runOnServer(new Runnable() { @Override public void run() {
                     ServerTileStore.reload(job.dim);
                     TileSender.broadcastIndex(job.dim);        // reenvia o indice aos clientes
                     if (job.error != null) msg(sender, EnumChatFormatting.RED + "Geracao falhou: " + job.error);
                     else msg(sender, EnumChatFormatting.GREEN + "Terreno distante pronto (DIM"
                             + job.dim + "): " + job.written + " regioes geradas, " + job.skipped
                             + " ja atualizadas, " + job.failed + " com erro.");
                 }});
             }
        });
        // The area has to be set before start() so the job uses it from the beginning.
        if (area != null) job.area(area[0], area[1], area[2], area[3]);
        // start() is checked again because another job may have begun between the running() check
        // and this call.
        if (!job.start()) { msg(sender, EnumChatFormatting.RED + "Ja existe uma geracao rodando."); return; }
        msg(sender, EnumChatFormatting.YELLOW + "Gerando terreno distante da DIM" + dim
                + (area != null
                        ? " na area (" + area[0] + ", " + area[1] + ") ate (" + area[2] + ", " + area[3]
                                + "); tiles fora dela foram removidos"
                        : (radius > 0 ? " num raio de " + radius + " blocos de (" + cx + ", " + cz + ")"
                                      : " (mundo inteiro)"))
                + (force ? ", refazendo tudo" : "") + ". Acompanhe com /horizonte status.");
    }

    /** /horizonte excluir <x1> <z1> <x2> <z2> [dim] [nome] | lista | remover <n> */
    private void excluir(ICommandSender sender, String[] args) {
        // lista is allowed while a job runs; adding or removing is refused, because either one
        // starts a rebuild.
        String usage = "/horizonte excluir <x1> <z1> <x2> <z2> [dimensao] [nome]"
                + " | excluir lista | excluir remover <n>";
        if (args.length < 2) throw new WrongUsageException(usage);
        if ("lista".equalsIgnoreCase(args[1])) {
            List<Exclusions.Rect> all = Exclusions.all();
            if (all.isEmpty()) msg(sender, EnumChatFormatting.GRAY + "Nenhuma area excluida.");
            for (int i = 0; i < all.size(); i++) {
                msg(sender, EnumChatFormatting.YELLOW + "" + (i + 1) + ". "
                        + EnumChatFormatting.GRAY + all.get(i).describe());
            }
            return;
        }
        if (TileGenerator.running() != null) {
            msg(sender, EnumChatFormatting.RED + "Ja existe uma geracao rodando. Espere terminar (/horizonte status).");
            return;
        }
        Exclusions.Rect rect;
        boolean added;
        try {
            if ("remover".equalsIgnoreCase(args[1])) {
                if (args.length < 3) throw new WrongUsageException(usage);
                // The number is 1-based, as printed by "excluir lista"; a null result means there
                // is no entry with that number.
                rect = Exclusions.remove(func_71526_a(sender, args[2]));
                if (rect == null) {
                    msg(sender, EnumChatFormatting.RED + "Nao existe a exclusao " + args[2]
                            + ". Veja /horizonte excluir lista.");
                    return;
                }
                // The added flag only chooses the message. Both paths rebuild the rectangle's
                // regions, so tiles are regenerated with the area applied or lifted.
                added = false;
            } else {
                if (args.length < 5) throw new WrongUsageException(usage);
                int dim = args.length >= 6 ? func_71526_a(sender, args[5])
                        : (sender instanceof EntityPlayer ? ((EntityPlayer) sender).field_71093_bK : 0);
                // All words from index 6 on are joined with single spaces, so a name may contain
                // spaces.
                String name = args.length >= 7 ? joinFrom(args, 6) : "";
                rect = new Exclusions.Rect(dim,
                        func_71526_a(sender, args[1]), func_71526_a(sender, args[2]),
                        func_71526_a(sender, args[3]), func_71526_a(sender, args[4]), name);
                Exclusions.add(rect);
                added = true;
            }
        } catch (IOException e) {
            msg(sender, EnumChatFormatting.RED + "Falha ao salvar exclusoes.txt: " + e.getMessage());
            return;
        }
        msg(sender, EnumChatFormatting.GREEN + (added ? "Area adicionada: " : "Area removida: ") + rect.describe());
        rebuildRect(sender, rect);
    }

    /** Refaz so as regioes afetadas pela area mudada. */
    private static void rebuildRect(final ICommandSender sender, Exclusions.Rect rect) {
        // An unloaded dimension is not an error: the saved exclusion is applied at that
        // dimension's next generation.
        WorldServer world = DimensionManager.getWorld(rect.dim);
        if (world == null) {
            msg(sender, EnumChatFormatting.GRAY + "DIM" + rect.dim
                    + " nao esta carregada; vale na proxima geracao dela.");
            return;
        }
        try {
            // The world is saved first so the rebuilt regions are read from current chunk data on
            // disk.
            world.func_73044_a(true, null);
        } catch (MinecraftException e) {
            msg(sender, EnumChatFormatting.RED + "Falha ao salvar o mundo: " + e.getMessage());
            return;
        }
        File regionDir = new File(world.getChunkSaveLocation(), "region");
        // The job is forced, with zero radius and centre, and onlyRegions limits it to the regions
        // the rectangle covers; finished() reports the counts of written and removed tiles.
        final TileGenerator job = new TileGenerator(rect.dim, regionDir, ServerTileStore.dimDir(rect.dim),
                true, 0, 0, 0, new TileGenerator.Listener() {
            @Override public void finished(final TileGenerator job) {
                TileSender.runOnServer(new Runnable() { @Override public void run() {
                    ServerTileStore.reload(job.dim);
                    TileSender.broadcastIndex(job.dim);
                    msg(sender, job.error != null
                            ? EnumChatFormatting.RED + "Atualizacao falhou: " + job.error
                            : EnumChatFormatting.GREEN + "Terreno distante atualizado: " + job.written
                                    + " regioes refeitas, " + job.removed + " removidas.");
                }});
            }
        }).onlyRegions(rect.regions());
        // The count in the message is taken again from rect.regions(), the same list given to
        // onlyRegions.
        if (job.start()) msg(sender, EnumChatFormatting.YELLOW + "Refazendo as regioes afetadas ("
                + rect.regions().size() + ")...");
    }

    /** Diagnostico da coluna (x, z), de cima para baixo. */
    private static void coluna(ICommandSender sender, String[] args) {
        int x, z, dim;
        // With coordinates given, the dimension is the fourth argument, or the player's, or 0.
        // With none given, a player's floored position is used; a sender that is not a player must
        // give coordinates.
        if (args.length >= 3) {
            x = func_71526_a(sender, args[1]);
            z = func_71526_a(sender, args[2]);
            dim = args.length >= 4 ? func_71526_a(sender, args[3])
                    : (sender instanceof EntityPlayer ? ((EntityPlayer) sender).field_71093_bK : 0);
        } else if (sender instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) sender;
            x = MathHelper.func_76128_c(p.field_70165_t);
            z = MathHelper.func_76128_c(p.field_70161_v);
            dim = p.field_71093_bK;
        } else {
            throw new WrongUsageException("/horizonte coluna [x z [dimensao]]");
        }
        WorldServer world = DimensionManager.getWorld(dim);
        if (world == null) { msg(sender, EnumChatFormatting.RED + "DIM" + dim + " nao esta carregada."); return; }
        msg(sender, EnumChatFormatting.YELLOW + "Coluna (" + x + ", " + z + ") DIM" + dim + ", de cima para baixo:");
        // Lines starting with "Resultado" or "Camada" are highlighted in aqua and the rest shown
        // in gray, so the outcome stands out from the per-block trace.
        for (String line : TileGenerator.diagnose(world, dim, x, z)) {
            msg(sender, (line.startsWith("Resultado") || line.startsWith("Camada")
                    ? EnumChatFormatting.AQUA : EnumChatFormatting.GRAY) + line);
        }
    }

    /** Registro do item que o jogador segura: { registryName, meta, unlocalizedName, Block } ou null. */
    private static Object[] held(ICommandSender sender) {
        // Each failure path sends its own chat message before returning null, so callers only need
        // to return.
        if (!(sender instanceof EntityPlayer)) {
            msg(sender, EnumChatFormatting.RED + "Use dentro do jogo, segurando o bloco.");
            return null;
        }
        ItemStack st = ((EntityPlayer) sender).func_71045_bC();
        Block b = st == null ? null : Block.func_149634_a(st.func_77973_b());
        // Items with no block form, and air, are rejected, so later code always has a real Block.
        if (b == null || b == Blocks.field_150350_a) {
            msg(sender, EnumChatFormatting.RED + "Segure um bloco na mao.");
            return null;
        }
        int meta = st.func_77973_b().func_77647_b(st.func_77960_j());
        String unloc = "";
        // Any error while reading the unlocalized name is ignored and leaves it as "", so matching
        // still works on the registry name.
        try { unloc = b.func_149739_a(); } catch (Throwable ignored) {}
        // Callers cast by position, so changing this order breaks "blocos mao" and "mao" in lista.
        return new Object[]{ Block.field_149771_c.func_148750_c(b), meta, unloc, b };
    }

    /** Lista editavel de blocosInvisiveis (semColuna=false) ou blocosSemColuna (semColuna=true). */
    private static void lista(ICommandSender sender, boolean semColuna, String[] args) {
        String label = semColuna ? "sem coluna" : "invisiveis";
        String[] cur = semColuna ? HorizonConfig.blocosSemColuna : HorizonConfig.blocosInvisiveis;
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before add
        // and remove.
        List<String> list = new ArrayList<String>(Arrays.asList(cur));
        // With no operation word, the command falls back to printing the list.
        String op = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "lista";
        if ("lista".equals(op)) {
            if (list.isEmpty()) msg(sender, EnumChatFormatting.GRAY + "Lista " + label + " vazia.");
            for (int i = 0; i < list.size(); i++) {
                msg(sender, EnumChatFormatting.YELLOW + "" + (i + 1) + ". "
                        + EnumChatFormatting.WHITE + list.get(i));
            }
            msg(sender, EnumChatFormatting.GRAY + "/horizonte " + args[0].toLowerCase(Locale.ROOT)
                    + " mao [todas] | remover <n> | <mod:nome[@meta]>");
            return;
        }
        if ("remover".equals(op)) {
            // A missing number becomes 0 and fails the range check. Example: with 3 entries,
            // "remover 4" is rejected and "remover 2" removes index 1.
            int n = args.length >= 3 ? func_71526_a(sender, args[2]) : 0;
            if (n < 1 || n > list.size()) {
                msg(sender, EnumChatFormatting.RED + "Numero invalido. Veja /horizonte "
                        + args[0].toLowerCase(Locale.ROOT) + " lista.");
                return;
            }
            String removed = list.remove(n - 1);
            HorizonConfig.setLista(semColuna, list.toArray(new String[0]));
            msg(sender, EnumChatFormatting.GREEN + "Removido de " + label + ": " + removed);
        } else {
            String entry;
            if ("mao".equals(op)) {
                Object[] h = held(sender);
                if (h == null) return;
                boolean todas = args.length >= 3 && "todas".equalsIgnoreCase(args[2]);
                // Example: a held block with meta 3 gives "mod:nome@3"; with "todas" the entry is
                // just the lowercased registry name, covering every meta.
                entry = ((String) h[0]).toLowerCase() + (todas ? "" : "@" + h[1]);
            } else {
                // Any other word is taken as the entry itself, joined from index 1, so "semcoluna
                // mod:nome" adds "mod:nome".
                entry = joinFrom(args, 1).trim().toLowerCase();
            }
            // Duplicates are checked by exact string, so "mod:nome" and "mod:nome@0" can both be
            // in the list.
            if (list.contains(entry)) {
                msg(sender, EnumChatFormatting.GRAY + entry + " ja esta na lista " + label + ".");
                return;
            }
            list.add(entry);
            HorizonConfig.setLista(semColuna, list.toArray(new String[0]));
            msg(sender, EnumChatFormatting.GREEN + "Adicionado a " + label + ": "
                    + EnumChatFormatting.WHITE + entry);
        }
        msg(sender, EnumChatFormatting.YELLOW + "Salvo no eisenhorizons.cfg. Para valer no terreno: "
                + "/horizonte gerar <dimensao> 0 forcar (ou /horizonte area ... para so um pedaco).");
    }

    /** Procura registryName/unlocalizedName contendo algum dos termos; mostra tambem as duas listas. */
    private static void blocos(ICommandSender sender, String text) {
        // Either one lowercased search term, or every entry of both lists taken together; concat
        // builds a new array, so the config arrays are not changed when terms are stripped below.
        String[] terms = text != null ? new String[]{text.toLowerCase()}
                : concat(HorizonConfig.blocosInvisiveis, HorizonConfig.blocosSemColuna);
        if (terms.length == 0) {
            msg(sender, EnumChatFormatting.GRAY + "blocosInvisiveis e blocosSemColuna estao vazios. Use /horizonte blocos <texto>.");
            return;
        }
        List<String> names = new ArrayList<String>();
        // Registry names are sorted so results come out in a fixed alphabetical order.
        for (Object o : Block.field_149771_c.func_148742_b()) names.add(String.valueOf(o));
        Collections.sort(names);
        int found = 0;
        // padrao mod:nome@meta na busca: so casa o nome
        for (int ti = 0; ti < terms.length; ti++) {
            // Using at > 0 keeps a term that starts with '@'. Example: "minecraft:wool@14" is
            // searched as "minecraft:wool".
            int at = terms[ti].lastIndexOf('@');
            if (at > 0) terms[ti] = terms[ti].substring(0, at);
        }
        for (String name : names) {
            Block b = (Block) Block.field_149771_c.func_82594_a(name);
            if (b == null) continue;
            String unloc = "";
            try { unloc = b.func_149739_a(); } catch (Throwable ignored) {}
            boolean match = false;
            for (String t : terms) {
                // A block matches when any term is a substring of its lowercased registry or
                // unlocalized name.
                match |= name.toLowerCase().contains(t) || unloc.toLowerCase().contains(t);
            }
            if (!match) continue;
            if (++found > 60) continue;  // conta o resto, nao imprime
            // Meta -1 is passed because a search result stands for the block as a whole, not one
            // meta value.
            String inv = HorizonConfig.match(HorizonConfig.blocosInvisiveis, name, unloc, -1);
            String sc = HorizonConfig.match(HorizonConfig.blocosSemColuna, name, unloc, -1);
            msg(sender, EnumChatFormatting.YELLOW + "" + Block.func_149682_b(b)
                    + " " + EnumChatFormatting.WHITE + name
                    + EnumChatFormatting.GRAY + " (" + unloc + ")"
                    + (inv != null ? EnumChatFormatting.GREEN + " [invisivel" + metaTag(inv) + "]" : "")
                    + (sc != null ? EnumChatFormatting.AQUA + " [sem coluna" + metaTag(sc) + "]" : ""));
        }
        // The terms listed here are the stripped ones, without their @meta part.
        if (found == 0) msg(sender, EnumChatFormatting.GRAY + "Nenhum bloco registrado contem: "
                + String.join(", ", terms));
        else if (found > 60) msg(sender, EnumChatFormatting.GRAY + "... e mais " + (found - 60) + ". Refine o texto.");
        // Both lists are always printed at the end, whatever was found.
        msg(sender, EnumChatFormatting.GRAY + "Invisiveis: " + String.join(", ", HorizonConfig.blocosInvisiveis)
                + " | Sem coluna: " + String.join(", ", HorizonConfig.blocosSemColuna)
                + " (eisenhorizons.cfg; nome@meta limita a uma cor; depois /horizonte recarregar e gerar ... forcar).");
    }

    private static String metaTag(String entry) {
        // Example: "mod:x@5" gives " so meta 5"; an entry with no '@', or one only at position 0,
        // gives "".
        int at = entry.lastIndexOf('@');
        return at > 0 ? " so meta " + entry.substring(at + 1) : "";
    }

    private static String[] concat(String[] a, String[] b) {
        // The result holds all of a followed by all of b; two empty arrays give an empty array,
        // which blocos reports as "lists empty".
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Words from index from onward are joined with single spaces; if from is past the end, the
     * result is "".
     */
    private static String joinFrom(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }

    private static void msg(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    /**
     * Suggestions depend only on the argument's position and earlier words; "todas" is offered at
     * position three after "mao" whatever the first word is.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args.length == 1) return func_71530_a(args,
                new String[]{"gerar", "area", "refazer", "excluir", "blocos", "semcoluna", "invisivel",
                             "coluna", "status", "recarregar"});
        if (args.length == 2 && ("semcoluna".equalsIgnoreCase(args[0]) || "invisivel".equalsIgnoreCase(args[0])))
            return "semcoluna".equalsIgnoreCase(args[0])
                    ? func_71530_a(args, new String[]{"mao", "lista", "remover", "area"})
                    : func_71530_a(args, new String[]{"mao", "lista", "remover"});
        if (args.length == 3 && "mao".equalsIgnoreCase(args[1]))
            return func_71530_a(args, new String[]{"todas"});
        if (args.length == 2 && "blocos".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"mao"});
        if (args.length == 2 && "excluir".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"lista", "remover"});
        if (args.length == 4 && "gerar".equalsIgnoreCase(args[0]))
            return func_71530_a(args, new String[]{"forcar"});
        // null means no suggestions for any other position.
        return null;
    }
}
