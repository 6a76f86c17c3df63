package quararix.scheduletask.routine;

/** Stand-in for the platform: a routine the host's scheduler executes. */
public interface IRoutine<I, O> {

	O execute(I input) throws Exception;
}
