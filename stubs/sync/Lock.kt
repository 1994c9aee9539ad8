// Replaces a lock object of an outside library.
package sync

class Lock(val kind: Int)
