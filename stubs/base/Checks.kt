// Replaces the argument checks of an outside library; the same checks as the image library's.
package base

typealias Checks = checks.Preconditions
