package unnamed;

/**
 * Adds no members, so it uses AuthCallback's defaults as they are.
 */
public final class DefaultAuthCallback implements AuthCallback {}
