// Stand-in for Forge's Event: what an event bus posts.
package net.minecraftforge.eventbus.api;

/**
 * Forge's Event also supports cancellation and results; this stub has neither.
 */
public class Event {
}
