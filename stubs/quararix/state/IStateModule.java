package quararix.state;

/** Stand-in for the platform: the state module, of which this module calls nothing. */
public interface IStateModule {
}
