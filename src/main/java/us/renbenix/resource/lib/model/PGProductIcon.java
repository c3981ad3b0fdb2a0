/*
 * Holder pairing an icon key with its uri.
 */
package us.renbenix.resource.lib.model;

public class PGProductIcon {
    public String key;
    public String uri;
}
