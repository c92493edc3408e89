/*
 * Declares an empty final class with no members.
 */
package com.lanbetor.music.tageditor;

public final class TagEditorConstants
{
}
