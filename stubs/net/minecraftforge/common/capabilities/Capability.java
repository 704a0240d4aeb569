// Stand-in for Forge's Capability (Forge is not served by any registry here).
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
