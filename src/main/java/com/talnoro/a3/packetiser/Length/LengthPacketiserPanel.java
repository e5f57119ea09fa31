/*
 * Swing panel that edits a LengthPacketiser: four exclusive radio buttons choose how a packet's
 * length is found (fixed length, token, offset or prefix), and a shared settings box holds the
 * length field's size, format and flags. setPacketiserSettings copies a packetiser's values into
 * the widgets, and getPacketiserSettings builds a new packetiser from them. Internal item
 * listeners keep the enabled state consistent: the fixed-length choice disables the settings box,
 * and the swap-bytes box is usable only with the Bytes format. The listeners from
 * createItemListener and its siblings are attached only after the panel is built and loaded.
 */
package com.talnoro.a3.packetiser.Length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.packetiser.Length.LengthPacketiser.Formats;
import com.talnoro.a3.packetiser.Length.LengthPacketiser.LengthTypes;
import com.talnoro.a3.packetiser.gui.PacketiserPanel;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

/**
 * The panel used to configure a <code>LengthPacketiser</code>.
 */
public class LengthPacketiserPanel extends PacketiserPanel<LengthPacketiser> {

    /**
     * Starts at "0"; read back with lazyParseInt only when fixed length is the chosen type.
     */
    private final JTextField m_jtfFixedLength = new JTextField( "0" ); //$NON-NLS-1$
    private final JTextField m_jtfToken = new JTextField( 15 );
    private final JTextField m_jtfOffset = new JTextField( 15 );
    private final JTextField m_jtfSize = new JTextField( 15 );

    private final JComboBox m_jcbFormat = new JComboBox();
    private final JRadioButton m_jrbPrefix = new JRadioButton( GHMessages.LengthPacketiserPanel_prefix );
    private final JRadioButton m_jrbToken = new JRadioButton( GHMessages.LengthPacketiserPanel_token );
    private final JRadioButton m_jrbOffset = new JRadioButton( GHMessages.LengthPacketiserPanel_offset );
    private final JCheckBox m_jcbSwapBytes = new JCheckBox( GHMessages.LengthPacketiserPanel_swapBytes );
    private final JRadioButton m_jrbFixedLength = new JRadioButton( GHMessages.LengthPacketiserPanel_fixedLength );
    /**
     * Makes the four radio buttons mutually exclusive, so getPacketiserSettings can pick exactly
     * one type from them.
     */
    private final ButtonGroup m_bgButtons = new ButtonGroup();
    private final JLabel m_jlSize = new JLabel( GHMessages.LengthPacketiserPanel_size );
    private final JLabel m_jlFormat = new JLabel( GHMessages.LengthPacketiserPanel_format );
    private final JCheckBox m_jcbIncludesPrefix = new JCheckBox( GHMessages.LengthPacketiserPanel_lengthIncludePrefix );
    private final JCheckBox m_jcbPropagatePrefix = new JCheckBox( GHMessages.LengthPacketiserPanel_propagatePrefix );

    public LengthPacketiserPanel( LengthPacketiser packetiser ) {
        super();
        // Building registers the internal enable/disable listeners and sets the defaults (fixed
        // length selected, size 4, first format) before setPacketiser runs.
        X_buildPanel();
        setPacketiser( packetiser );

        // These listeners are added after building and loading, so the widget changes made above
        // are not passed to them.
        m_jcbFormat.addItemListener( createItemListener() );
        m_jcbSwapBytes.addItemListener( createItemListener() );
        m_jrbFixedLength.addItemListener( createItemListener() );
        m_jrbPrefix.addItemListener( createItemListener() );
        m_jrbOffset.addItemListener( createItemListener() );
        m_jrbToken.addItemListener( createItemListener() );
        m_jtfFixedLength.getDocument().addDocumentListener( createDocumentListener() );
        m_jtfOffset.getDocument().addDocumentListener( createDocumentListener() );
        m_jtfSize.getDocument().addDocumentListener( createDocumentListener() );
        m_jtfToken.getDocument().addDocumentListener( createDocumentListener() );
        m_jcbIncludesPrefix.addActionListener( createActionListener() );
        m_jcbPropagatePrefix.addActionListener( createActionListener() );
        m_jtfToken.setToolTipText( GHMessages.LengthPacketiserPanel_toolTip );
    }

