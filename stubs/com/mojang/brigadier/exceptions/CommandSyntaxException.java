// Stand-in for Brigadier's CommandSyntaxException (the real library is not served by any registry here).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
