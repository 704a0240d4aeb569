// Stand-in for Forge's RenderHandEvent (Forge is not served by any registry here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
}
