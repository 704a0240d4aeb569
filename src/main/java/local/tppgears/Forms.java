/*
 * Rules for numeric forms: 4, 5 and 6 are custom, form 6 uses the snake text keys, and other forms
 * show their number.
 */
package local.tppgears;

import net.minecraft.network.chat.Component;

public final class Forms {
    private Forms() {
    }

    public static boolean custom(int form) {
        return form == 4 || form == 5 || form == 6;
    }

    /**
     * Cycles 2→3→4→6→5; 5 and any unlisted value go back to 2.
     */
    public static int next(int form) {
        return switch (form) {
            case 2 -> 3;
            case 3 -> 4;
            case 4 -> 6;
            case 6 -> 5;
            default -> 2;
        };
    }

    public static Component name(int form) {
        return form == 6 ? PrimeGears.text("form.snake_full") : PrimeGears.text("form.gear", form);
    }

    public static Component hudName(int form) {
        return form == 6 ? PrimeGears.text("form.snake_short") : Component.m_237113_(Integer.toString(form));
    }
}
