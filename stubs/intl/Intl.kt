// Replaces the locale types of an outside text library.
package intl

import platform.PlatformValue

class TextLocale(val platformValue: PlatformValue)

class TextLocaleList(val list: List<*>)
