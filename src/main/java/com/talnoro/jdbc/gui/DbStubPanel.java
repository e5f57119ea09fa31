/*
 * A Swing panel for editing the settings of a stub database connection: URL, user, password,
 * schema, SSL settings, three learning limits and the stored procedure learning mode. The
 * constructor builds the components, loads them from a DbConnectionParameters, applies the enabled
 * state, and only then attaches listeners, so loading values never marks the panel as edited. Any
 * later edit trips the one-shot isEdited latch, which fires a single CONTENT_EDITED_PROPERTY
 * change. getParameters overlays the stub fields onto the parameters supplied by the shared
 * ConnectionPoolPanel. While schemaInSync is true, the schema field follows the upper-cased user
 * name.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DbStubPanel extends JPanel {

private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger( DbStubPanel.class.getName() );

    /**
     * Property fired once, from false to true, on the first edit after construction; callers
     * listen for it with the inherited addPropertyChangeListener.
     */
    public static final String CONTENT_EDITED_PROPERTY = "contentEdited";
    /**
     * Latch for X_fireContentEdited; nothing in this class sets it back to false, so the property
     * fires at most once per panel.
     */
    private boolean isEdited = false;

    private JCheckBox m_useIntegratedDB;
    private JLabel m_jlaURL;
    private GHTextComponent m_jtfURL;
    private JLabel m_jlaSchema;
    private GHTextComponent m_jtfSchema;
    private JLabel m_jlaUser;
    private GHTextComponent m_jtfUser;
    private JLabel m_jlaPassword;
    private JPasswordProviderField m_jpfPassword;

    private JTextField m_jtfMaxRowCount;
    private JTextField m_jtfMaxProcCallCount;
    private JTextField m_jtfMaxResultSetRowCount;
    private final SslPanel m_sslPanel;

    /**
     * The unique button maps to behaviour value 1 and the all button maps to 0, both when loading
     * and when reading back.
     */
    private ButtonGroup spLearningBehaviour;
    private JRadioButton splUnique;
    private JRadioButton splAll;

    private JButton m_testButton;
    private JButton m_clearButton;

    private final ConnectionPoolPanel m_connectionPanel;
    /**
     * True when the schema text equals the user text in upper case; while it holds, edits to the
     * user name are copied into the schema.
     */
    private boolean schemaInSync;
    /**
     * Read from the connection before layout; when true, the SSL editor is added at layout time
     * and is never hidden by driverUpdated.
     */
    private boolean isZOS = false;

    /** Holds reference to the panel that contains the connection parameters e.g. url, user, password etc.*/
    private JPanel connPanel;

	/**
	 * The order matters: isZOS must be set before layout, which consults it; values are loaded
	 * before listeners exist, so no edit event fires; the enabled state is built after the
	 * checkbox has its loaded value.
	 */
	public DbStubPanel( final DbConnectionParameters connection, final ComponentProvider provider, final ConnectionPoolPanel panel, final SslPanel sslPanel) {
		m_connectionPanel = panel;
		m_sslPanel = sslPanel;
		isZOS = connection.isZosEnvOption();
		X_layoutComponents(provider);
		setFieldValues( connection );
		X_buildEnabledState();
		X_addListeners();
	}

	public void driverUpdated(final DriverTemplate template) {
		// A null template clears the URL rather than leaving the previous text.
		if (template != null) {
			m_jtfURL.setText(template.getTemplate());
		}
		else {
			m_jtfURL.setText("");
		}

		// The SSL editor is shown for the DB2 JCC driver, and always on z/OS. Otherwise a null
		// template clears the URL and hides it.
		showSSLPanel(isZOS || (template != null && template.getDriverClass().equals("com.ibm.db2.jcc.DB2Driver")));
	}

	private void setFieldValues( final DbConnectionParameters connection ) {
		// An empty or null stub URL falls back to the URL template of the connection's driver
		// class; with no matching template it is passed on unchanged.
		String stubURL = connection.getStubUrl();
		if( stubURL == null || stubURL.length() == 0 ) {
			final String driverClass = connection.getDriverClass();
			final DriverTemplate template = DriverTemplate.findByDriverClass( driverClass );
			if( template != null ) {
				stubURL = template.getTemplate();
			}
		}
		m_useIntegratedDB.setSelected( connection.getUseIntegratedDB() );
		// The host is shown IDN-decoded; getStubUrl encodes it again when the value is read back.
		m_jtfURL.setText( IDNUtils.decodeHostWithinURI( stubURL ) );
		m_jtfSchema.setText( connection.getStubSchema() );
		m_jtfUser.setText( connection.getStubUser() );
		m_jpfPassword.setPasswordConfig( connection.getStubPassword().getEncryptedPassword() );
		m_sslPanel.setValue(connection.getStubSslSettings());
		m_jtfMaxRowCount.setText(Integer.toString( connection.getStubMaxRowCount() ) );
		m_jtfMaxProcCallCount.setText(Integer.toString( connection.getStubMaxProcCallCount() ) );
		m_jtfMaxResultSetRowCount.setText(Integer.toString( connection.getStubMaxResultSetRowCount() ) );

		final int spBehaviour = connection.getStubProcLearningBehaviour();
		// Only 1 selects unique; 0 or any other value selects all.
		if (1 == spBehaviour )
			splUnique.setSelected(true);
		else
			/* for the default case i.e. learn all */
			splAll.setSelected(true);

		// Listeners are not attached yet, so sync must be computed here from the loaded values.
		// For example, user "app" with schema "APP" starts in sync.
		setupSchemaSync();
	}

	/**
	 * Mutates and returns the object produced by the connection pool panel, overwriting only the
	 * stub fields on it.
	 */
	public DbConnectionPoolParameters getParameters() {
		final DbConnectionPoolParameters baseParams = m_connectionPanel.getParameters();
		baseParams.setUseIntegratedDB( getUseIntegratedDB() );
		baseParams.setStubSchema( getStubSchema() );
		baseParams.setStubSslSettings( getSSLSettings() );
		baseParams.setStubUser( getStubUser() );
		baseParams.setStubUrl( getStubUrl() );
		baseParams.setStubPassword( getStubPassword() );
		baseParams.setStubMaxRowCount( getStubMaxRowCount() );
		baseParams.setStubMaxProcCallCount( getStubMaxProcCallCount() );
		baseParams.setStubMaxResultSetRowCount( getStubMaxResultSetRowCount() );
		baseParams.setStubProcLearningBehaviour( getStubProcLearningBehaviour() );
		return baseParams;
	}

	public boolean getUseIntegratedDB() {
		return m_useIntegratedDB.isSelected();
	}

	public String getStubUrl() {
		// Converts an internationalised host back to its ASCII form for storage.
		return IDNUtils.encodeHostWithinURI( m_jtfURL.getText() );
	}

	public String getStubSchema() {
		return m_jtfSchema.getText();
	}

	/**
	 * @return the selected ssl configuration.
	 */
	public SslSettings getSSLSettings() {
	    return m_sslPanel.getValue();
	}

	public JButton getClearButton() {
		return m_clearButton;
	}
	public JButton getTestButton() {
		return m_testButton;
	}

	public String getStubUser() {
		return m_jtfUser.getText();
	}

	/**
	 * Returns null when the stored algorithm is unknown, after logging; getParameters passes that
	 * null straight to setStubPassword.
	 */
	public Password getStubPassword() {
		try {
		    return new Password( m_jpfPassword.getPasswordConfig() );
		} catch (UnknownAlgorithmException e) {
		    logger.log(Level.SEVERE, "Algorithm is not defined.", e);
		    return null;
		}
	}

	/**
	 * Positive numbers are returned as typed. Zero or negatives fall back to the default. A
	 * digits-only value that overflows int, such as "99999999999", gives Integer.MAX_VALUE. Empty
	 * or other text, such as "" or "12a", gives the default.
	 */
	public int getStubMaxRowCount() {
		final String rawValue = m_jtfMaxRowCount.getText();
		try {
			final int value = Integer.parseInt(rawValue);
			if( value <= 0 )
				return DbConnectionParameters.STUB_DEFAULT_MAX_ROW_COUNT;

			return value;
		} catch( final NumberFormatException e ) {
			// if the parse failed based on input overflowing an int,
			// return the integer max value
			if(rawValue.matches( "^\\d+$" ))
				return Integer.MAX_VALUE;

			// if there was any other kind of failure, return the
			// default value
			return DbConnectionParameters.STUB_DEFAULT_MAX_ROW_COUNT;
		}
	}

	/**
	 * Same parsing rules as getStubMaxRowCount, with the procedure call default.
	 */
	public int getStubMaxProcCallCount() {
		final String rawValue = m_jtfMaxProcCallCount.getText();
		try {
			final int value = Integer.parseInt(rawValue);
			if( value <= 0 )
				return DbConnectionParameters.STUB_DEFAULT_MAX_PROC_CALL_COUNT;

			return value;
		} catch( final NumberFormatException e ) {
			if(rawValue.matches( "^\\d+$" ))
				return Integer.MAX_VALUE;

			return DbConnectionParameters.STUB_DEFAULT_MAX_PROC_CALL_COUNT;
		}
	}

	/**
	 * Same parsing rules as getStubMaxRowCount, with the result set row default.
	 */
	public int getStubMaxResultSetRowCount() {
		final String rawValue = m_jtfMaxResultSetRowCount.getText();
		try {
			final int value = Integer.parseInt(rawValue);
			if( value <= 0 )
				return DbConnectionParameters.STUB_DEFAULT_MAX_RESULT_SET_ROW_COUNT;

			return value;
		} catch( final NumberFormatException e ) {
			if(rawValue.matches( "^\\d+$" ))
				return Integer.MAX_VALUE;

			return DbConnectionParameters.STUB_DEFAULT_MAX_RESULT_SET_ROW_COUNT;
		}
	}

	/**
	 * Inverse of the mapping in setFieldValues.
	 */
	public int getStubProcLearningBehaviour() {
		if (splUnique.isSelected())
			return 1;
		else
			/* for the default case i.e. learn all */
				return 0;
	}

	/**
	 * Layout constraints name "column,row", or "col1,row1,col2,row2" for a span. Column 1 holds
	 * labels and column 3 holds fields.
	 */
	private void X_layoutComponents(final ComponentProvider provider) {

		connPanel = new JPanel(new BorderLayout());
	    final Border connBorder = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), GHMessages.DbStubPanel_connParam );
	    // Rows at even indexes are spacers. Row 11 is left empty for the SSL editor and row 13
	    // holds the buttons.
	    final double[][] connTableDimensions = {
	      {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
	      {0,
			  TableLayout.PREFERRED, //use simulated db
			  5, // spacer
	          TableLayout.PREFERRED, // url label
	          5, // spacer
	          TableLayout.PREFERRED, // user label
	          5, // spacer
	          TableLayout.PREFERRED, // password lbl
	          5,
	          TableLayout.PREFERRED, // schema lbl
	          5,
	          TableLayout.PREFERRED,
	          0,
	          TableLayout.PREFERRED
	       }
	    };
	    connPanel.setBorder    ( connBorder             );
	    connPanel.setLayout    ( new TableLayout(connTableDimensions));

	    final JPanel buttonPanel = new JPanel(new FlowLayout());

	    final JPanel learningPanel = new JPanel(new BorderLayout());
	    final Border learningBorder = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), GHMessages.DbStubPanel_learnParam );
	    // The four content rows at indexes 1, 3, 5 and 7 hold the three limit fields and the
	    // learning mode buttons.
	    final double[][] learningTableDimensions = {
	      {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
	      {5,

	       TableLayout.PREFERRED, // m_jtfMaxRowCount
	       5,
	       TableLayout.PREFERRED, // m_jtfMaxProcCallCount

	       5,
	       TableLayout.PREFERRED, // m_jtfMaxResultSetRowCount

	       5,
	       TableLayout.PREFERRED, // stored procedure learning
	      }
	    };

	    learningPanel.setBorder(learningBorder);
	    learningPanel.setLayout(new TableLayout(learningTableDimensions));
		/* simulated database i.e. not connect to a real database */
		m_useIntegratedDB = new JCheckBox(GHMessages.DbStubPanel_UseIntegratedDB);

		m_jtfURL      = provider.createJTextComponent();
        m_jtfSchema   = provider.createJTextComponent();
        m_jtfUser     = provider.createJTextComponent();
        m_jpfPassword = new JPasswordProviderField();

		m_jtfMaxRowCount = new JTextField();
		m_jtfMaxRowCount.setToolTipText(GHMessages.DbStubPanel_maxRowsCopy1);
		m_jtfMaxProcCallCount = new JTextField();
		m_jtfMaxProcCallCount.setToolTipText(GHMessages.DbStubPanel_maxInvocatRecord);
		m_jtfMaxResultSetRowCount = new JTextField();
		m_jtfMaxResultSetRowCount.setToolTipText(GHMessages.DbStubPanel_maxRowsCopy2);

		spLearningBehaviour = new ButtonGroup();
		// The initial selection is only a placeholder; setFieldValues always selects one of the
		// two buttons.
		splUnique = new JRadioButton(GHMessages.DbStubPanel_unique, true);
		splAll = new JRadioButton(GHMessages.DbStubPanel_all);
		spLearningBehaviour.add(splUnique);
		spLearningBehaviour.add(splAll);

		connPanel.add( m_useIntegratedDB  , "1,1,3,1");

		m_jlaURL  = new JLabel  ( GHMessages.DbStubPanel_dbUrl  );
	    connPanel.add  ( m_jlaURL      , "1,3"           );
	    connPanel.add  ( m_jtfURL.asComponent(),     "3,3"           );

	    m_jlaUser  = new JLabel  ( GHMessages.DbStubPanel_userName  );
	    connPanel.add  ( m_jlaUser  , "1,5"  );
	    connPanel.add  ( m_jtfUser.asComponent(),   "3,5"  );

	    m_jlaPassword  = new JLabel  ( GHMessages.DbStubPanel_password);
	    connPanel.add  ( m_jlaPassword, "1,7" );
	    connPanel.add  ( m_jpfPassword, "3,7" );

	    m_jlaSchema  = new JLabel  ( GHMessages.DbStubPanel_dbSchema);
	    connPanel.add  ( m_jlaSchema, "1,9" );
	    connPanel.add  ( m_jtfSchema.asComponent(), "3,9"  );

		// connPanel already exists here, so showSSLPanel can add the editor at row 11.
		if(isZOS) {
			showSSLPanel(isZOS);
		}

	    m_testButton = new JButton(GHMessages.DbStubPanel_testConnection);
	    m_clearButton = new JButton(GHMessages.DbStubPanel_clearSimuationDatabase);

	    buttonPanel.add(m_testButton);
	    buttonPanel.add(m_clearButton);

	    connPanel.add  ( buttonPanel    , "1,13,3,13" );

	    learningPanel.add(new JLabel(GHMessages.DbStubPanel_maxRow), "1,1");
	    learningPanel.add(m_jtfMaxRowCount, "3,1");
	    learningPanel.add(new JLabel(GHMessages.DbStubPanel_maxSpCall), "1,3");
	    learningPanel.add(m_jtfMaxProcCallCount , "3,3");
	    learningPanel.add(new JLabel(GHMessages.DbStubPanel_maxRsRow), "1,5");
	    learningPanel.add(m_jtfMaxResultSetRowCount, "3,5");
	    learningPanel.add(new JLabel(GHMessages.DbStubPanel_spLearning), "1,7");
	    final JPanel splPanel = new JPanel( );
	    // All is placed left and unique right, inside the single cell at 3,7.
	    splPanel.setLayout(new TableLayout( new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }) );
	    splPanel.add(splAll, "0,0");
	    splPanel.add(splUnique, "2,0");
	    learningPanel.add(splPanel, "3,7");

	    // One full-width column with the connection group above the learning group.
	    this.setLayout(new TableLayout( new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }) );
	    this.add(connPanel, "0,0");
	    this.add(learningPanel, "0,1");
	}

	/**
	 * Adds the editor only when it has no parent, so an editor attached elsewhere is left where it
	 * is. Removes it only when this panel holds it, so a hide request cannot detach it from
	 * another container.
	 */
	private void showSSLPanel(final boolean show) {
		if(show) {
			if( m_sslPanel.getEditor().getParent() == null) {
				connPanel.add( m_sslPanel.getEditor(), "1,11,3,11" );
			}
		}
		else {
			// Only remove the panel if it is currently attached to us
			if(m_sslPanel.getEditor().getParent() == connPanel) {
				connPanel.remove( m_sslPanel.getEditor() );
			}
		}
	}

	private void X_addListeners() {
	    // Any document change in an attached field counts as an edit.
	    final DocumentListener dl = new DocumentListener() {

			@Override
			public void changedUpdate(final DocumentEvent e) {
				X_fireContentEdited();
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				X_fireContentEdited();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				X_fireContentEdited();
			}};

		// Any key press in the password field counts as an edit, including keys that change
		// nothing.
		final KeyAdapter ka = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				X_fireContentEdited();
			}
		};

	    final DocumentListener userListener = new DocumentListener() {

	        @Override
	        public void removeUpdate(final DocumentEvent e) {
	        	update();
	        }

	        @Override
	        public void insertUpdate(final DocumentEvent e) {
	        	update();
	        }

	        @Override
	        public void changedUpdate(final DocumentEvent e) {
	            update();
	        }

	        // In sync, the user text is mirrored into the schema in upper case: typing "bob" sets
	        // "BOB". The schemaListener then recomputes sync, which stays true. The schema is only
	        // set when it differs, which avoids redundant events. Out of sync, only the check
	        // reruns, so typing a user that matches the schema resumes syncing.
	        private void update() {
	            if (schemaInSync) {
	                final String currentSchema = m_jtfSchema.getText();

                    String expectedSchema = m_jtfUser.getText();
                    if (expectedSchema != null) {
                        expectedSchema = expectedSchema.toUpperCase();
                        if (!expectedSchema.equals( currentSchema ) ) {
                            m_jtfSchema.setText( expectedSchema );
                        }
                    } else {
                        if( currentSchema != null ) {
                            m_jtfSchema.setText( null );
                        }
                    }
	            } else {
	                setupSchemaSync();
	            }
	        }
	    };

        // Any schema edit recomputes sync, so typing a schema that differs from the user stops the
        // mirroring.
        final DocumentListener schemaListener =  new DocumentListener() {

            @Override
            public void removeUpdate(final DocumentEvent e) {
                setupSchemaSync();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                setupSchemaSync();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                setupSchemaSync();
            }
        };

        // Drops typed characters outside '0' to '9', including '-'. Pasted or programmatically set
        // text does not pass through keyTyped, so the getters still handle non-numeric input.
        final KeyListener numericOnlyKeyListener = new KeyAdapter() {

			@Override
			public void keyTyped( final KeyEvent e) {
				final char c = e.getKeyChar();
				if (c < '0' || c > '9') {
					e.consume();
				}
			}
		};

		// Toggling the integrated database checkbox rebuilds the enabled state of the connection
		// fields.
		final ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				X_buildEnabledState();
			}
		};

		m_useIntegratedDB .addActionListener( al );

	    m_jtfURL     .getDocument().addDocumentListener( dl );

        m_jtfSchema  .getDocument().addDocumentListener( dl );
        m_jtfSchema  .getDocument().addDocumentListener( schemaListener );

        m_jtfUser    .getDocument().addDocumentListener( dl );
        m_jtfUser    .getDocument().addDocumentListener( userListener );

        m_jpfPassword             .addKeyListener( ka );
        m_jtfMaxRowCount.getDocument().addDocumentListener( dl );
        m_jtfMaxRowCount.addKeyListener(numericOnlyKeyListener);
        m_jtfMaxProcCallCount.getDocument().addDocumentListener( dl );
        m_jtfMaxProcCallCount.addKeyListener(numericOnlyKeyListener);
        m_jtfMaxResultSetRowCount.getDocument().addDocumentListener( dl );
        m_jtfMaxResultSetRowCount.addKeyListener(numericOnlyKeyListener);

        // Edits made inside the SSL editor are reported through the same one-shot latch.
        EditNotifier.create(this::X_fireContentEdited, m_sslPanel.getEditor(), true);

		// The two buttons share a ButtonGroup, so selecting either one changes splUnique's state,
		// and this single listener catches both directions.
		splUnique.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				X_fireContentEdited();
			}
		});
	}

    private void X_fireContentEdited() {
        // Later edits do nothing, so listeners see one event rather than one per keystroke.
        if (!isEdited) {
            isEdited = true;
            firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
        }
    }

    private void X_buildEnabledState() {
        // When the integrated database is selected, the connection fields and buttons are
        // disabled; the learning fields stay enabled either way.
        final boolean selected = m_useIntegratedDB.isSelected();
        m_jlaURL     .setEnabled( !selected );
        m_jtfURL     .getTextComponent().setEnabled( !selected );
        m_jlaSchema  .setEnabled( !selected );
        m_jtfSchema  .getTextComponent().setEnabled( !selected );
        m_sslPanel   .setEnabled( !selected );
        m_jlaUser    .setEnabled( !selected );
        m_jtfUser    .getTextComponent().setEnabled( !selected );
        m_jlaPassword.setEnabled( !selected );
        m_jpfPassword.setEnabled( !selected );
        m_testButton.setEnabled( !selected );
        m_clearButton.setEnabled( !selected );
    }

    /**
     * Compares the upper-cased user with the schema. For example, user "sa" with schema "SA" gives
     * true, and schema "dbo" gives false. A null user counts as in sync only when the schema is
     * null too.
     */
    private void setupSchemaSync() {
        final String currentSchema = m_jtfSchema.getText();
        String predictedSchema = m_jtfUser.getText();

        if (predictedSchema != null) {
            predictedSchema = predictedSchema.toUpperCase();
            schemaInSync = predictedSchema.equals( currentSchema );
        } else {
            schemaInSync = currentSchema == null;
        }
    }
}
