/*
 * Leaf menu item built by TagMenu's factory through the static create method, with a label, an
 * icon, an optional tooltip and an optional action listener. As a TokenizerObject it never holds
 * children.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.tokenizer.TokenizerObject;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.apache.commons.lang.StringUtils;

public class TagMenuItem extends JMenuItem implements TokenizerObject {

  /**
   * Create a new menu item at runtime.
   *
   * @param text
   *          the label for the menu item.
   * @param icon
   *          the icon to go with it.
   * @param description
   *          the tool tip description of the menu item. Ignored if blank.
   * @param actionListener
   *          an action listener to register against the item. Maybe null.
   * @return a new item that was never added to any menu groups.
   */
  public static TagMenuItem create(final String text, final Icon icon, final String description, final ActionListener actionListener) {
    final TagMenuItem menuItem = new TagMenuItem(text, icon, description);
    // With a null listener the item is still created but does nothing when clicked.
    if (actionListener != null) {
      menuItem.addActionListener(actionListener);
    }
    return menuItem;
  }

  /**
   * Private, so items can only be made through create.
   */
  private TagMenuItem(final String text, final Icon icon, final String tooltip) {
    super(text, icon);

    if (StringUtils.isNotBlank(tooltip)) {
      setToolTipText(tooltip);
    }
  }

  public void append(final TokenizerObject object) {
    // No children
  }

  /**
   * Always null, so the tokenizer never nests anything under an item.
   */
  public TokenizerObject contains(final String token) {
    return null;
  }

}
