/*
 * Base for products, holding the product id and the type string.
 */
package us.renbenix.resource.lib.model;

public abstract class AbsProduct {
    public String pid;
    public String type;
}
