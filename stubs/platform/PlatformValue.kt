// Replaces a wrapper of a platform object from an outside library.
package platform

class PlatformValue(val value: Any?, val kind: Int)
