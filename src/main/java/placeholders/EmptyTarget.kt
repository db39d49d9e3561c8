package placeholders

/** The target of TaskRunnable kinds with nothing to do. */
class EmptyTarget
