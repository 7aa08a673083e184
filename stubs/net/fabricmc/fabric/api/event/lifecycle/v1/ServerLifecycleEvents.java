// Stand-in for the host (Fabric API): fired by the stand-in server when it has started and when it stops.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvents {
	/**
	 * Fabric API types these ServerStarted and ServerStopping, not Consumer.
	 */
	public static final Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>();
	public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();
}
