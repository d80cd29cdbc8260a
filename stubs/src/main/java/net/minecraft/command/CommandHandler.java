// Substituto do CommandHandler do jogo: acha o comando de uma linha digitada, roda e mostra o
// erro a quem mandou; tambem da as sugestoes do Tab.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandHandler {

    private final Map<String, ICommand> commands = new TreeMap<String, ICommand>();

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /** O comando que a linha nomeia, ou null. */
    public ICommand comando(String line) {
        String s = line.startsWith("/") ? line.substring(1) : line;
        return commands.get(s.split(" ", 2)[0]);
    }

    /** Roda a linha; 1 se rodou, 0 se nao (erro ja mostrado a quem mandou). */
    public int func_71556_a(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).trim().split(" +");
        ICommand command = commands.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command == null) throw new CommandException("Unknown command. Try /help for a list of commands");
            if (!command.func_71519_b(sender))
                throw new CommandException("You do not have permission to use this command.");
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "Usage: " + e.getMessage()));
        } catch (CommandException e) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + e.getMessage()));
        }
        return 0;
    }

    /** Sugestoes do Tab para a linha ate o cursor. */
    public List<String> func_71558_b(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        List<String> out = new ArrayList<String>();
        if (words.length == 1) {
            for (String name : commands.keySet())
                if (name.startsWith(words[0]) && commands.get(name).func_71519_b(sender)) out.add(name);
            return out;
        }
        ICommand command = commands.get(words[0]);
        if (command == null || !command.func_71519_b(sender)) return out;
        List found = command.func_71516_a(sender, Arrays.copyOfRange(words, 1, words.length));
        if (found != null) for (Object o : found) out.add(String.valueOf(o));
        return out;
    }
}
