package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.checkboxlist.CheckBoxList;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Main panel for configurareable items for the additional WS Security actions (signature/encryption).
 *
 */
public class MessagePartsPanel implements WSSecurityActionConstants {
	public static final String[] ADDRESSING_VALUES = new String[] {"To", "Action", "ReplyTo", "From", "FaultTo", "MessageID"};

	private final WSSecurityActionExtensionRegistry m_wsSecurityActionRegistry = new WSSecurityActionExtensionRegistry();

	private static final String ADDRESSING_ICON = "com/talnoro/ghTester/images/mail.png";

	private final JPanel m_panel = new JPanel();

	// UI Checkboxes

	private JCheckBox m_signBody;
	private JCheckBox m_signTokens;
	private JCheckBox m_signAddressing;
	private JCheckBox m_signHeaders;
	private JCheckBox m_signBodyFields;

	private CheckBoxList m_tokens;
	private CheckBoxList m_addressing;
	private SOAPHeaderPartsPanel m_headers;
	private SOAPBodyFieldPartsPanel m_bodyFields;

	private final ObservableMap m_contextInfo;

	/**
	 * Constructs the WS Security 'sub' panel that manages the classes wssecurity configuration.
	 *
	 * @param precedingObjects - the list of 'previous' WS Security objects, may be empty.
	 * @param contextInfo - the context information, needed for resolving certain information - such as the current header xml.
	 */
	public MessagePartsPanel(List<WSSecurityActionObject> precedingObjects, ObservableMap contextInfo, String frameTitle) {
		super();
		m_contextInfo = contextInfo;
		X_initUI(precedingObjects, frameTitle);
	}

