package unnamed;

/** Marks the game's logout callback; the logout itself goes to the native bridge. */
public interface AuthCallback {}
