/*
 * Holds one credit as a mutable pair of name and role strings, both null until they are set.
 */
package com.lanbetor.music.artwork.model;

/**
 * An attribution: a name and a role.
 */
public final class ArtworkCredit {

    private String name;

    private String role;

    public void setName(String nameIn) {
        name = nameIn;
    }

    public String getName() {
        return name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
