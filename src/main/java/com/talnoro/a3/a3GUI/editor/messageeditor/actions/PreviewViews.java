/*
 * Holds the viewers that display a preview value and a factory that picks one. getViewerForModel
 * returns BytesPreviewView when the model's type equals the native byte-array type, and
 * StringPreviewView for every other type. Both viewers take the value as a String through setValue
 * and expose a component plus a tab title, which PreviewPanel places in a tab. The byte viewer
 * treats its value as a hex string. It can show that string as it stands or decode it with a
 * chosen character encoding.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.gui.EncodingsComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.Scrollable;

public final class PreviewViews {

   /**
    * Only static members are used, so no instances are created.
    */
   private PreviewViews() {}

   public static PreviewView getViewerForModel(PreviewModel model) {
      if (model.getType() == NativeTypes.BYTE_ARRAY.getType()) {
         return new BytesPreviewView();
      }
      else {
         return new StringPreviewView();
      }
   }


   /**
    * Responsible for displaying a preview.
    *
    */
   interface PreviewView {
      /**
       * Set the value to display.
       * @param s the value to display
       */
      void setValue(String s);

      /**
       * @return the component that displays the value.
       */
      JComponent getComponent();

      /**
       * @return a suitable title for a tab.
       */
      String getTitle();
   }

   /**
    * Viewer for displaying a string.
    *
    */
   public static class StringPreviewView implements PreviewView {

      /**
       * The text pane is read-only and word-wrapped; getComponent hands out the surrounding scroll
       * pane, not the pane itself.
       */
      private final GHTextPane textPane = new GHTextPane();
      private final JScrollPane comp = new JScrollPane(this.textPane);

      public StringPreviewView() {
         this.textPane.setWordWrap(true);
         this.textPane.setEditable(false);
      }

      @Override
      public String getTitle() {
         return GHMessages.PreviewViews_StringPreviewTitle;
      }

      @Override
      public void setValue(String s) {
         this.textPane.setText(s);
      }

      @Override
      public JComponent getComponent() {
         return this.comp;
      }
   }

   /**
    * Viewer component for displaying an array of bytes.
    *
    */
   public static class BytesPreviewView extends JPanel implements PreviewView, Scrollable {

      private final JTextArea textPane = new JTextArea();
      private final JRadioButton bytesButton = new JRadioButton(GHMessages.PreviewViews_HexOptionName);
      private final JRadioButton textButton = new JRadioButton(GHMessages.PreviewViews_TextOptionName);
      private final JLabel encodingLabel = new JLabel(GHMessages.PreviewViews_EncodingsLabel);
      private final EncodingsComboBox encodings = new EncodingsComboBox();

      /**
       * Starts as a non-null empty string because the constructor renders the view before any
       * setValue call.
       */
      private String value = ""; //$NON-NLS-1$

      /**
       * Listeners are added last, so the selection made in setState triggers only its own explicit
       * updateView call.
       */
      public BytesPreviewView() {
         buildGui();
         setState();
         setListeners();
      }

      @Override
      public String getTitle() {
         return GHMessages.PreviewViews_BytesPreviewTitle;
      }

      private void buildGui() {
         this.textPane.setEditable(false);
         this.textPane.setLineWrap(true);
         this.textPane.setWrapStyleWord(false);

         ButtonGroup bg = new ButtonGroup();
         bg.add(this.bytesButton);
         bg.add(this.textButton);

         // Columns 0, 2, 4, 6 and 8 take their components' preferred widths and are separated by
         // 5-pixel gaps. A final FILL column absorbs the leftover width, and there is a single row
         // at preferred height; the "col,row" strings below refer to these cells.
         double[][] size = {
               {
                     TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                     TableLayout.PREFERRED,
                     TableLayout.FILL
               },
               {
                     TableLayout.PREFERRED
               }
         };
         JPanel controls = new JPanel(new TableLayout(size));
         controls.add(new JLabel(GHMessages.PreviewViews_ControlsLabel), "0,0"); //$NON-NLS-1$
         controls.add(this.bytesButton, "2,0"); //$NON-NLS-1$
         controls.add(this.textButton, "4,0"); //$NON-NLS-1$
         controls.add(this.encodingLabel, "6,0"); //$NON-NLS-1$
         controls.add(this.encodings, "8,0"); //$NON-NLS-1$
         controls.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

         // A single full-width column, with the controls row at its preferred height above the
         // text area, which fills the remaining height.
         setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL}}));
         add(controls, "0,0"); //$NON-NLS-1$
         add(new JScrollPane(this.textPane), "0,1"); //$NON-NLS-1$
      }

      private void setState() {
         this.bytesButton.setSelected(true);
         updateView();
      }

      private void setListeners() {
         // The two buttons share a ButtonGroup, so choosing either one changes the text button's
         // state. An ItemListener there hears both selection and deselection and so covers
         // switching in either direction.
         this.textButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
               updateView();
            }

         });

         // A different encoding re-renders the view; in hex mode the combo box is disabled, so
         // this only matters in text mode.
         this.encodings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
               updateView();
            }
         });
      }

      @Override
      public void setValue(String s) {
         this.value = s;
         updateView();
      }

      @Override
      public JComponent getComponent() {
         return this;
      }

      /**
       * In text mode it enables the encoding controls, wraps at word boundaries, converts the hex
       * value to bytes and builds a String with the selected encoding name. If that name is
       * unsupported, a formatted message naming the encoding replaces the text. In hex mode it
       * disables the encoding controls, wraps by character and shows the raw value.
       */
      final void updateView() {
         if (this.textButton.isSelected()) {
            this.encodings.setEnabled(true);
            this.encodingLabel.setEnabled(true);
            this.textPane.setWrapStyleWord(true);
            try {
               this.textPane.setText(new String(GeneralUtils
                     .convertHexStringToBytes(this.value),
                     (String) this.encodings.getSelectedItem()));
            } catch (UnsupportedEncodingException ex) {

               this.textPane.setText(MessageFormat.format(
                  GHMessages.PreviewViews_EncodingErrorText,
                     this.encodings.getSelectedItem())

               );
            }
         } else {
            this.encodings.setEnabled(false);
            this.encodingLabel.setEnabled(false);
            this.textPane.setWrapStyleWord(false);
            this.textPane.setText(this.value);
         }
      }

      @Override
      public Dimension getPreferredScrollableViewportSize() {
         // Reports a 0 by 0 preferred viewport size, so an enclosing scroll pane never asks for
         // space based on this panel's content.
         return new Dimension(0, 0);
      }

      @Override
      public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
         return 0;
      }

      @Override
      public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
         return 0;
      }

      @Override
      public boolean getScrollableTracksViewportWidth() {
         // Always tracking the viewport width means no horizontal scrolling, and the text area
         // wraps to the visible width.
         return true;
      }

      @Override
      public boolean getScrollableTracksViewportHeight() {
         // Tracks height only when the enclosing viewport is taller than the preferred height, so
         // the panel stretches to fill spare space. When the viewport is shorter, the panel keeps
         // its preferred height and scrolls vertically; outside a viewport it never tracks.
         Container parent = getParent();
         if (parent instanceof JViewport) {
            int h = parent.getHeight();
            if (h > getPreferredSize().height) {
               return true;

            } else {
               return false;
            }
         } else {
            return false;
         }
      }

   }
}
