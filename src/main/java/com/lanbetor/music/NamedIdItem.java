/*
 * Abstract `TaskCallback` with parallel title and id arrays; the two-argument constructor fills
 * one entry in each.
 */
package com.lanbetor.music;

public abstract class NamedIdItem implements TaskCallback {
    protected String[] titles;
    protected Long[] ids;

    public NamedIdItem() {
    }

    public NamedIdItem(String title, Long id) {
        titles = new String[] { title };
        ids = new Long[] { id };
    }
}
