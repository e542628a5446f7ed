package server

/**
 * Base of the translation servers the app talks to (RemoteTranslateServer is the one over the
 * app's backend); each server instance serves one account.
 */
abstract class BaseTranslateServer
