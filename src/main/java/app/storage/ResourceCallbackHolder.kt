package app.storage

/** Told when a load that an engine job runs is done. */
class ResourceCallbackHolder