    @Override
    protected void setPacketiserSettings( LengthPacketiser packetiser ) {
        // A null type leaves every widget as it is, for example the build defaults of fixed length
        // and size 4.
        LengthTypes type = packetiser.getType();
        if( type != null ) {
            switch ( type ) {
            case fixedLength:
                // Selecting the radio fires its item listener, which updates which fields are
                // enabled.
                m_jrbFixedLength.setSelected( true );
                m_jtfFixedLength.setText( String.valueOf( packetiser.getLength() ) );
                // Returns early because fixed length uses none of the shared settings, so size,
                // format and the checkboxes keep their current values.
                return;

            case token:
                m_jrbToken.setSelected( true );
                m_jtfToken.setText( packetiser.getToken() );
                break;

            case offset:
                m_jrbOffset.setSelected( true );
                m_jtfOffset.setText( String.valueOf( packetiser.getOffset() ) );
                break;

            // Prefix has no text field of its own; only the shared settings below apply.
            case prefix:
                m_jrbPrefix.setSelected( true );
                break;
            }

            m_jtfSize.setText( String.valueOf( packetiser.getLengthSize() ) );
            // Format is set before swap bytes because choosing ASCII fires the format listener,
            // which clears the swap box; setting the stored flag afterwards makes it the last
            // write.
            m_jcbFormat.setSelectedItem( packetiser.getFormat() );
            m_jcbSwapBytes.setSelected( packetiser.isSwapByteOrder() );
            m_jcbIncludesPrefix.setSelected( packetiser.isLengthIncludesPrefix() );
            m_jcbPropagatePrefix.setSelected( packetiser.isPropagatePrefix() );
        }
    }

    @Override
    protected LengthPacketiser getPacketiserSettings() {
        // Always a new instance; the packetiser passed to setPacketiserSettings is only read,
        // never changed.
        LengthPacketiser lengthPacketiser = new LengthPacketiser();
        if( m_jrbToken.isSelected() ) {
            lengthPacketiser.setType( LengthTypes.token );
            lengthPacketiser.setToken( m_jtfToken.getText() );

        } else if( m_jrbOffset.isSelected() ) {
            lengthPacketiser.setType( LengthTypes.offset );
            lengthPacketiser.setOffset( GeneralUtils.lazyParseInt( m_jtfOffset.getText() ) );

        } else if( m_jrbPrefix.isSelected() ) {
            lengthPacketiser.setType( LengthTypes.prefix );
        } else {
            lengthPacketiser.setType( LengthTypes.fixedLength );
            lengthPacketiser.setLength( GeneralUtils.lazyParseInt( m_jtfFixedLength.getText() ) );
            return lengthPacketiser;
        }

        lengthPacketiser.setLengthSize( GeneralUtils.lazyParseInt( m_jtfSize.getText() ) );

        // A null selection is saved as ASCII, matching how X_enableSwapBytes treats null.
        Formats selectedItem = (Formats) m_jcbFormat.getSelectedItem();
        if( selectedItem == null ) {
            selectedItem = Formats.ASCII;
        }

        lengthPacketiser.setFormat( selectedItem );
        lengthPacketiser.setSwapByteOrder( m_jcbSwapBytes.isSelected() );
        lengthPacketiser.setLengthIncludesPrefix( m_jcbIncludesPrefix.isSelected() );
        lengthPacketiser.setPropagatePrefix( m_jcbPropagatePrefix.isSelected() );

        return lengthPacketiser;
    }

    private void X_buildPanel() {
        getContentPane().setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );

        double hg = 5;
        double vg = 5;
        // Columns are gap, radio buttons at preferred width, gap, text fields filling the rest,
        // gap; rows alternate gaps with preferred-height rows, so components sit in rows 1, 3, 5,
        // 7 and 9.
        double[][] size = {
                { hg, TableLayout.PREFERRED, hg, TableLayout.FILL, hg },
                { vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg,
                        TableLayout.PREFERRED, vg, TableLayout.PREFERRED,vg,
                        TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg }
        };

        getContentPane().setLayout( new TableLayout( size ) );

        getContentPane().add( m_jrbFixedLength, "1,1" ); //$NON-NLS-1$
        getContentPane().add( m_jtfFixedLength, "3,1" ); //$NON-NLS-1$

        getContentPane().add( m_jrbToken, "1,3" ); //$NON-NLS-1$
        getContentPane().add( m_jtfToken, "3,3" ); //$NON-NLS-1$

        getContentPane().add( m_jrbOffset, "1,5" ); //$NON-NLS-1$
        getContentPane().add( m_jtfOffset, "3,5" ); //$NON-NLS-1$

        getContentPane().add( m_jrbPrefix, "1,7" ); //$NON-NLS-1$

        // The settings box spans columns 1 to 3 of row 9, beneath all four choices.
        getContentPane().add( X_createSettingsPanel(), "1,9,3,9" ); //$NON-NLS-1$

        m_bgButtons.add( m_jrbFixedLength );
        m_bgButtons.add( m_jrbToken );
        m_bgButtons.add( m_jrbOffset );
        m_bgButtons.add( m_jrbPrefix );

