/*
 * Holds one participant's id, name, photo link and win chance, parsing the chance from text and
 * giving it back as a formatted percentage.
 */
package com.pelnelia.pubgan.participant;

public class Participant {

    private String photoLink;
    private String name;
    private String id;
    private float chance;

    public Participant(String id, String name, String photoLink, String chance) {
        this.id = id;
        // Float.parseFloat throws on null or non-numeric text, so a bad chance value fails the
        // whole construction.
        this.chance = Float.parseFloat(chance);
        this.name = name;
        this.photoLink = photoLink;
    }

    public String getId() {
        return id;
    }

    public String getChance() {
        // Scales the stored fraction to a percentage with two decimals; the "(" flag wraps
        // negative values in parentheses, so 0.125 gives "12.50" and -0.05 gives "(5.00)".
        return String.format("%(.2f", chance*100f);
    }

    public String getName() {
        return name;
    }

    public String getPhotoLink() {
        return photoLink;
    }
}
