/*
 * Product entry with an item guid, a key and an install state.
 */
package us.renbenix.resource.lib.model;

/**
 * installState: 0 not installed, 1 downloading, 2 installed.
 */
public class PGProductItem extends AbsProduct {
    public String itemGuid;
    public String itemKey;
    public int installState;
}