        // Each radio listener acts only when its button becomes selected; the deselect event from
        // the button group is ignored, so each switch updates the enabled state once.
        m_jrbFixedLength.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( m_jrbFixedLength.isSelected() ) {
                    X_radioButtonSelected( LengthTypes.fixedLength );
                }
            }
        } );

        m_jrbToken.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( m_jrbToken.isSelected() ) {
                    X_radioButtonSelected( LengthTypes.token );
                }
            }
        } );

        m_jrbOffset.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( m_jrbOffset.isSelected() ) {
                    X_radioButtonSelected( LengthTypes.offset );
                }
            }
        } );

        m_jrbPrefix.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( m_jrbPrefix.isSelected() ) {
                    X_radioButtonSelected( LengthTypes.prefix );
                }
            }
        } );

        // Reacts only to SELECTED events, ignoring the DESELECTED event that also fires when the
        // item changes.
        m_jcbFormat.addItemListener( new ItemListener() {
            @Override
			public void itemStateChanged( ItemEvent e ) {
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    X_enableSwapBytes( (Formats) e.getItem() );
                }
            }
        } );

        // Filled after the format listener is attached: the default combo model selects the first
        // item added, so Bytes becomes the initial format and the swap box is enabled.
        X_populateFormatCombo();

        // Runs after the listeners exist, so the fixed-length listener disables the settings box
        // from the start.
        m_jrbFixedLength.setSelected( true );
        // Default length-field size, kept when setPacketiserSettings gets a fixed-length or
        // untyped packetiser.
        m_jtfSize.setText( "4" );
    }

    private JPanel X_createSettingsPanel() {
        double hg = 5;
        double vg = 5;
        // Label column, then two preferred columns and a filling one, so the size field and format
        // combo span columns 3 to 5 while the three checkboxes share row 5.
        double[][] size = {
                { hg, TableLayout.PREFERRED, hg, TableLayout.PREFERRED, hg,
                        TableLayout.FILL, hg },
                { vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg,
                        TableLayout.PREFERRED, vg } };

        JPanel panel = new JPanel( new TableLayout( size ) );

        panel.setBorder( new CompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) ) );

        panel.add( m_jlSize, "1,1" ); //$NON-NLS-1$
        panel.add( m_jtfSize, "3,1,5,1" ); //$NON-NLS-1$

        panel.add( m_jlFormat, "1,3" ); //$NON-NLS-1$
        panel.add( m_jcbFormat, "3,3,5,3" ); //$NON-NLS-1$

        panel.add( m_jcbSwapBytes, "1,5" ); //$NON-NLS-1$
        panel.add( m_jcbIncludesPrefix, "3,5" ); //$NON-NLS-1$
        panel.add( m_jcbPropagatePrefix, "5,5" ); //$NON-NLS-1$

        return panel;
    }

    /**
     * Fixed length disables the whole settings box; every other type enables it and then reapplies
     * the format rule, because enabling the box turns the swap checkbox on whatever the format.
     * Example: with ASCII chosen, switching from fixed length to token enables swap bytes, then
     * X_enableSwapBytes disables it again.
     */
    private void X_radioButtonSelected( LengthTypes label ) {
        if( label == LengthTypes.fixedLength ) {
            X_enableSettingsPanel( false );

            m_jtfFixedLength.setEnabled( true );
            m_jtfToken.setEnabled( false );
            m_jtfOffset.setEnabled( false );

        } else if( label == LengthTypes.token ) {
            X_enableSettingsPanel( true );
            X_enableSwapBytes( (Formats) m_jcbFormat.getSelectedItem() );

            m_jtfFixedLength.setEnabled( false );
            m_jtfToken.setEnabled( true );
            m_jtfOffset.setEnabled( false );

        } else if( label == LengthTypes.offset ) {
            X_enableSettingsPanel( true );
            X_enableSwapBytes( (Formats) m_jcbFormat.getSelectedItem() );

            m_jtfFixedLength.setEnabled( false );
            m_jtfToken.setEnabled( false );
            m_jtfOffset.setEnabled( true );

        } else if( label == LengthTypes.prefix ) {
            X_enableSettingsPanel( true );
            X_enableSwapBytes( (Formats) m_jcbFormat.getSelectedItem() );

            m_jtfFixedLength.setEnabled( false );
            m_jtfToken.setEnabled( false );
            m_jtfOffset.setEnabled( false );
        }
    }

    private void X_enableSettingsPanel( boolean enable ) {
        m_jtfSize.setEnabled( enable );
        m_jcbFormat.setEnabled( enable );
        m_jlSize.setEnabled( enable );
        m_jlFormat.setEnabled( enable );
        m_jcbSwapBytes.setEnabled( enable );
        m_jcbIncludesPrefix.setEnabled( enable );
        m_jcbPropagatePrefix.setEnabled( enable );

        // Disabling also unticks swap bytes, and enabling does not restore it, so a swap setting
        // is lost once fixed length is chosen.
        if( !enable ) {
            m_jcbSwapBytes.setSelected( false );
        }
    }

    private void X_enableSwapBytes( Formats selectedFormat ) {
        // Null is treated as ASCII.
        if( selectedFormat == null ) {
            selectedFormat = Formats.ASCII;
        }

        // Bytes enables the box but keeps its tick; ASCII disables and clears it; any other format
        // leaves it unchanged.
        if( selectedFormat == Formats.Bytes ) {
            m_jcbSwapBytes.setEnabled( true );

        } else if( selectedFormat == Formats.ASCII ) {
            m_jcbSwapBytes.setEnabled( false );
            m_jcbSwapBytes.setSelected( false );
        }
    }

    private void X_populateFormatCombo() {
        // Order matters: the first item added becomes the default selection.
        m_jcbFormat.addItem( Formats.Bytes );
        m_jcbFormat.addItem( Formats.ASCII );
    }
}
