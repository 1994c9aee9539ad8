// Replaces a frame scheduler of an outside UI library.
package dispatch

class FrameScheduler
