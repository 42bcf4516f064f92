package AldaNo;

/** AND / OR between two conditions; Unknown marks a node whose operator could not be read. */
public enum LogicalOperator {
	And, Or, Unknown
}
