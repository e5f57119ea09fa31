/*
 * Edits a SchemaAction. A pair of radio buttons chooses whether the schema comes from the document
 * or from a chosen list, and a check box list shows every XSD, DTD and WSDL source that the static
 * schema provider knows. The constructor builds the list model first, lays out the panel, wires
 * the buttons, then copies the action's source and stored IDs into the controls. Button clicks
 * only toggle the list and fire an editor change. Nothing reaches the action until stopEditing
 * writes the source, a schema type and the ticked IDs back to it.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;

/**
 * A GUI component for a schema field action.
 */
public class SchemaActionComponent extends FieldActionComponent {

	//the gui components
	private final JRadioButton m_jrbFromDocument = new JRadioButton(GHMessages.SchemaActionComponent_fromDoc);
	private final JRadioButton m_jrbSpecified = new JRadioButton(GHMessages.SchemaActionComponent_specified);
	private final ButtonGroup m_bgType = new ButtonGroup();

	//and the model/list containing the available schema sources
	private SchemaList m_schemaList;
	private SchemaListModel m_schemaListModel;

	/**
	 * The order of calls matters: the model and list must exist before X_setupPanel puts the list
	 * in a scroll pane, and the listeners are attached before the action's state is loaded.
	 */
	public SchemaActionComponent(final FieldAction fieldAction, final TagDataStore tds) {
		super(fieldAction, tds);

		//set up model/gui components
		X_initialiseModel();
		X_setupPanel();
		X_setActions();

		// This is the default choice, and X_populateGUI overrides it from the action.
		m_jrbFromDocument.setSelected(true);

		//populate gui with data
		X_populateGUI();

		// A programmatic setSelected raises no ActionEvent, so the button listeners never ran
		// during set-up and the list's enabled state must be set here by hand.
		m_schemaList.setEnabled(!m_jrbFromDocument.isSelected());
	}

	/**
	 * The GUI will be populated with data from the field action
	 */
	private void X_populateGUI() {
		// Any source other than SPECIFIED, FROM_DOCUMENT included, selects the from-document
		// button.
		if(((SchemaAction)getFieldAction()).getSource().equals(SchemaAction.SchemaActionSource.SPECIFIED)) {
			m_jrbSpecified.setSelected(true);
		} else {
			m_jrbFromDocument.setSelected(true);
		}
		// Ticks each box whose ID is among the action's stored IDs; stored IDs with no matching
		// box are ignored.
		m_schemaListModel.setSelected(((SchemaAction)getFieldAction()).getSpecifiedSchemaSourceIds());
	}

	/**
	 * Create the panel.
	 */
	private void X_setupPanel() {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		this.add(X_getTypePanel(), BorderLayout.NORTH);
		this.add(X_getListPanel(), BorderLayout.CENTER);
	}

	/**
	 * Creates a component containing the schema list
	 */
	private JPanel X_getListPanel() {
		JPanel listPanel = new JPanel(new BorderLayout());

		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(m_schemaList);

		listPanel.add(sp, BorderLayout.CENTER);

		return listPanel;
	}

	/**
	 * Creates a component containing the panel with the two radio buttons
	 */
	private JPanel X_getTypePanel() {
		// TableLayout sizes: the columns are preferred width, a 5-pixel gap and preferred width,
		// over one preferred-height row, so the two buttons sit side by side.
		double size[][] =
			{{-2, 5, -2}, {-2}};
		JPanel typePanel = new JPanel(new TableLayout(size));

		typePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.SchemaActionComponent_schemaSource), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// Grouping makes the two buttons mutually exclusive, so exactly one source option is on.
		m_bgType.add(m_jrbFromDocument);
		m_bgType.add(m_jrbSpecified);

		typePanel.add(m_jrbFromDocument, "0,0");
		typePanel.add(m_jrbSpecified, "2,0");

		return typePanel;
	}

	/**
	 * Adds the actions to the radio buttons
	 */
	private void X_setActions() {

		m_jrbFromDocument.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The list is editable only while the specified option is on; a disabled list
				// ignores clicks on its boxes.
				m_schemaList.setEnabled(!m_jrbFromDocument.isSelected());
				fireEditorChanged();
			}

		});

		m_jrbSpecified.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_schemaList.setEnabled(m_jrbSpecified.isSelected());
				fireEditorChanged();
			}

		});
	}

	/**
	 * Gets the schema list and sets up its model
	 */
	private void X_initialiseModel() {
		// Keeps only XSD, DTD and WSDL sources, in the provider's order; sources of other types
		// never appear in the list.
		List<String> sourceIDs = new ArrayList<String>();

		SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();
		for(SchemaSource source:sp.getSources()) {
			if(source.getType().equals(XMLSchemaSourceConstants.XSD_SCHEMA) ||
					source.getType().equals(XMLSchemaSourceConstants.DTD_SCHEMA) ||
					source.getType().equals(XMLSchemaSourceConstants.WSDL_SCHEMA)) {
				sourceIDs.add(source.getID());
			}
		}

		m_schemaListModel = new SchemaListModel(sourceIDs.toArray(new String[0]));
		m_schemaList = new SchemaList(m_schemaListModel);
	}

	public void cancelEditing() {
		// Do nothing
	}

	public boolean isEditing() {
		return false;
	}

	/**
	 * Always returns true and writes nothing when the action is null. The schema type comes from
	 * the first ticked source the provider still knows, and XSD is the fallback. For example, with
	 * nothing ticked the action gets XSD and an empty ID array. With a DTD source ticked first, it
	 * gets that source's DTD type whatever else is ticked. The ticked IDs are stored even when the
	 * from-document option is chosen.
	 */
	public boolean stopEditing() {
		SchemaAction action = (SchemaAction) getFieldAction();

		if (action != null) {
			if (m_jrbFromDocument.isSelected()) {
				action.setSource(SchemaAction.SchemaActionSource.FROM_DOCUMENT);
			} else {
				action.setSource(SchemaAction.SchemaActionSource.SPECIFIED);
			}

			boolean setType = false;

			if(m_schemaListModel.getSelected().length > 0 ) {
				String sourceID = m_schemaListModel.getSelected()[0];
				SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource(sourceID);
				if(source != null) {
					action.setSchemaType(source.getType());
					setType = true;
				}
			}

			if(!setType) {
				action.setSchemaType(XMLSchemaSourceConstants.XSD_SCHEMA);
			}

			action.setSpecifiedSchemaSourceIds(m_schemaListModel.getSelected());
		}
		return true;
	}
}
