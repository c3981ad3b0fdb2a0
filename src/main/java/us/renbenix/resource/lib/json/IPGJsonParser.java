/*
 * Contract for turning a JSON string into a typed object.
 */
package us.renbenix.resource.lib.json;

public interface IPGJsonParser<T> {
    T parse(String json);
}
