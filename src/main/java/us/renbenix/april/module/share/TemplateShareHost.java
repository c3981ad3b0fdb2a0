package us.renbenix.april.module.share;

/**
 * The share screen of the template editor.
 */
public class TemplateShareHost extends ShareHost {
}
