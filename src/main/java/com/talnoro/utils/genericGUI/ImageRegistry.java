/*
 * Gives the icons of the shared images, loaded once from the jar; a missing image is a blank
 * 16x16 placeholder.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.ImageIcon;

public final class ImageRegistry {

    private ImageRegistry() {
    }

    /** The icon of the given shared image. */
    public static ImageIcon getImage(SharedImages image) {
        return GeneralGUIUtils.getIcon(image.getPath());
    }
}
