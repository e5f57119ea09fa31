/*
 * Swing panel that lets a user try the expression typed in an externally owned text component
 * against sample data. The sample data goes in a document field, typed by hand or loaded from a
 * file with Browse. Pressing Test first replaces tags from the optional TagDataStore, then either
 * reports whether the data matches or extracts a match, and shows the outcome in a read-only
 * result field. Each edit revalidates the expression and marks an invalid one with a red border.
 */
package com.talnoro.expressions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.FileUtilities;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A GUI component that allows a tester to check an expression.
 */
public class ExpressionTesterComponent extends JPanel {

	/**
	 * Shared static borders: the red one marks an invalid expression, and the look-and-feel's
	 * default text field border, read once at class load, restores a valid one.
	 */
	private static Border s_errorBorder = BorderFactory.createLineBorder(Color.RED);
	private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");

	private final ExpressionTester  m_expressionTester;
	private final JTextComponent 	m_expressionComponent;
	private final JTextComponent	m_instanceComponent;

	/**
	 * Mode flags read when Test is pressed: find-match reports true or false; otherwise isData
	 * chooses the first match over the numbered instance.
	 */
	private boolean 				m_isFindMatch = true;
	private boolean 				isData = false;
	private TagDataStore 			m_tagDataStore = null;

	private JTextField              m_jtfDocument;
	private JButton                 m_jbLoad;
	private JButton                 m_jbTest;
	private JTextField              m_jtfResult;

	/**
	 * buildPanel creates the document and result fields through the lazy getters. The button
	 * handlers read those fields directly, so the fields must exist before any click.
	 */
	public ExpressionTesterComponent( ExpressionTester expressionTester,
                                      JTextComponent expressionComponent,
                                      JTextComponent instanceComponent,
                                      boolean        findMatch,
                                      TagDataStore tagDataStore) {
		m_expressionTester = expressionTester;
		m_expressionComponent = expressionComponent;
		m_instanceComponent = instanceComponent;
		m_isFindMatch = findMatch;
		m_tagDataStore = tagDataStore;

		buildPanel();
		setupActions();
	}

	protected void buildPanel() {
        // Columns are label, 3-pixel gap, stretching field, 3-pixel gap, button; controls sit in
        // rows 0 and 2, and constraints are written as column,row.
        double[][] bottomSize = { { TableLayout.PREFERRED,  3, TableLayout.FILL, 3,  TableLayout.PREFERRED }, //columns
                { TableLayout.PREFERRED,  3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED } }; // rows
        setLayout(new TableLayout(bottomSize));

        // A 2-pixel gray line on top plus 5 pixels of padding separates the panel from whatever
        // sits above it.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, Color.GRAY), BorderFactory
						.createEmptyBorder(5, 0, 0, 0)));

        add(new JLabel(GHMessages.ExpressionTesterComponent_document), "0,0");
        // The document field is created here, before the Load button, whose file dialog is
        // parented to it.
        add(getJtfDocument(),   "2,0");
        add(getJbLoad(),        "4,0");
        add(new JLabel(GHMessages.ExpressionTesterComponent_result), "0,2");
        add(getJtfResult(),     "2,2");
        add(getJbTest(),        "4,2");
	}

	protected void setupActions() {
		m_expressionComponent.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) { updateExpression(); }
			@Override
			public void removeUpdate(DocumentEvent e) { updateExpression(); }
			@Override
			public void changedUpdate(DocumentEvent e) { updateExpression(); }

			protected void updateExpression()
			{
				// Validation runs on every insert, removal or attribute change, so the border
				// always reflects the current text.
				if (m_expressionTester.validateExpression(m_expressionComponent.getText())) {
					m_expressionComponent.setBorder(s_emptyBorder);
				}
				else {
					m_expressionComponent.setBorder(s_errorBorder);
				}
			}
		});
	}

	public JButton getJbLoad() {
		if (m_jbLoad == null) {
			m_jbLoad = new JButton(GHMessages.ExpressionTesterComponent_browse);
			m_jbLoad.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					GHFileChooser chooser = new GHFileChooser();
					int option = chooser.showOpenDialog(m_jtfDocument);
					if (option == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						if (file != null) {
							String data = "";
							try {
								data = FileUtilities.load(file);
							} catch (IOException e1) {
								// A failed load puts a notice text into the document field instead
								// of data, so the next Test runs against that text.
								data = GHMessages.ExpressionTesterComponent_noDataLoaded;
							}
							m_jtfDocument.setText(data);
							// Moves the caret to the start so the beginning of long loaded text is
							// visible.
							m_jtfDocument.setCaretPosition(0);
						}
					}
				}
			});
		}

		return m_jbLoad;
	}

	public JButton getJbTest() {
		if (m_jbTest == null) {
			m_jbTest = new JButton(GHMessages.ExpressionTesterComponent_test);
			m_jbTest.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {

					String result = "";
					String expression = m_expressionComponent.getText();
					TagDataStore tds = getTagDataStore();
					// Without a store the expression is tested as typed.
					if (tds != null) {
						TagReplacer tr = new TagDataStoreTagReplacer(tds);
						try {
							expression = tr.processTaggedString(expression).toString();
						} catch (TagNotFoundException exc) {
							// ignore, the expression is tested with its tags unreplaced
						}
					}
					if( isFindMatch() )
						result = "" + m_expressionTester.matches(m_jtfDocument.getText(), expression);
					else {
						if( isData() ) {
							// getAsStringOrElse gives an empty result text when nothing matched.
							result = m_expressionTester.testExpression(m_jtfDocument.getText(), expression).getAsStringOrElse("");
						} else {
							// Any failure here, including a null instance component, falls back to
							// the first instance: "3" gives 3, while "abc" or an empty field gives
							// 1.
							int instance = 1;
							try {
								instance = Integer.parseInt(m_instanceComponent.getText());
							} catch( Exception exc ) {
								instance = 1;
								// ignore, user error
							}
							result = m_expressionTester.testExpression(m_jtfDocument.getText(), expression, instance).getAsStringOrElse("");
						}
					}

					m_jtfResult.setText(result);
					m_jtfResult.setCaretPosition(0);
				}
			});
		}

		return m_jbTest;
	}

	public JTextField getJtfDocument()
	{
		if(m_jtfDocument==null)
		{
			m_jtfDocument = new JTextField();
			m_jtfDocument.setToolTipText(GHMessages.ExpressionTesterComponent_loadDocToParse);
		}
		return m_jtfDocument;
	}


	public JTextField getJtfResult()
	{
		if(m_jtfResult==null)
		{
			m_jtfResult = new JTextField();
			m_jtfResult.setToolTipText(GHMessages.ExpressionTesterComponent_testDocUseExpression);
			// Read-only, so the field only ever shows the latest test output.
			m_jtfResult.setEditable(false);
		}
		return m_jtfResult;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public boolean isFindMatch() { return m_isFindMatch; }

	public void setFindMatch( boolean isFindMatch ) { m_isFindMatch = isFindMatch; }

	public boolean isData() { return isData; }

	public void setData( boolean isData ) { this.isData = isData; }

}
