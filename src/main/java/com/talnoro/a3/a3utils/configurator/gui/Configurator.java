/*
 * Provides the frame that edits a library configuration, which subclasses complete by supplying
 * the application-properties panel. The constructor finds the install location, loads the
 * configuration and listens to it. It then probes whether the binary-loader config file can be
 * written, and that choice of save mode decides how the OK, Cancel and window-close actions
 * behave. Saving writes the configuration, deletes profile layout files and exits the JVM. Every
 * exit path ends in System.exit, so closing this frame ends the whole program.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.LibraryConfigListener;
import com.talnoro.a3.a3utils.configurator.LibraryConfigWriter;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public abstract class Configurator extends JFrame implements LibraryConfigListener
{
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(Configurator.class.getName());

    /**
     * FORCED means changes are always saved on close. DISABLED means the config file is not
     * writeable, so nothing can be saved. OPTIONAL means the user is asked before saving.
     */
    private enum SaveOption
    {
        FORCED,
        DISABLED,
        OPTIONAL
    }

    /**
     *  The current directory.
     */
    public static File s_currentDirectory = new File(System.getProperty("user.dir")); //$NON-NLS-1$

    /**
     * The configuration object.
     */
    private final LibraryConfig m_libraryConfig;

    /**
     * The title of the application.
     */
    private final String m_applicationTitle;

    /**
     * Remains null if the install location lookup fails, and is then used as-is in the title and
     * the banner subtitle.
     */
    private String location;

    /**
     * Stays false unless the product lookup succeeds, so any failure gives the non-agent title.
     */
    private boolean agent = false;

    /**
     * The version of the application.
     */
    private final String m_version;

    /**
     * The path to the application icon.
     */
    private final String m_iconPath;

    /**
     * Whether the data has changed.
     */
    private boolean m_hasChanged;

    /**
     * Must be assigned before the GUI is built, because the button panel reads it to enable
     * buttons.
     */
    private final SaveOption saveOption;

    public Configurator( String version, String iconPath, boolean cancellable, String settingsFilename ) throws IllegalArgumentException
    {
        // One catch covers both lookups, so if only the product lookup fails, the location is kept
        // but the agent flag stays false.
        try
        {
            location = InstallLocation.getInstallLocationFile().getCanonicalPath();
            agent = Product.getProduct().isAgent();
        }
        catch( Exception e )
        {
            log.log( Level.WARNING, e, "Unable to detect platform install location" );
        }

        if( agent )
        {
            m_applicationTitle = GHMessages.Configurator_RITAgentName;
        }
        else
        {
            m_applicationTitle = GHMessages.Configurator_RITName;
        }

        m_version          = version;
        m_iconPath         = iconPath;

        m_libraryConfig = new LibraryConfig(settingsFilename);
        // The frame listens to its own configuration: any configuration change sets the changed
        // flag, and a plugin structure change triggers a pack and re-centre.
        m_libraryConfig.addLibraryConfigListener(this);

        // Closing is handled entirely by the listener below, so the window never closes without
        // going through a save-mode decision.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                // saveOption is read only when the event fires, after the constructor has assigned
                // it.
                switch( saveOption )
                {
                case FORCED:
                    Configurator.this.X_saveAndClose();
                    break;
                case OPTIONAL:
                    Configurator.this.X_promptForSaveAndExit();
                    break;
                default:
                    Configurator.this.X_closeApplication();
                    break;
                 }
            }
        } );

        // Add the default plugin path sets
        m_libraryConfig.enableDefaultPluginPathSets();

        // A one-element array lets the static probe hand back the IOException, which the later
        // anonymous Runnable can capture as a final variable.
        final IOException fault[] = new IOException[1];
        String configLocation = m_libraryConfig.getBinaryLoaderConfigLocation();

        // A write failure always gives DISABLED. Otherwise a cancellable frame gives OPTIONAL and
        // a non-cancellable one gives FORCED.
        saveOption = !isFileWriteable( configLocation, fault ) ? SaveOption.DISABLED : (cancellable ? SaveOption.OPTIONAL : SaveOption.FORCED);

        // Building the GUI calls the abstract getAppPropertiesPanel during this constructor,
        // before any subclass constructor body or field initializer has run.
        X_layoutGUI();
        String title = MessageFormat.format(GHMessages.Configurator_libManager, location );

        setTitle( title );
        setIconImage( GeneralGUIUtils.getIcon( m_iconPath ).getImage() );

        if( SaveOption.DISABLED == saveOption )
        {
            // The warning is deferred to the event thread so it appears after construction, with
            // this frame as its parent.
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder( fault[ 0 ], GHMessages.Configurator_mustBeInstallUser );
                    builder.parent( Configurator.this );
                    builder.title( GHMessages.Configurator_warning );
                    GHExceptionDialog.showDialog( builder );
                }
            } );
        }
    }

    /**
     * Returns true if the file can be opened for appending. Otherwise it stores the IOException in
     * faultDest[0] and returns false.
     */
    private static boolean isFileWriteable( String writeableFile, IOException faultDest[] )
    {
        try
        {
            File f = new File( writeableFile );
            boolean exists = f.exists();
            // Append mode opens the file without truncating an existing config; a missing file is
            // created here.
            new FileOutputStream( f, true ).close();
            // A file that the probe itself created is deleted again, so the check leaves no new
            // file behind.
            if( !exists )
            {
                f.delete();
            }
            return true;
        }
        catch( IOException e )
        {
            faultDest[ 0 ] = e;
            return false;
        }
    }

    // Interface methods.

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.LibraryConfigListener#pluginStructureChanged()
     */
    @Override
	public void pluginStructureChanged()
    {
        // Responds to a plugin structure change by re-packing and re-centring the frame.
        X_refresh();
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.configurator.LibraryConfigListener#configurationChanged()
     */
    @Override
	public void configurationChanged()
    {
        // The flag is only ever set to true here; nothing in this class clears it.
        m_hasChanged = true;
    }

    public boolean hasChanged()
    {
        return m_hasChanged;
    }

    /**
     * Called once while the frame is being built, with the configuration this frame edits.
     */
    public abstract AppPropertiesPanel getAppPropertiesPanel(LibraryConfig libraryConfig);

    // GUI building methods.

    /**
     * Initialize the GUI.
     */
    private void X_layoutGUI()
    {
        // One full-width column with banner, main panel and buttons stacked; only the middle row
        // stretches.
        double[][] size =
        {
        		{ TableLayout.FILL },
                {
                        TableLayout.PREFERRED,
                        TableLayout.FILL,
                        TableLayout.PREFERRED
                }
        };
        setLayout( new TableLayout( size ) );

        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle(MessageFormat.format(GHMessages.Configurator_appConfig, m_applicationTitle, m_version));
        bannerPanel.setSubtitle(MessageFormat.format(GHMessages.Configurator_configAppSettingDescriptMsg, m_applicationTitle,location));
        bannerPanel.setIcon(GeneralGUIUtils.getIcon( m_iconPath ));

        JPanel buttonPanel = X_buildButtonPanel();

        add( bannerPanel, "0, 0" );
        add( X_buildMainPanel(), "0, 1" );
        add( buttonPanel, "0, 2" );

        // The preferred size is set before the pack in X_refresh, so pack uses it for the opening
        // frame size.
        X_setDefaultDialogSize();

        X_refresh();
    }

    /**
     * Set the default size of the dialog when it is opened.
     * Sets the size to 3/4rs of the screen size.
     */
    private void X_setDefaultDialogSize()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Multiplication comes before the integer division, so a 1920x1080 screen gives 1440x810.
        setPreferredSize( new Dimension( screenSize.width * 3 / 4, screenSize.height * 3 / 4 ) );
    }

    /**
     * @return The button panel
     */
    private JPanel X_buildButtonPanel()
    {
        JPanel buttonPanel = new JPanel( new FlowLayout() );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 0, 5, 5, 5 ) );

        JButton ok = new JButton( GHMessages.Configurator_ok );
        // OK is enabled in FORCED and OPTIONAL and disabled only when the file can't be written.
        ok.setEnabled( SaveOption.DISABLED != saveOption );
        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                X_saveAndClose();
            }
        } );

        JButton cancel = new JButton( GHMessages.Configurator_cancel );
        // Cancel is disabled only in FORCED, where leaving without saving is not allowed.
        cancel.setEnabled( SaveOption.FORCED != saveOption );
        cancel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
               // In DISABLED there is nothing to save, so Cancel exits at once without asking.
               if( SaveOption.DISABLED == saveOption )
               {
                   X_closeApplication();
               }
               else
               {
                   X_promptForSaveAndExit();
               }
            }
        } );

        // In DISABLED mode OK is disabled, so Enter triggers Cancel instead.
        getRootPane().setDefaultButton( ok.isEnabled() ? ok : cancel );

        buttonPanel.add( ok );
        buttonPanel.add( cancel );

        return buttonPanel;
    }

    /**
     * Build the main panel.
     */
    private JPanel X_buildMainPanel()
    {
    	// The navigation panel receives the live plugin list and this frame, and its plugin pages
    	// are built from them.
    	ConfigurationNavigationPanel configurationNavigationPanel = new ConfigurationNavigationPanel(this, m_libraryConfig.getPlugins(), getAppPropertiesPanel(m_libraryConfig));
    	configurationNavigationPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        return configurationNavigationPanel;
    }

    /**
     * Refresh the entire GUI.
     */
    private void X_refresh()
    {
        // Packs to the preferred size set earlier and then centres the frame.
        pack();
        GeneralGUIUtils.centreOnScreen( this );
    }

    // Methods that respond to various forms of application exit.

    /**
     * Method to prompt for a save and exit the application.
     */
    private void X_promptForSaveAndExit()
    {
        // With no recorded change the user isn't asked and the program exits at once.
        if( !hasChanged() )
        {
            X_closeApplication();
            return;
        }

        int option = GeneralGUIUtils.showConfirmWithCancel( GHMessages.Configurator_saveChangeConfirm, GHMessages.Configurator_save, this );
        // 0 saves and exits and 1 exits without saving. Any other result leaves the frame open.
        if ( option == 0 )
        {
            X_saveAndClose();
        }
        else if ( option == 1 )
        {
            X_closeApplication();
        }
    }

    /**
     * Save the data back to disk and then exit the application.
     */
    private void X_saveAndClose()
    {
        // The configuration's own save runs before the writer, and both finish before layout files
        // are deleted and the JVM exits.
        m_libraryConfig.save();

        LibraryConfigWriter writer = new LibraryConfigWriter();
        writer.writeLibraryConfig( m_libraryConfig );
        X_clearLayouts();

        X_closeApplication();
    }

    /**
     * Deletes any layout files
     */
    private void X_clearLayouts()
    {
        // listFiles returns null when the layouts folder is missing or not a directory, which the
        // next check handles.
        File[] listFiles = new File( GeneralUtils.getProfilePath(), "layouts" ).listFiles();
        if( listFiles != null )
        {
            for( File file : listFiles )
            {
                // Only files ending in .iLayout are deleted, and a failed delete is ignored.
                if( file.getName().endsWith( ".iLayout" ) )
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Close the application.
     */
    private void X_closeApplication()
    {
        // Ends the whole JVM rather than just disposing of the frame.
        System.exit( 0 );
    }
}
