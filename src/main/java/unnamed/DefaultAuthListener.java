package unnamed;

/**
 * Adds no members, so it uses AuthListener's defaults as they are.
 */
public final class DefaultAuthListener implements AuthListener {}
