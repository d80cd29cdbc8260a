// Substituto de CommandBase do jogo: permissao e as ajudas de leitura de numeros e de Tab.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandBase implements ICommand {

    public int func_82362_a() {
        return 4;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    public static int func_71526_a(ICommandSender sender, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // The game throws with a translation key that the client formats; this stub formats
            // English text at once, so "abc" reads 'abc' is not a valid number, and the range
            // messages below work the same way.
            throw new NumberInvalidException("'%s' is not a valid number", text);
        }
    }

    public static int func_71528_a(ICommandSender sender, String text, int min) {
        return func_71532_a(sender, text, min, Integer.MAX_VALUE);
    }

    public static int func_71532_a(ICommandSender sender, String text, int min, int max) {
        int n = func_71526_a(sender, text);
        if (n < min) throw new NumberInvalidException(
                "The number you have entered (%d) is too small, it must be at least %d", n, min);
        if (n > max) throw new NumberInvalidException(
                "The number you have entered (%d) is too big, it must be at most %d", n, max);
        return n;
    }

    public static double func_110661_a(ICommandSender sender, String text, double min, double max) {
        double d;
        try {
            d = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("'%s' is not a valid number", text);
        }
        if (Double.isNaN(d) || Double.isInfinite(d))
            throw new NumberInvalidException("'%s' is not a valid number", text);
        if (d < min) throw new NumberInvalidException(
                "The number you have entered (%.2f) is too small, it must be at least %.2f", d, min);
        if (d > max) throw new NumberInvalidException(
                "The number you have entered (%.2f) is too big, it must be at most %.2f", d, max);
        return d;
    }

    /** As opcoes que comecam com a ultima palavra digitada (sem distinguir maiusculas). */
    public static List func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1];
        List<String> out = new ArrayList<String>();
        for (String o : options) {
            if (o.regionMatches(true, 0, last, 0, last.length())) out.add(o);
        }
        return out;
    }
}
