// Stand-in for Forge's NetworkDirection (Forge is not served by any registry here).
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
