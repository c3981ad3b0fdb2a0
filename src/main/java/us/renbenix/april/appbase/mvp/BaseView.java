package us.renbenix.april.appbase.mvp;

/**
 * A view that a presenter attaches to.
 */
public interface BaseView {
}
