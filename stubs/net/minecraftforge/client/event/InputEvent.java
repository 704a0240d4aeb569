// Stand-in for Forge's InputEvent (Forge is not served by any registry here).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Key here carries no modifier bits, which Forge's InputEvent.Key also reports.
 */
public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, scanCode, action;

        public Key(int key, int scanCode, int action) { this.key = key; this.scanCode = scanCode; this.action = action; }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent {
        private boolean swingHand = true;

        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }
    }
}
