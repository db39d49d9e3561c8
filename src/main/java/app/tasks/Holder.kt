package app.tasks

/** Holds one value that its users read and replace. */
class Holder(@JvmField var value: Any?)
