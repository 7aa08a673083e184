// Stand-in for the host (the mod loader): the entrypoint the loader calls.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
