package quararix.util;

/** Stand-in for the platform: the kinds of database; MYSQL serves MariaDB too. */
public enum DBType {
	MYSQL, POSTGRESQL
}
