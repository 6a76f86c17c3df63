package quararix.util;

/** Stand-in for the platform: the column value types of UpgradeHelper.getCreateSQL. */
public enum ValueType {
	STRING, INTEGER, DATETIME
}
