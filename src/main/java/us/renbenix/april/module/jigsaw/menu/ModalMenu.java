package us.renbenix.april.module.jigsaw.menu;

import us.renbenix.april.module.jigsaw.JigsawMenu;

/**
 * A menu that stays open when the table leaves edit mode.
 */
public interface ModalMenu extends JigsawMenu {
}
