/*
 * Holder of three strings: the owning pid, the tag name and its value.
 */
package us.renbenix.resource.lib.model;

/**
 * One named value of a product; the tags of a pid together make its tag object.
 */
public class PGProductTag {
    public String pid;
    public String name;
    public String value;
}
