package AldaNo;

/** The state an ExecutionNode runs in. */
interface ExecutionContext {
}
