// Stand-in host: where everything the game shows is printed.
package net.minecraft.host;

import java.util.Locale;

public final class Host {
    public static java.io.PrintStream out = System.out;

    private Host() {
    }

    public static void print(String line) {
        out.println(line);
    }

    /** One decimal, as the printed lines use for positions, health and amounts; huge amounts (a kill) as 3.4028235E38. */
    public static String num(double value) {
        return Math.abs(value) >= 1.0E9 ? String.valueOf((float) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /** Two decimals, as the frame lines use, with no "-0.00" for values that round to zero. */
    public static String num2(double value) {
        return String.format(Locale.ROOT, "%.2f", Math.round(value * 100.0) / 100.0 + 0.0);
    }
}
