// Stand-in for Forge's ServerStoppedEvent (Forge is not served by any registry here).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
