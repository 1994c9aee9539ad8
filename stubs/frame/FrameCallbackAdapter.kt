// Replaces a frame callback adapter of an outside UI library.
package frame

import app.storage.MultiRoleHolder

class FrameCallbackAdapter(val holder: MultiRoleHolder)
