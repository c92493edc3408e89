package com.lanbetor.music.menu;

/**
 * Declares no members, so subclasses inherit only the type.
 */
public abstract class MenuSupport {
}
