package quararix.composite.postupgrade;

/** Stand-in for the platform: a task the host runs after an upgrade. */
public abstract class BasePostTask {

	public abstract String getNewVersion();

	public abstract String getDate();
}
