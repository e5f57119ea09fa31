/*
 * Shows and edits the byte-array preferences: a checkbox for the encoding settings, a combo of
 * character encodings and a combo of line-ending choices. The constructor builds the layout, then
 * loads the stored values into the controls, then attaches listeners. Because the listeners come
 * last, loading the stored values does not report a change to the owner. applyChanges writes the
 * controls back to the shared PreferenceManager under the same three keys that the support plugin
 * registers with defaults.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.encoding.NewLineSettings;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.EncodingsComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ByteArrayPreferencesEditor extends AbstractPreferencesEditor {

   /**
    * All reads and writes on this page go through this one shared PreferenceManager instance.
    */
   private static final PreferenceManager PREFS = PreferenceManager.getInstance();

   private final JPanel mainPanel = new JPanel();
   private final EncodingsComboBox encodings  = new EncodingsComboBox();
   /**
    * This is built by a field initialiser, before the constructor body runs; createEOLChoicesCombo
    * reads no instance fields, so it depends on nothing being set up yet.
    */
   private final JComboBox<NewLineSettings.Choice> eolChoices  = createEOLChoicesCombo();
   private final JCheckBox encodingSettings = new JCheckBox( GHMessages.ByteArrayPreferencesEditor_encodingSettings );

   public ByteArrayPreferencesEditor() {
      super();

      buildPanel();

      setDefaultState();

      // This must stay after setDefaultState, or loading the stored selections would fire change
      // events.
      addListeners();
   }

   @Override
   public void applyChanges() {

      // The flag is stored as the text "true" or "false", which
      // getPreferenceOrDefaultEncodingSettings parses back.
      PREFS.setValue( "byte_array_encoding_settings", Boolean.toString( encodingSettings.isSelected() ) );

      // The cast relies on the encoding combo holding Strings; with no selection the stored
      // encoding is left unchanged.
      final String item = (String) encodings.getSelectedItem();
      if ( item != null ) {
         PREFS.setValue( "byte_array_encoding_pref", item );
      }

      // The combo keeps its own stored selection in addition to the preference key written above.
      encodings.storeSelectionToPrefs();

      // The Choice's setting string is stored, which getPreferenceOrDefaultEOL turns back into a
      // Choice through NewLineSettings.getChoiceFromString.
      final NewLineSettings.Choice eol = (NewLineSettings.Choice) eolChoices.getSelectedItem();
      if ( eol != null ) {
         PREFS.setValue( "byte_array_eol_pref", eol.getSetting() );
      }
   }

   @Override
   public JPanel getComponent() {
      return this.mainPanel;
   }

   public String getDescription() {
      return GHMessages.ByteArrayPreferencesEditor_byteArrays;
   }

   public Icon getIcon() {
      return GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/classfile.gif");
   }

   private void buildPanel() {

      // The columns are label, 5-pixel gap and a filling control column; the rows are
      // preferred-height rows with 5-pixel gaps between them.
      mainPanel.setLayout( new TableLayout( new double[][] {
         { TableLayout.PREFERRED, 5, TableLayout.FILL },
         { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );


      // The constraint "0,0,2,0" stretches the checkbox across all three columns of the first row.
      mainPanel.add( encodingSettings                          , "0,0,2,0" );

      mainPanel.add( new JLabel( GHMessages.ByteArrayPreferencesEditor_encoding ), "0,2" );
      mainPanel.add( encodings                                   , "2,2" );

      mainPanel.add( new JLabel( GHMessages.ByteArrayPreferencesEditor_newLine ), "0,4" );
      mainPanel.add( eolChoices                                  , "2,4" );
   }

   private void setDefaultState() {

     encodings.setSelectedItem( getPreferenceOrDefaultEncoding() );
     eolChoices.setSelectedItem( getPreferenceOrDefaultEOL() );
     encodingSettings.setSelected( getPreferenceOrDefaultEncodingSettings() );

   }

   private String getPreferenceOrDefaultEncoding() {
      String encoding = PREFS.getValue("byte_array_encoding_pref");
      // A missing or blank stored value, for example "  ", falls back to "UTF-8".
      if (StringUtils.isBlankOrNull(encoding) ) {
         encoding = "UTF-8";
      }
      return encoding;
   }

   private NewLineSettings.Choice getPreferenceOrDefaultEOL() {
      // An absent or unrecognised stored string gives null here, so the default Choice is used.
      NewLineSettings.Choice eol = NewLineSettings.getChoiceFromString( PREFS.getValue( "byte_array_eol_pref" ) );
      if (eol == null) {
         eol = NewLineSettings.getDefault();
      }
      return eol;
   }

   private boolean getPreferenceOrDefaultEncodingSettings() {
      // Boolean.valueOf yields true only for "true" in any case, so a missing value leaves the
      // checkbox unchecked.
      return Boolean.valueOf( PREFS.getValue( "byte_array_encoding_settings" ) );
   }

   private void addListeners() {
      // One listener serves all three controls; any selection change tells the owner that this
      // page has changed.
      final ItemListener listener = new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            firePreferencesChanged( ByteArrayPreferencesEditor.this );
         }
      };

      encodings.addItemListener( listener );
      eolChoices.addItemListener( listener );
      encodingSettings.addItemListener( listener );
   }

   private JComboBox<NewLineSettings.Choice> createEOLChoicesCombo() {
      final JComboBox<NewLineSettings.Choice> eolChoices = new JComboBox<>();
      eolChoices.setModel( new DefaultComboBoxModel<>( NewLineSettings.getOptions() ) );
      eolChoices.setEditable( false );

      eolChoices.setRenderer( new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(final JList<?> list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // The list shows each Choice's OS description instead of its toString; a null value,
            // such as an empty selection, is passed through unchanged.
            value = value == null ? null : ((NewLineSettings.Choice)value).getOSDescription();
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         }
      });

      return eolChoices;
   }
}
