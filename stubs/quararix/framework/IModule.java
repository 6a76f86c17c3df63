package quararix.framework;

/** Stand-in for the platform: a module the host activates. */
public interface IModule {

	void activate();
}
