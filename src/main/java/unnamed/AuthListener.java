package unnamed;

/** Marks the game's token listener; the token itself goes to the native bridge. */
public interface AuthListener {}
