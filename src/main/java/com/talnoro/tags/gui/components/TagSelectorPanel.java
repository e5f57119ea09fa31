/*
 * Panel for choosing one tag from the store's mutable tag names in a combo box. When disabling is
 * allowed, a checkbox switches the choice on or off; otherwise a plain label is shown and the
 * combo stays enabled. Names appear bare in the combo but are handed out wrapped as %%name%%, and
 * setSelectedTag strips those markers again. Every store change rebuilds the combo, and the single
 * TagSelectorListener is told of selections and of enable changes. The panel starts in the
 * disabled state.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

//tag chooser panel
public class TagSelectorPanel extends JPanel {
  public static final String DEFAULT_TAG = "";

  /**
   * Both components are created lazily by their getters, so other code must always reach them
   * through getTagCB and getTagCheckBox.
   */
  private JComboBox m_tagCB = null;
  private JCheckBox m_tagCheckBox = null;
  private final String m_labelText;

  private final TagDataStore m_tagDataStore;
  private TagSelectorListener m_tagSelectorListener;
  private boolean m_allowDisable = true;

  public TagSelectorPanel(final TagDataStore tagDataStore, final String labelText, final boolean allowDisable) {
    m_labelText = labelText;
    m_allowDisable = allowDisable;
    m_tagDataStore = tagDataStore;

    buildPanel();

    setupListeners();

    // No TagSelectorListener can be set yet, so this initial call notifies nobody. When disabling
    // is not allowed it is a no-op and the combo stays enabled.
    enableComponent(false);
  }

  protected void buildPanel() {
    // Three columns (preferred, a 5-pixel gap, fill) and one row: the checkbox or label goes in
    // cell 0,0 and the combo in 2,0.
    final double col[] = { TableLayout.PREFERRED, 5, TableLayout.FILL };
    final double row[] = { TableLayout.PREFERRED };

    setLayout(new TableLayout(col, row));

    if (m_allowDisable) {
      add(getTagCheckBox(), "0,0");
    }
    else {
      // The checkbox is never shown here, but it is marked selected so isSelectorEnabled reports
      // true.
      getTagCheckBox().setSelected(true);
      getTagCB().setEnabled(true);
      add(new JLabel(m_labelText), "0,0");
    }

    add(getTagCB(), "2,0");
  }

  protected void setupListeners() {
    // repopulate the dropdown whenever the tag data changes
    if (getTagDataStore() != null) {
      getTagDataStore().addTagDataStoreListener(new TagDataStoreListener() {
        @Override
        public void tagDataChanged(final TagDataStoreEvent event) {
          // Repopulating rebuilds the combo and keeps the current selection if it is still offered.
          populateTagNames();
        }

      });
    }
  }

  protected JCheckBox getTagCheckBox() {
    if (m_tagCheckBox == null) {
      m_tagCheckBox = new JCheckBox(m_labelText);
      m_tagCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent p_e) {
          if (m_allowDisable) {
            if (m_tagCheckBox.isSelected()) {
              enableComponent(m_tagCheckBox.isSelected());
            }
            else {
              // Unchecking goes through setSelectedTag(null), which clears the combo, disables it
              // and sends tagEnabled(false).
              setSelectedTag(null);
            }
          }
        }
      });
    }

    return m_tagCheckBox;
  }

  protected JComboBox getTagCB() {
    if (m_tagCB == null) {
      // The field is assigned before populateTagNames runs, so its nested getTagCB calls return
      // this combo instead of creating another.
      m_tagCB = new JComboBox();
      m_tagCB.setEditable(false);
      m_tagCB.setRenderer(new TagRenderer());

      populateTagNames();

      m_tagCB.setSelectedItem(DEFAULT_TAG);

      // The listener is added only after the initial fill, so filling the combo does not notify
      // the TagSelectorListener.
      m_tagCB.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          if (getTagSelectorListener() != null) {
            String tag = (String) getTagCB().getSelectedItem();
            if(tag != null && tag.length() > 0){
              // For example, choosing "host" sends "%%host%%"; null or empty values are passed
              // through unchanged.
              tag = "%%" + tag + "%%";
            }
            getTagSelectorListener().tagSelected(tag);
          }
        }
      });
    }

    return m_tagCB;
  }

  public void setSelectorEnabled(final boolean isSelected) {
    if (m_allowDisable) {
      getTagCheckBox().setSelected(isSelected);
      // The combo is enabled only while the checkbox is ticked; without disabling, both are forced
      // on whatever the argument.
      getTagCB().setEnabled(isSelected);
    }
    else {
      getTagCheckBox().setSelected(true);
      getTagCB().setEnabled(true);
    }
  }

  public boolean isSelectorEnabled() {
    return getTagCheckBox().isSelected();
  }

  @Override
  public void setEnabled(final boolean p_enabled) {
    super.setEnabled(p_enabled);
    // This enables or disables the combo directly, ignoring the checkbox state.
    getTagCB().setEnabled(p_enabled);
  }

  protected void enableComponent(final boolean isSelected) {
    // Does nothing when disabling is not allowed, so that mode never sends tagEnabled.
    if (m_allowDisable) {
      getTagCB().setEnabled(isSelected);
      if (getTagSelectorListener() != null) {
        getTagSelectorListener().tagEnabled(isSelected);
      }
    }
  }

  public void setSelectedTag(String selectedTag) {
    if ((selectedTag == null) || (selectedTag.length() == 0) || selectedTag.equals(DEFAULT_TAG)) {
      getTagCB().setSelectedItem(null);

      if (m_allowDisable) {
        enableComponent(false);
      }
    }
    else {
      // Strips markers. For example, "abc%%host%%def" gives startIndex 3 and endIndex 9, and
      // substring(5, 9) is "host". A single "%%" has start equal to end, so the text is kept as it
      // is.
      final int startIndex = selectedTag.indexOf("%%");
      final int endIndex = selectedTag.lastIndexOf("%%");
      if(startIndex >=0 && endIndex >= startIndex + 2){
        // it contains tag markers
        selectedTag = selectedTag.substring(startIndex + 2, endIndex);
      }
      if (getTagDataStore().contains(selectedTag)) {
        getTagCB().setSelectedItem(selectedTag);
      }
      else {
        // A name the store does not know is added to the combo so it can still be shown; it
        // disappears on the next repopulation.
        getTagCB().addItem(selectedTag);
        getTagCB().setSelectedItem(selectedTag);
      }

      enableComponent(true);
    }
  }

  public String getSelectedTag() {
    // Uses the same wrapping as the action listener, so callers receive "%%name%%", or null when
    // nothing is selected.
    String tag =  (String) getTagCB().getSelectedItem();
    if(tag != null && tag.length() > 0){
      tag = "%%" + tag + "%%";
    }
    return tag;
  }

  // //////////////////////////////////////////////////////////////////////////////////////////
  // ////
  // //// Helpers
  // ////
  // //////////////////////////////////////////////////////////////////////////////////////////
  private class TagRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(final JList p_list, final Object p_value, final int p_index, final boolean p_isSelected,
        final boolean p_cellHasFocus) {
      try {
        String val = (String) p_value;
        // Null and empty entries are drawn as a single space rather than as an empty label.
        if (val == null || val.length() == 0) {
          val = " ";
        }
        else if (val.equals(DEFAULT_TAG) || getTagDataStore().contains(val)) {
        }
        else {
          final StringBuffer text = new StringBuffer();
          text.append("<html><body>");
          text.append("<strong><font color=\"red\">X</font></strong>");
          text.append(val);
          text.append("</body></html>");
          val = text.toString();
        }

        return super.getListCellRendererComponent(p_list, val, p_index, p_isSelected, p_cellHasFocus);
      }
      catch (final ClassCastException e) {
        // Values that are not Strings are rendered as they are.
        return super.getListCellRendererComponent(p_list, p_value, p_index, p_isSelected, p_cellHasFocus);
      }
    }
  }

  protected void populateTagNames() {
    final Object previous = getTagCB().getSelectedItem();
    final TagSelectorListener listener = m_tagSelectorListener;
    m_tagSelectorListener = null;
    try {
      getTagCB().removeAllItems();
      if (getTagDataStore() != null) {
        // Only the names TagDataStores reports as mutable are offered, in the order it returns them.
        for (final String name : TagDataStores.getMutableNames(getTagDataStore())) {
          getTagCB().addItem(name);
        }
      }
      if (previous != null) {
        getTagCB().setSelectedItem(previous);
      }
    }
    finally {
      m_tagSelectorListener = listener;
    }
    if (listener != null && previous != null && !previous.equals(getTagCB().getSelectedItem())) {
      listener.tagSelected(getSelectedTag());
    }
  }

  public TagDataStore getTagDataStore() {
    return m_tagDataStore;
  }

  public TagSelectorListener getTagSelectorListener() {
    return m_tagSelectorListener;
  }

  public void setTagSelectorListener(final TagSelectorListener p_tagSelectorListener) {
    // Only one listener is held: setting a new one replaces the old, and null silences all
    // notifications.
    m_tagSelectorListener = p_tagSelectorListener;
  }

}
