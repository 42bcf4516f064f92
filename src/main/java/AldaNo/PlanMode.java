package AldaNo;

/** Whether the plan cache keeps only the best propagation plan per table or every plan found. */
public enum PlanMode {
	Best, All
}