	private void X_initUI(List<WSSecurityActionObject> precedingObjects, String frameTitle) {
		m_tokens = X_createTokenList(precedingObjects);
		m_addressing = X_createAddressingList();
		m_headers = X_createHeaderTree();
		m_bodyFields = X_createBodyFieldPanel();

		m_signBody = new JCheckBox(GHMessages.SignaturePanel_soapBody);
		m_signTokens = new JCheckBox(GHMessages.SignaturePanel_wsToken);
		m_signTokens.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_tokens.setEnabled(m_signTokens.isSelected());
			}
		});
		m_signAddressing = new JCheckBox(GHMessages.SignaturePanel_wsAddressing);
		m_signAddressing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_addressing.setEnabled(m_signAddressing.isSelected());
			}
		});
		m_signHeaders = new JCheckBox(GHMessages.MessagePartsPanel_1);
		m_signHeaders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_headers.setEnabled(m_signHeaders.isSelected());
			}
		});

		m_signBodyFields = new JCheckBox(GHMessages.MessagePartsPanel_bodyFieldsCheckbox);
		m_signBodyFields.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_bodyFields.setEnabled(m_signBodyFields.isSelected());
				updateButtonStates();
			}
		});

		JPanel topLeftPanel = new JPanel(new TableLayout(
				new double[][] {{5, -1, 1}, {0, TableLayout.PREFERRED, 0, TableLayout.PREFERRED, TableLayout.FILL, 5}}));
		topLeftPanel.add(m_signBody, "1,1");
		topLeftPanel.add(m_signTokens, "1,3");
		topLeftPanel.add(new JScrollPane(m_tokens), "1,4");
		topLeftPanel.setMinimumSize(new Dimension(0,0));

		JPanel topRightPanel = new JPanel(new TableLayout(
				new double[][] {{5, TableLayout.FILL, 1}, {0, TableLayout.PREFERRED, TableLayout.FILL, 5}}));
		topRightPanel.add(m_signAddressing, "1,1");
		topRightPanel.add(new JScrollPane(m_addressing), "1,2");
		topRightPanel.setMinimumSize(new Dimension(0,0));

		JPanel headerPanel = new JPanel(new TableLayout(
				new double[][] {{5, TableLayout.FILL, 1}, {0, TableLayout.PREFERRED, 0, TableLayout.FILL, 5}}));
		headerPanel.add(m_signHeaders, "1,1");
		headerPanel.add(new JScrollPane(m_headers.getComponent()), "1,3");
		headerPanel.setMinimumSize(new Dimension(0,0));

		JPanel bodyFieldPanel = new JPanel(new TableLayout(
				new double[][] {{5, TableLayout.FILL, 0}, {0, TableLayout.PREFERRED, 0, TableLayout.FILL, 1}}));
		bodyFieldPanel.add(m_signBodyFields, "1,1");
		bodyFieldPanel.add(m_bodyFields.getComponent(), "1,3");
		bodyFieldPanel.setMinimumSize(new Dimension(0,0));

		JSplitPane envelopePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, headerPanel, bodyFieldPanel);
		envelopePane.setDividerLocation(125);
		envelopePane.setOneTouchExpandable(true);
		envelopePane.setPreferredSize(new Dimension(envelopePane.getPreferredSize().width, 250));

		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topLeftPanel, topRightPanel);
		// Only adjust the location if this is the first time this code is executed or we have no preceding
		// objects. Subsequent times the divider location should be that last set by the user in the current
		// java session, if the next restore state method is called after this a new location may be set again.
		if (m_tokens.getModel().getSize() < 1) {
			pane.setDividerLocation((int)(
					topLeftPanel.getPreferredSize().getWidth() +
					topRightPanel.getPreferredSize().getWidth() +
					pane.getInsets().left + pane.getInsets().right + 2) / 2);
		}
		pane.setResizeWeight(0.5);
		pane.setOneTouchExpandable(true);

		JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pane, envelopePane);
		mainPane.setOneTouchExpandable(true);
		// This places the divider just below the preferred height of the top-right panel, so the
		// token and addressing row opens at its natural height.
		mainPane.setDividerLocation((int)topRightPanel.getPreferredSize().getHeight() + mainPane.getInsets().top + 2);

		m_panel.setBorder(BorderFactory.createTitledBorder(frameTitle));
		m_panel.setLayout(new TableLayout(
				new double[][] { { 5, TableLayout.FILL, 0 }, { 5, TableLayout.FILL, 0 } }));
		m_panel.add(mainPane, "1,1");
	}

	/**
	 * Body and body fields are mutually exclusive. Selecting body fields disables the body
	 * checkbox and clears it.
	 */
	protected void updateButtonStates() {
		if (m_signBodyFields.isSelected()){
			m_signBody.setEnabled(false);
			if (m_signBody.isSelected()){
				m_signBody.setSelected(false);
			}
		} else {
			m_signBody.setEnabled(true);
		}
	}

	/**
	 * Builds up the UI component that displays the list of token that could be
	 * included in the signed/encrypted action. These tokens are previous WSS
	 * actions.
	 *
	 * @param precedingObjects
	 *            the list of preceding WSS Action objects.
	 * @return a ui component.
	 */
	private CheckBoxList X_createTokenList(List<WSSecurityActionObject> precedingObjects) {
		CheckBoxList list = new CheckBoxList();
		list.setData(precedingObjects.toArray(new WSSecurityActionObject[precedingObjects.size()]));
		// The token list takes its visible row count from the number of addressing values (6), so
		// both lists in the top row show the same height.
		list.setVisibleRowCount(ADDRESSING_VALUES.length);
		list.setEnabled(false);
		list.setDisplayStrategy(new CheckBoxList.CheckBoxListDisplayStrategy() {
			@Override
			public String getToolTipText(Object value, boolean checked) {
				return null;
			}

			@Override
			public String getText(Object value, boolean checked) {
				return ((WSSecurityActionObject)value).getName();
			}

			@Override
			public Icon getIcon(Object value) {
				// The icon is resolved from the registry by the token's type. The result is
				// dereferenced without a check, so every type shown needs a registered UI.
				WSSecurityActionUI wsUI = m_wsSecurityActionRegistry.getWSSecurityUI(((WSSecurityActionObject)value).getType());
				return GeneralGUIUtils.getIcon(wsUI.getActivatorID(), wsUI.getIconPath());
			}
		});
		return list;
	}

	/**
	 * Builds up the UI component that displays the static list of addressing
	 * components that could be signed.
	 *
	 * @return a ui component.
	 */
	private CheckBoxList X_createAddressingList() {
		CheckBoxList list = new CheckBoxList();
		list.setData(ADDRESSING_VALUES);
		list.setIcon(GeneralGUIUtils.getIcon(ADDRESSING_ICON));
		list.setVisibleRowCount(ADDRESSING_VALUES.length);
		list.setEnabled(false);
		return list;
	}

	/**
	 * Builds up the UI component that displays the tree of SOAP header itmes.
	 *
	 * @return a ui component.
	 */
	private SOAPHeaderPartsPanel X_createHeaderTree() {
		// The header tree is built from the "header-xml" entry of the context map. That entry must
		// be a String, or this cast fails.
		SOAPHeaderPartsPanel panel = new SOAPHeaderPartsPanel((String)m_contextInfo.get("header-xml"));
		panel.setEnabled(false);
		return panel;
	}

	/**
	 * Builds up the UI component that displays the tree of SOAP body field items.
	 *
	 * @return a ui component.
	 */
	private SOAPBodyFieldPartsPanel X_createBodyFieldPanel() {
		SOAPBodyFieldPartsPanel panel = new SOAPBodyFieldPartsPanel();
		panel.setEnabled(false);
		return panel;
	}

	/**
	 * This returns a new model built from the current widget state each time it is called.
	 * Changing the returned model does not update the panel.
	 */
	public MessagePartsModel getModel() {
		MessagePartsModel model = new MessagePartsModel();
		model.setDoBody(m_signBody.isSelected());
		model.setDoTokens(m_signTokens.isSelected());
		model.setDoAddressing(m_signAddressing.isSelected());
		model.setDoHeaders(m_signHeaders.isSelected());
		model.setDoBodyFields(m_signBodyFields.isSelected());

		List<WSSecurityActionObject> tokens = new ArrayList<WSSecurityActionObject>();
		for (Object token : m_tokens.getCheckedItems()) {
			tokens.add((WSSecurityActionObject) token);
		}
		model.setTokens(tokens);

		List<String> addressingItems = new ArrayList<String>();
		for (Object addressingItem : m_addressing.getCheckedItems()) {
			addressingItems.add(String.valueOf(addressingItem));
		}
		model.setAddressingItems(addressingItems);

		model.setHeaderItems(m_headers.getSelectedElements());
		model.setBodyFields(m_bodyFields.getBodyFields());

		return model;
	}

	public void setModel(MessagePartsModel model) {
		m_signBody.setSelected(model.isDoBody());

		m_signTokens.setSelected(model.isDoTokens());
		m_tokens.setEnabled(model.isDoTokens());
		X_setTokenValues(model.getTokensAsPairs());
		m_signAddressing.setSelected(model.isDoAddressing());
		m_addressing.setEnabled(model.isDoAddressing());
		X_setAddressingValues(model.getAddressingItems());
		m_signHeaders.setSelected(model.isDoHeaders());
		m_headers.setEnabled(model.isDoHeaders());
		m_headers.setSelectedElements(model.getHeaderItems());
		m_signBodyFields.setSelected(model.isDoBodyFields());
		m_bodyFields.setEnabled(model.isDoBodyFields());
		m_bodyFields.setBodyFields(model.getBodyFields());

		// Called last so that the body checkbox reflects the body-fields selection that was just
		// restored.
		updateButtonStates();
	}

	public void saveState(Config config) {
		getModel().saveState(config);
	}

	/**
	 * The model is first taken from the current UI, so any section absent from the config keeps
	 * what the panel already shows, and is then pushed back into the widgets.
	 */
	public void restoreState(Config config) {
		MessagePartsModel model = getModel();
		model.restoreState(config);
		setModel(model);
	}

	/**
	 * Checks each token whose name and type pair appears in the given list.
	 *
	 * @param tokenList
	 */
	private void X_setTokenValues(List<PairValue<String,String>> tokenList) {
		// An empty list leaves the current check states unchanged instead of clearing them.
		if (tokenList.size() > 0) {
			Object[] values = m_tokens.getValues();
			boolean[] states = new boolean[values.length];
			for (int i=0; i < values.length; i++) {
				WSSecurityActionObject wssObj  = (WSSecurityActionObject) values[i];
				states[i] = tokenList.contains(PairValue.of(wssObj.getName(),wssObj.getType()));
			}
			m_tokens.setCheckedValues(states);
		}
	}

	/**
	 * From a list of names this iterates the words for items in addressing
	 * values and where it matches sets that item as selected.
	 *
	 * @param endpointList
	 */
	private void X_setAddressingValues(List<String> endpointList) {
		// An empty list leaves the current check states unchanged. Only entries that exactly match
		// one of ADDRESSING_VALUES are checked, and any other saved strings are ignored.
		if (endpointList.size() > 0) {
			boolean[] states = new boolean[ADDRESSING_VALUES.length];
			for (int i=0; i < states.length; i++) {
				states[i] = endpointList.contains(ADDRESSING_VALUES[i]);
			}
			m_addressing.setCheckedValues(states);
		}
	}
	
	public Component getComponent() {
		return m_panel;
	}
}
