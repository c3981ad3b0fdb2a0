/*
 * Gson model of a tree index: a numeric version and the minClientVesion string.
 */
package us.renbenix.resource.poster.model;

public class PGTreeIndex {
    public long version;
    public String minClientVesion;
}
