/*
 * Supplies the editor and display metadata for a signature security action. createEditor builds a
 * SignatureTokenEditor, a panel holding the name field, key source choice, certificate key
 * selection, algorithm choice, actor and message parts to sign. The editor converts between its
 * widgets and a SignatureTokenModel: restoreState reads a Config into a model and pushes it into
 * the widgets, and saveState does the reverse. Choosing a key source enables or disables the key
 * store panel and refills the algorithm list with symmetric or asymmetric algorithms.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.SecurityUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SignatureTokenUI implements WSSecurityActionUI {

	@Override
	public WSSecurityActionEditor createEditor(TagDataStore dataStore, ObservableMap contextInfo, List<WSSecurityActionObject>precedingObjects) {
		return new SignatureTokenEditor(dataStore, contextInfo, precedingObjects);
	}

	@Override
	public String getActivatorID() {
		return "com.talnoro.a3";
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.SignatureTokenUI_editInfoSignSoapMsg;
	}

	@Override
	public String getDisplayName() {
		return GHMessages.SignatureTokenUI_signature;
	}

	@Override
	public String getDialogTitle() {
		return GHMessages.SignatureTokenUI_dialogTitle;
	}

	@Override
	public String getIconPath() {
		return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/signatureToken.png"; //$NON-NLS-1$
	}

	/**
	 * Ties a component's enabled state to one radio button: the component starts disabled at
	 * install and then follows the button's selected state on every change.
	 */
	public static class RadioButtonChanger implements ChangeListener {
		private final JComponent m_associatedComponent;

		private RadioButtonChanger(JComponent associatedComponent) {
			this.m_associatedComponent = associatedComponent;
			this.m_associatedComponent.setEnabled(false);
		}

		static public void install(JRadioButton jrb, JComponent associatedComponent) {
			RadioButtonChanger rbc = new RadioButtonChanger(associatedComponent);
			jrb.addChangeListener(rbc);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// The event source is cast to JRadioButton, so this listener must only be attached to
			// radio buttons, as install does.
			this.m_associatedComponent.setEnabled(((JRadioButton)e.getSource()).isSelected());
		}
	}

	private class SignatureTokenEditor extends JPanel implements WSSecurityActionEditor {

		/**
		 * The actions that come before this one; their names feed the username and SAML choices
		 * and the message-part panel.
		 */
		private final List<WSSecurityActionObject> precedingObjects;
		private final TagDataStore tagDataStore;
		private JTextField name;
		private KeySelectionPanel keyStore;
		private AlgorithmSelectionPanel algorithm;
		private final ObservableMap contextInfo;

		private SignatureKeySourcePanel signatureKeySourcePanel;

		private MessagePartsPanel sigPanel;

		private ActorPanel actorPanel;
		private JCheckBox useCertChains;

		public SignatureTokenEditor(TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
			this.precedingObjects = precedingObjects;
			this.tagDataStore = tagDataStore;
			this.contextInfo = contextInfo;

			buildPanel(precedingObjects);
		}

		/**
		 * Keeps the names of objects whose type equals the given string exactly, in input order
		 * with duplicates. For example, types [user, timestamp, user] named [a, b, c] with type
		 * "user" give [a, c].
		 */
		private List<String> getNamesOfType(Iterable<WSSecurityActionObject> objects, String type) {
			ArrayList<String> ret = new ArrayList<String>();

			for (WSSecurityActionObject object : objects) {
				if (type.equals(object.getType())) {
					ret.add(object.getName());
				}
			}
			return ret;
		}

		@Override
		public JComponent getEditor() {
			return this;
		}

		@Override
		public ProblemsModel validateEditor() {
			return null;
		}

		/**
		 * Builds a fresh model from the current widget values on each call, so saveState always
		 * reflects what is on screen.
		 */
		public SignatureTokenModel getModel() {
			SignatureTokenModel model = new SignatureTokenModel(name.getText());
			model.setKeySelection(keyStore.getModel());
			model.setMessageParts(sigPanel.getModel());
			model.setActor(actorPanel.getModel());
			model.setAlgorithm(algorithm.getAlgorithm());
			model.setSignatureKeySource(signatureKeySourcePanel.getModel());
			model.setUseCertChains(useCertChains.isSelected());

			return model;
		}

		public void setModel(SignatureTokenModel model) {
			name.setText(model.getName());
			keyStore.setModel(model.getKeySelection());
			actorPanel.setModel(model.getActor());

			useCertChains.setSelected(model.isUseCertChains());

			// The algorithm list is refilled for the saved usage before the algorithm is selected,
			// so the saved choice is looked up in the matching list.
			algorithm.updateAlgoComboBoxModel( model.getAlgorithmUsage() );
			algorithm.setAlgorithm(model.getAlgorithm());
			signatureKeySourcePanel.setModel(model.getSignatureKeySource());
			// Re-applies the enabled rule for the restored source type directly, so the key store
			// panel matches it without needing a radio button event.
			setKeyStoreEnabled(model.getSignatureKeySource().getType());
			sigPanel.setModel(model.getMessageParts());
			// Selecting the whole name lets the user type over it at once.
			name.selectAll();
		}

		@Override
		public Config saveState() {
			SimpleXMLConfig config = new SimpleXMLConfig();
			getModel().saveState(config);
			return config;
		}

		@Override
		public void restoreState(Config config) {
			SignatureTokenModel model = new SignatureTokenModel(getDisplayName());
			model.restoreState(config);
			setModel(model);
		}

		private void buildPanel(List<WSSecurityActionObject> precedingObjects) {
			// The "user" and "samlAssertion" names among the preceding actions become the choices
			// for the username and SAML key sources.
			signatureKeySourcePanel = SignatureKeySourcePanel.createWithTitledBorder(getNamesOfType(precedingObjects, "user"), getNamesOfType(precedingObjects, "samlAssertion"), GHMessages.SignatureTokenUI_signKeySource,5);//$NON-NLS-1$

			double[][] nSizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL},{TableLayout.PREFERRED}};
			JPanel namePanel = new JPanel(new TableLayout(nSizes));
			name = new JTextField(getDisplayName());
			namePanel.add(new JLabel(GHMessages.SignatureTokenUI_transforName),"0,0");
			namePanel.add(name,"2,0");

			double[][] tSizes ={{TableLayout.FILL},{TableLayout.FILL,5,TableLayout.PREFERRED}};
			JPanel tiden = new JPanel(new TableLayout(tSizes));
			Border idB1 = BorderFactory.createTitledBorder(GHMessages.SignatureTokenUI_certInfo);
			Border idB2 = BorderFactory.createEmptyBorder(5,5,5,5);
			tiden.setBorder(BorderFactory.createCompoundBorder(idB1,idB2));

			// The key selection offers private keys through the authentication manager taken from
			// the context map.
			keyStore = new KeySelectionPanel((AuthenticationManager)contextInfo.get("authenticationManager"), KeyType.Private, true);//$NON-NLS-1$
			useCertChains = new JCheckBox(GHMessages.SignatureTokenUI_signCertChain);

			tiden.add(keyStore,"0,0");
			tiden.add(useCertChains,"0,2");

			// The listener uses the algorithm field, which is only created further down; user
			// clicks arrive after buildPanel finishes, so the field is set by then. Events from
			// buttons that are not selected are ignored.
			signatureKeySourcePanel.addListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) {
					if (((JRadioButton)e.getSource()).isSelected()) {
						setKeyStoreEnabled(signatureKeySourcePanel.getType());

						SecurityUtils.Usage asymm = SignatureKeySourceType.SYMMETRIC_KEY.equals(signatureKeySourcePanel.getType()) ?
									SecurityUtils.Usage.SymmetricSignature : SecurityUtils.Usage.AsymmetricSignature;
						algorithm.updateAlgoComboBoxModel(asymm ) ;
					}
				}
			});

			// Must come after keyStore is created above; it matches the key store panel to the
			// initial source type.
			setKeyStoreEnabled(signatureKeySourcePanel.getType());

			algorithm = AlgorithmSelectionPanel.createWithTitledBorder(GHMessages.SignatureTokenUI_algorithm,5, signatureKeySourcePanel.getType().equals(SignatureKeySourceType.KEYSTORE)?SecurityUtils.Usage.AsymmetricSignature :  SecurityUtils.Usage.SymmetricSignature );

			// Clamps only the key store panel's width, so it is never wider than the algorithm
			// panel and does not widen the left column.
			Dimension dim = algorithm.getPreferredSize();

			if (keyStore.getPreferredSize().width > dim.width) {
				keyStore.setPreferredSize(new Dimension(dim.width, keyStore.getPreferredSize().height));
			}

			actorPanel = new ActorPanel(tagDataStore);

			sigPanel = new MessagePartsPanel(precedingObjects, contextInfo,GHMessages.SignaturePanel_partToSign);

			// A nominal 10-pixel preferred height keeps this tall panel from inflating the
			// preferred rows it spans; the FILL row lets it grow instead.
			sigPanel.getComponent().setPreferredSize(new Dimension(sigPanel.getComponent().getPreferredSize().width, 10));

			// Columns are the left widgets, a 5-pixel gap and a filling column. Rows hold the
			// name, key source, certificate, algorithm and actor, separated by 5-pixel gaps, then
			// a FILL row and a final gap.
			setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL},{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED, TableLayout.FILL,5}}));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			add(namePanel,"0,0,2,0");
			add(signatureKeySourcePanel,"0,2");
			// Spans column 2 from the key source row down to the FILL row, beside the whole left
			// column.
			add(sigPanel.getComponent(), "2,2,2,9");
			add(tiden,"0,4");
			add(algorithm,"0,6");
			add(actorPanel.getComponent(),"0,8");
		}

		private void setKeyStoreEnabled(SignatureKeySourceType type) {
			// The key store stays editable only for keystore and SAML sources, which read their
			// key from it. A null type makes this switch throw NullPointerException, and an
			// unlisted type leaves the state unchanged.
			switch (type) {
			case KEYSTORE:
				keyStore.setEnabled(true);
				break;
			case USERNAME:
				keyStore.setEnabled(false);
				break;
			case SAML:
				keyStore.setEnabled(true);
				break;
            case SYMMETRIC_KEY:
                keyStore.setEnabled(false);
                break;

			}
		}
	}
}
