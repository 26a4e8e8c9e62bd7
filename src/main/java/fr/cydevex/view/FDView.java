/*
 * Builds and drives the main window of a search for pairs of equal files: the user fills three
 * tables (folders to scan, folders to exclude, extension filters), then start() launches a
 * background Task that extracts an executable resource to a temporary file and runs it with those
 * tables as arguments. The process's stdout stream goes to an FDThread that holds this view as its
 * RBObserver, and the two update callbacks turn its messages into status text, progress-bar values
 * and result rows. Button enablement follows a cycle: typing or browsing enables adding, start()
 * locks the inputs, and stop() or a "Finished" message unlocks them. The folders model and
 * m_lastUsed share row indexes and must grow and shrink together.
 */
package fr.cydevex.view;

import fr.cydevex.controller.FDCloseListener;
import fr.cydevex.main.FDApp;
import fr.cydevex.model.FDThread;
import fr.cydevex.model.table.FDExclusionsTable;
import fr.cydevex.model.table.FDExtensionsTable;
import fr.cydevex.model.table.FDFoldersTable;
import fr.cydevex.model.table.FDResultsTable;
import fr.cydevex.observer.RBObserver;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * The main class for the GUI part of the application.
 * It creates and show the GUI components and the related actions.
 */
public class FDView extends FrameView implements RBObserver {

	/**
	 * Running external search process; set by StartTask, cleared after waitFor returns, and
	 * destroyed by stop() or on a "Finished" message.
	 */
	private Process m_process = null;
	/**
	 * Standard output of m_process, handed to the FDThread that reads it.
	 */
	private InputStream m_outProcess;
	/**
	 * Reader job for the process output; created only when null, so stop() and the "Finished"
	 * branch must reset it to null before another start() can create a fresh one.
	 */
	private FDThread m_thread;	
	private FDFoldersTable m_foldersTableModel;
	private FDExclusionsTable m_exclusionsTableModel;
	private FDExtensionsTable m_extensionsTableModel;
	private FDResultsTable m_resultsTableModel;	
	/**
	 * Absolute path of the last folder picked in browse(), reused as the chooser's starting
	 * directory; empty means the chooser's default directory.
	 */
	private String m_sBrowser 				= "";
	/**
	 * Denominator for the progress bar: first an estimate from start(), then replaced by the count
	 * parsed from an "NB_FILES" message.
	 */
	private int m_iNbFiles					= 0;
	/**
	 * Set to true once an "NB_FILES" message arrives; from then on update(String) counts every
	 * matching message rather than only new first-level entries.
	 */
	private boolean m_bComparison			= false;
	/**
	 * Numerator for the progress bar; reset to 0 whenever a new non-final "CURRENT_ACTION" phase
	 * begins.
	 */
	private int m_iNbCurrentFiles			= 0;
    /**
     * Number of "RESULT_ACTION" messages in the current run, shown in the final dialog; reset by
     * start().
     */
    private int m_iNbPairEqualFiles			= 0;	
	private int m_iLastTableClicked			= 0; // 0 : nothing, 1 : folders, 2 : exclusions
	/**
	 * One entry per folders-table row, at the same index: the last first-level name seen under
	 * that folder in update(String). add() appends "" and remove() deletes the same index, keeping
	 * both lists aligned.
	 */
	private ArrayList<String> m_lastUsed	= new ArrayList<String>();
	/**
	 * Longest status text update(String) shows; a 200-character message is cut to its first 146
	 * characters plus " ..." for exactly 150.
	 */
	private static final int MAXIMUM_LENGTH_VALUE = 150;

	/**
	 * Main constructor of the class.
	 * Sets and initializes the components.
	 * @param app
	 */
	public FDView(SingleFrameApplication app) {
		// The table models must exist before initComponents(), which passes them to
		// JTable.setModel; a null model there is rejected by Swing.
		super(app);

        m_foldersTableModel 	= new FDFoldersTable();		
        m_exclusionsTableModel	= new FDExclusionsTable();
        m_extensionsTableModel	= new FDExtensionsTable();
        m_resultsTableModel		= new FDResultsTable();        
		
        initComponents();		
		
        // Runs after initComponents() because attaching actions there can leave these buttons
        // enabled; nothing can be added, removed, started or stopped until the user supplies
        // input.
        jAddButton.setEnabled(false);
        jExcludeButton.setEnabled(false);
        jButtonR.setEnabled(false);
        jButtonAdd2.setEnabled(false);        
        jButtonR2.setEnabled(false);
        jStartButton.setEnabled(false);
        jStopButton.setEnabled(false);


        // Closing the main window is routed through FDCloseListener, which receives this view.
        FDCloseListener cl = new FDCloseListener(this);
        getFrame().addWindowListener(cl);
		
		getFrame().setIconImage(Toolkit.getDefaultToolkit().getImage(FDView.class.getResource("/fr/cydevex/view/resources/search_0_very_small.png")));
		
        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Message timeout in milliseconds; the timer clears the status text once it elapses, and
        // because it does not repeat, each new message must restart it.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads the 15 animation frames from resource keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14]; the array length fixes how many keys are read.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Steps through frames cyclically: with 15 icons, index 14 becomes (14 + 1) % 15 =
                // 0, so the animation loops.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        // The status-bar progress bar stays hidden until a framework Task reports activity;
        // jProgressBar1 is the separate bar for search progress.
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Listens to Tasks started through the application context, including StartTask and
        // SaveAsTask, and mirrors their lifecycle in the status bar.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // A second task starting while one runs keeps the current animation instead of
                    // restarting it from frame 0.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    // Indeterminate until a "progress" event supplies a concrete percentage.
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    // Resetting to 0 keeps a later task from briefly showing the previous task's
                    // final value.
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message clears the label, and restarting the timer gives every new
                    // message the full timeout before it is erased.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The framework reports task progress as an Integer percentage, so the
                    // unboxing cast matches the event's value.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });		
	}

    /**
     * Creates the about dialog on first use and keeps it in aboutBox, so later calls only show the
     * same centred instance again.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = FDApp.getApplication().getMainFrame();
            aboutBox = new FDAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        FDApp.getApplication().show(aboutBox);
    }
    
	/**
	 * Creates every widget, binds text from the resource map and actions from the action map,
	 * attaches listeners, and lays out the main panel and the status bar. Each setName value is
	 * also the prefix of that component's resource keys, for example "jAddButton.text".
	 */
	private void initComponents() 
    {

    	mainPanel = new javax.swing.JPanel();
        jFolderTextField = new javax.swing.JTextField();
        jBrowseButton = new javax.swing.JButton();
        jAddButton = new javax.swing.JButton();
        jFolderLabel = new javax.swing.JLabel();
        jFoldersScrollPane = new javax.swing.JScrollPane();
        jFoldersTable = new javax.swing.JTable();
        jResultsScrollPane = new javax.swing.JScrollPane();
        jResultsTable = new javax.swing.JTable();
        jStartButton = new javax.swing.JButton();
        jStopButton = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        jCurrentActionLabel = new javax.swing.JLabel();
        jButtonR = new javax.swing.JButton();
        jCurrentAction2Label = new javax.swing.JLabel();
        jExcludeButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jExtensionsTextField = new javax.swing.JTextField();
        jButtonAdd2 = new javax.swing.JButton();
        jButtonR2 = new javax.swing.JButton();
        jExclusionsScrollPane = new javax.swing.JScrollPane();
        jExclusionsTable = new javax.swing.JTable();
        jExtensionsScrollPane = new javax.swing.JScrollPane();
        jExtensionsTable = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        jSaveAsMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        jToolsMenu = new javax.swing.JMenu();
        jDebugCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        // Text comes from the resource bundle tied to this class, so labels can be changed without
        // touching code.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(fr.cydevex.main.FDApp.class).getContext().getResourceMap(FDView.class);
        jFolderTextField.setText(resourceMap.getString("jFolderTextField.text")); // NOI18N
        jFolderTextField.setName("jFolderTextField"); // NOI18N
        jFolderTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jFolderTextFieldKeyReleased(evt);
            }
        });

        // Entries in this map are the @Action methods of this view, looked up by method name;
        // renaming a method such as browse() without updating its key here leaves the button with
        // no action.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(fr.cydevex.main.FDApp.class).getContext().getActionMap(FDView.class, this);
        jBrowseButton.setAction(actionMap.get("browse")); // NOI18N
        // Setting text after setAction replaces whatever label the action supplied with the
        // resource string.
        jBrowseButton.setText(resourceMap.getString("jBrowseButton.text")); // NOI18N
        jBrowseButton.setName("jBrowseButton"); // NOI18N

        jAddButton.setAction(actionMap.get("add")); // NOI18N
        jAddButton.setText(resourceMap.getString("jAddButton.text")); // NOI18N
        jAddButton.setFocusCycleRoot(true);
        jAddButton.setName("jAddButton"); // NOI18N

        jFolderLabel.setText(resourceMap.getString("jFolderLabel.text")); // NOI18N
        jFolderLabel.setName("jFolderLabel"); // NOI18N

        jFoldersScrollPane.setName("jFoldersScrollPane"); // NOI18N

        // Each table column setup below requires its model to expose at least column 0; the
        // results table also needs column 1, which saveAs reads as well.
        jFoldersTable.setModel(m_foldersTableModel);
        jFoldersTable.setName("jFoldersTable"); // NOI18N
        // Only mouse clicks update the remove button and m_iLastTableClicked; keyboard selection
        // changes in this table do not.
        jFoldersTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jFoldersTableMouseClicked(evt);
            }
        });
        jFoldersScrollPane.setViewportView(jFoldersTable);
        jFoldersTable.getColumnModel().getColumn(0).setResizable(false);

        jResultsScrollPane.setName("jResultsScrollPane"); // NOI18N

        jResultsTable.setModel(m_resultsTableModel);
        jResultsTable.setName("jResultsTable"); // NOI18N
        jResultsScrollPane.setViewportView(jResultsTable);
        jResultsTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("jResultsTable.columnModel.title0")); // NOI18N
        jResultsTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("jResultsTable.columnModel.title1")); // NOI18N

        // Binding to the "start" action means pressing the button runs start() and then executes
        // the Task it returns.
        jStartButton.setAction(actionMap.get("start")); // NOI18N
        jStartButton.setText(resourceMap.getString("jStartButton.text")); // NOI18N
        jStartButton.setName("jStartButton"); // NOI18N

        jStopButton.setAction(actionMap.get("stop")); // NOI18N
        jStopButton.setText(resourceMap.getString("jStopButton.text")); // NOI18N
        jStopButton.setName("jStopButton"); // NOI18N

        jProgressBar1.setName("jProgressBar1"); // NOI18N

        jCurrentActionLabel.setName("jCurrentActionLabel"); // NOI18N

        jButtonR.setAction(actionMap.get("remove")); // NOI18N
        jButtonR.setText(resourceMap.getString("jButtonR.text")); // NOI18N
        jButtonR.setName("jButtonR"); // NOI18N

        jCurrentAction2Label.setName("jCurrentAction2Label"); // NOI18N

        jExcludeButton.setAction(actionMap.get("exclude")); // NOI18N
        jExcludeButton.setText(resourceMap.getString("jExcludeButton.text")); // NOI18N
        jExcludeButton.setName("jExcludeButton"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jExtensionsTextField.setText(resourceMap.getString("jExtensionsTextField.text")); // NOI18N
        jExtensionsTextField.setName("jExtensionsTextField"); // NOI18N
        jExtensionsTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jExtensionsTextFieldKeyReleased(evt);
            }
        });

        jButtonAdd2.setAction(actionMap.get("add2")); // NOI18N
        jButtonAdd2.setText(resourceMap.getString("jButtonAdd2.text")); // NOI18N
        jButtonAdd2.setName("jButtonAdd2"); // NOI18N

        jButtonR2.setAction(actionMap.get("remove2")); // NOI18N
        jButtonR2.setText(resourceMap.getString("jButtonR2.text")); // NOI18N
        jButtonR2.setName("jButtonR2"); // NOI18N

        jExclusionsScrollPane.setName("jExclusionsScrollPane"); // NOI18N

        jExclusionsTable.setModel(m_exclusionsTableModel);
        jExclusionsTable.setName("jExclusionsTable"); // NOI18N
        jExclusionsTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jExclusionsTableMouseClicked(evt);
            }
        });
        jExclusionsScrollPane.setViewportView(jExclusionsTable);
        jExclusionsTable.getColumnModel().getColumn(0).setResizable(false);

        jExtensionsScrollPane.setName("jExtensionsScrollPane"); // NOI18N

        jExtensionsTable.setModel(m_extensionsTableModel);
        jExtensionsTable.setName("jExtensionsTable"); // NOI18N
        jExtensionsTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jExtensionsTableMouseClicked(evt);
            }
        });
        jExtensionsScrollPane.setViewportView(jExtensionsTable);
        jExtensionsTable.getColumnModel().getColumn(0).setResizable(false);

        // The main panel stacks, from top to bottom: the folder row with its buttons, the
        // extension row, the three tables side by side with start and stop, the current-action
        // label, the search progress bar, and the results table, which takes the spare height.
        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jResultsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 939, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
                                .addComponent(jCurrentActionLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addComponent(jFoldersScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 301, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jExclusionsScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 301, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jExtensionsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE))
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                                        .addComponent(jStartButton, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jStopButton, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE))))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(jFolderLabel)
                                .addGap(27, 27, 27)
                                .addComponent(jFolderTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jBrowseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jAddButton, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jExcludeButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonR)))
                        .addContainerGap())
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jExtensionsTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                        .addGap(10, 10, 10)
                        .addComponent(jButtonAdd2, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonR2, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(164, 164, 164))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 939, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jCurrentAction2Label, javax.swing.GroupLayout.PREFERRED_SIZE, 543, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jFolderTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jFolderLabel)
                    .addComponent(jBrowseButton)
                    .addComponent(jButtonR, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jExcludeButton)
                    .addComponent(jAddButton))
                .addGap(11, 11, 11)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jExtensionsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonR2)
                    .addComponent(jButtonAdd2))
                .addGap(23, 23, 23)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jExtensionsScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addComponent(jCurrentActionLabel))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jStopButton)
                                    .addComponent(jStartButton)))))
                    .addComponent(jFoldersScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jExclusionsScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jCurrentAction2Label, javax.swing.GroupLayout.PREFERRED_SIZE, 12, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jResultsScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
                .addGap(9, 9, 9))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        jSaveAsMenuItem.setAction(actionMap.get("saveAs")); // NOI18N
        jSaveAsMenuItem.setText(resourceMap.getString("jSaveAsMenuItem.text")); // NOI18N
        jSaveAsMenuItem.setName("jSaveAsMenuItem"); // NOI18N
        fileMenu.add(jSaveAsMenuItem);

        // "quit" is not defined in this view; the application framework's action map supplies it.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        jToolsMenu.setText(resourceMap.getString("jToolsMenu.text")); // NOI18N
        jToolsMenu.setName("jToolsMenu"); // NOI18N

        jDebugCheckBoxMenuItem.setText(resourceMap.getString("jDebugCheckBoxMenuItem.text")); // NOI18N
        jDebugCheckBoxMenuItem.setName("jDebugCheckBoxMenuItem"); // NOI18N
        jToolsMenu.add(jDebugCheckBoxMenuItem);

        menuBar.add(jToolsMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        // Status bar layout: a separator line across the top, the message label on the left, and
        // the progress bar and animation icon on the right with a flexible gap between them.
        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 959, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 785, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // Hands the built panels and menu bar to FrameView, which places them in the application
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

    /**
     * Add and Exclude share the folder text field, so both are enabled only while it holds text.
     * Only key releases update them; browse() enables them separately after a folder is chosen.
     */
    private void jFolderTextFieldKeyReleased(KeyEvent evt) 
    {
    	if(jFolderTextField.getText().isEmpty())
    	{
    		jExcludeButton.setEnabled(false);
    		jAddButton.setEnabled(false);
    	}
    	else
    	{
    		jAddButton.setEnabled(true);
    		jExcludeButton.setEnabled(true);
    	}	
    }
    
    /**
     * Deletes the selected row from whichever table, folders or exclusions, was clicked last;
     * before any valid click the method does nothing.
     */
    @Action
    public void remove()
    {
    	if(m_iLastTableClicked != 1 && m_iLastTableClicked != 2)
    		return;
    	
    	int _iRow = 0;
    	
    	if(m_iLastTableClicked == 1)
    	{    		
	    	// A selection of -1, or a row beyond the model after earlier deletions, fails the
	    	// bounds check and nothing is removed.
	    	_iRow = jFoldersTable.getSelectedRow();
	    	if(_iRow >= 0 && _iRow < m_foldersTableModel.getRowCount())
	    	{
	    		m_foldersTableModel.removeRow(_iRow);
	    		// Removes the same index from m_lastUsed so each remaining folder row keeps its
	    		// own last-seen entry.
	    		m_lastUsed.remove(_iRow);
	    		// Scrolls to the last remaining row; on an empty table the row index is -1 and
	    		// JTable returns an empty rectangle, so nothing scrolls.
	    		jFoldersTable.scrollRectToVisible(jFoldersTable.getCellRect(m_foldersTableModel.getRowCount()-1, 0, true));
	    		jFoldersTable.clearSelection();	    		
	    	}
    	}
    	else
    	{
	    	_iRow = jExclusionsTable.getSelectedRow();
	    	if(_iRow >= 0 && _iRow < m_exclusionsTableModel.getRowCount())
	    	{
	    		m_exclusionsTableModel.removeRow(_iRow);
	    		jExclusionsTable.scrollRectToVisible(jExclusionsTable.getCellRect(m_exclusionsTableModel.getRowCount()-1, 0, true));
	    		jExclusionsTable.clearSelection();    		
	    	}    		
    	}

    	// The remove button is disabled after every call, even when nothing was removed, and stays
    	// off until another row is clicked.
    	jButtonR.setEnabled(false);
    	// A search needs at least one folder, so removing the last folder row disables Start.
    	if(m_foldersTableModel.getRowCount() == 0)
    		jStartButton.setEnabled(false);
    }

    /**
     * Deletes the selected extension row; this uses its own button, jButtonR2, and does not read
     * m_iLastTableClicked.
     */
    @Action
    public void remove2()
    {
    	int _iRow = 0;
    	
	    _iRow = jExtensionsTable.getSelectedRow();
	    if(_iRow >= 0 && _iRow < m_extensionsTableModel.getRowCount())
	    {
	    	m_extensionsTableModel.removeRow(_iRow);
	    	jExtensionsTable.scrollRectToVisible(jExtensionsTable.getCellRect(m_extensionsTableModel.getRowCount()-1, 0, true));
	    	jExtensionsTable.clearSelection();	    		
	    }
	    
	    jButtonR2.setEnabled(false);
    }    
    
    /**
     * Clearing the other table's selection leaves only one live selection, so remove() acts on the
     * table the user can see highlighted.
     */
    private void jFoldersTableMouseClicked(MouseEvent evt) 
    {
    	int _iRow = jFoldersTable.getSelectedRow();    	
    	jExclusionsTable.clearSelection();
    	// Clicking below the last row gives no selection (-1), which leaves the button state and
    	// m_iLastTableClicked as they were.
    	if(_iRow >= 0 && _iRow < m_foldersTableModel.getRowCount())
    	{
    		jButtonR.setEnabled(true);
    		m_iLastTableClicked = 1;
    	}
    }

    private void jExclusionsTableMouseClicked(MouseEvent evt) 
    {
    	int _iRow = jExclusionsTable.getSelectedRow();
    	jFoldersTable.clearSelection();
    	if(_iRow >= 0 && _iRow < m_exclusionsTableModel.getRowCount())
    	{
    		jButtonR.setEnabled(true);
    		m_iLastTableClicked = 2;
    	}
    }

    /**
     * Extension rows have their own remove button, so no table-tracking flag is needed here.
     */
    private void jExtensionsTableMouseClicked(MouseEvent evt) 
    {
    	int _iRow = jExtensionsTable.getSelectedRow();
    	if(_iRow >= 0 && _iRow < m_extensionsTableModel.getRowCount())
    	{
    		jButtonR2.setEnabled(true);
    	}
    }    
    
    private void jExtensionsTextFieldKeyReleased(KeyEvent evt) 
    {
    	if(jExtensionsTextField.getText().isEmpty())
    	{
    		jButtonAdd2.setEnabled(false);
    	}
    	else
    	{
    		jButtonAdd2.setEnabled(true);
    	}    	
    }
    
    /**
     * Opens a directory-only chooser that starts at the previously chosen folder; approving copies
     * the absolute path into the folder field and enables both Add and Exclude.
     */
    @Action
    public void browse() 
    {    	
    	JFileChooser _fileChooser;
    	if(!m_sBrowser.isEmpty())
    		_fileChooser = new JFileChooser(m_sBrowser);
    	else
    		_fileChooser = new JFileChooser();
        int _iReturnVal = 0;
        
        // Shows only directories in the list; combined with DIRECTORIES_ONLY and no accept-all
        // filter, a plain file cannot be chosen.
        FileFilter _filter = new FileFilter()
        {
            public boolean accept(File f) 
            {
            	if (f.isDirectory())
            		return true;
            	
            	return false;
            }

            public String getDescription() {
            	return "Folder";
            } 
        };
        
        _fileChooser.setFileFilter(_filter);
        _fileChooser.setDialogTitle("Select a folder");
        _fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        _fileChooser.setAcceptAllFileFilterUsed(false);
        // A null parent centres the dialog on the screen rather than on the main frame; cancelling
        // leaves the text field and m_sBrowser unchanged.
        _iReturnVal = _fileChooser.showOpenDialog(null);
        if(_iReturnVal == JFileChooser.APPROVE_OPTION) 
        {
        	File file = _fileChooser.getSelectedFile();
        	m_sBrowser = file.getAbsolutePath();
        	jFolderTextField.setText(m_sBrowser);
        	jAddButton.setEnabled(true);
        	jExcludeButton.setEnabled(true);        	
        }
    }    

    /**
     * Appends the folder field's text, which can be a typed path that was never checked to exist,
     * as a new row, then enables Start because at least one folder now exists.
     */
    @Action
    public void add()
    {
    	m_foldersTableModel.addRow(jFolderTextField.getText());
    	jFoldersTable.scrollRectToVisible(jFoldersTable.getCellRect(m_foldersTableModel.getRowCount()-1, 0, true));
    	jFoldersTable.clearSelection();
    	jFolderTextField.setText("");
    	jStartButton.setEnabled(true);
    	jAddButton.setEnabled(false);
    	jExcludeButton.setEnabled(false);
    	// Adds the matching empty m_lastUsed slot; update(String) indexes this list with folder
    	// row numbers, so it must grow with the table.
    	m_lastUsed.add("");
    }
    
    /**
     * Stores the field text as an exclusion row. start() later compares exclusions with absolute
     * directory paths for exact equality, so only a complete path matches.
     */
    @Action
    public void exclude()
    {
    	m_exclusionsTableModel.addRow(jFolderTextField.getText());
    	jExclusionsTable.scrollRectToVisible(jExclusionsTable.getCellRect(m_exclusionsTableModel.getRowCount()-1, 0, true));
    	jExclusionsTable.clearSelection();
    	jFolderTextField.setText("");
    	jAddButton.setEnabled(false);
    	jExcludeButton.setEnabled(false);
    }    
 
    /**
     * Appends the text from the extensions field unchanged; StartTask later passes each non-empty
     * row after "/e".
     */
    @Action
    public void add2()
    {
    	m_extensionsTableModel.addRow(jExtensionsTextField.getText());
    	jExtensionsTable.scrollRectToVisible(jExtensionsTable.getCellRect(m_extensionsTableModel.getRowCount()-1, 0, true));
    	jExtensionsTable.clearSelection();
    	jExtensionsTextField.setText("");
    	jButtonAdd2.setEnabled(false);
    }     
    
    @Action
    public Task start() 
    {
    	jStopButton.setEnabled(true);
    	jStartButton.setEnabled(false);
    	jBrowseButton.setEnabled(false);
    	jFolderTextField.setEnabled(false);
    	jFoldersTable.setEnabled(false);
    	jExclusionsTable.setEnabled(false);
    	jExtensionsTable.setEnabled(false);
    	jButtonAdd2.setEnabled(false);
    	jButtonR2.setEnabled(false);
    	jExtensionsTextField.setEnabled(false);
    	jButtonR.setEnabled(false);
    	m_iNbPairEqualFiles = 0;
    	
    	// Until an "NB_FILES" message arrives, update(String) counts only new first-level entries,
    	// matching how the estimate below was made.
    	m_bComparison = false;
    	
    	jProgressBar1.setValue(0);
    	jCurrentAction2Label.setText("Estimating number of files ...");
    	statusMessageLabel.setText("Estimating number of files ...");
    	
    	// The estimate covers only the direct children of each folder, not deeper levels. For a
    	// folder holding subdirectories a and b with a excluded, plus three files, it gives 1 + 3
    	// = 4.
    	m_iNbFiles = 0;
  
    	File _file;
    	  	
    	// Estimating Files number
    	for(int _i = 0 ; _i < m_foldersTableModel.getRowCount() ; _i++)
    	{
    	  	// Normalises each folder path to end with the separator before the File is made, as
    	  	// update(String) does when matching paths.
    	  	if(((String) m_foldersTableModel.getValueAt(_i, 0)).endsWith(File.separator))
    	  	{
        	  	_file = new File((String) m_foldersTableModel.getValueAt(_i, 0));
    	    }
    	  	else
    	  	{
        	  	_file = new File((String) m_foldersTableModel.getValueAt(_i, 0) + File.separator);
    	  	}    		

    	  	// A missing folder adds nothing, and listFiles() returning null, for example when the
    	  	// path is not a readable directory, is treated as zero entries.
    	  	if(_file != null && _file.exists())
    	  	{
	    	  	File[] _tempFile = _file.listFiles();
	        	int _tempLength = _tempFile != null ? _tempFile.length : 0;
				
				for(int _k = 0 ; _k < _tempLength ; _k++)
				{
					if(_tempFile[_k].isDirectory())
					{
						boolean _bIsOk = true;
						// A subdirectory is counted only when no non-empty exclusion row equals
						// its absolute path exactly.
						for(int _l = 0 ; _l < m_exclusionsTableModel.getRowCount() ; _l++)
						{
							if(!((String) m_exclusionsTableModel.getValueAt(_l, 0)).isEmpty() &&
								((String) m_exclusionsTableModel.getValueAt(_l, 0)).equals(_tempFile[_k].getAbsolutePath()))
							{
								_bIsOk = false;
								break;
							}
						}
						if(_bIsOk)
							m_iNbFiles++;
					}
					else
					{
						// We test the extension
						boolean _bIsOk = false;
						for(int _l = 0; _l < m_extensionsTableModel.getRowCount(); _l++)
						{
							if(!((String) m_extensionsTableModel.getValueAt(_l, 0)).isEmpty() &&
								((String) m_extensionsTableModel.getValueAt(_l, 0)).equals(_tempFile[_k].getAbsolutePath()))
							{
								_bIsOk = true;
								break;
							}
						}
						// Every non-directory entry is counted, whatever the extension loop above
						// found.
						m_iNbFiles++;
					}
				}
    	  	}    	  	
    	}

    	// Results of a previous run are cleared so the table and the pair count describe only the
    	// new run.
    	if(m_resultsTableModel.getRowCount() > 0)
    	{
    		m_resultsTableModel.removeAllRows();
    		jButtonR.setEnabled(false);
    	}
    	
    	// The task captures this view as its observer and reads the three tables while it runs.
    	return new StartTask(getApplication(), this);
    }    
    
    /**
     * Kills the external process if one runs, signals the reader thread to stop and forgets it,
     * then re-enables the inputs start() disabled. It is also called from finalize(), so it must
     * cope with no search running, as the null checks allow.
     */
    @Action
    public void stop() 
    {
    	if(m_process != null)
    		m_process.destroy();
    	jStopButton.setEnabled(false);
    	jStartButton.setEnabled(true);
    	
    	if(m_thread != null)
    	{
    		// The reference is dropped after signalling, so the next StartTask creates a new
    		// FDThread instead of reusing this one.
    		m_thread.setInterrupted(true);
    		m_thread = null;
    	}
    	
    	jBrowseButton.setEnabled(true);
    	jFolderTextField.setEnabled(true);
    	jFoldersTable.setEnabled(true);
    	jExclusionsTable.setEnabled(true);    	
    	jExtensionsTable.setEnabled(true);   
    	jExtensionsTextField.setEnabled(true);
    }     
    	
	
	

	/**
	 * Observer callback with one text message: shows a shortened copy in the status bar and, when
	 * the message contains a scanned folder's path, may advance the search progress bar.
	 */
	@Override
	public void update(String sValue) 
	{
		String _sResult = "";
		if(sValue.length() > MAXIMUM_LENGTH_VALUE) 
		{
			// For a 160-character message this keeps characters 0 to 145 and appends " ...",
			// giving 150 characters.
			_sResult = sValue.substring(0, MAXIMUM_LENGTH_VALUE - 4);
			_sResult += " ...";
		}
		else
		{
			_sResult = sValue;
		}
		statusMessageLabel.setText(_sResult);
		
		// Update the progress bar
    	String _sTmp, _sCurrent;
    	int _i = 0;
		// Stops at the first folder row whose path, with a trailing separator, occurs in the
		// message; rows that do not occur are skipped, and if none match the progress bar is
		// untouched.
		while(_i < m_foldersTableModel.getRowCount())
		{
			_sTmp = (String) m_foldersTableModel.getValueAt(_i, 0);
			if(!_sTmp.endsWith(File.separator))
				_sTmp += File.separator;
			
			if(!sValue.contains(_sTmp))
			{
				_i++;
				continue;
			}

			// Takes the part after the folder path and keeps only its first segment. With folder
			// "C:\data\" and message "... C:\data\sub\x.txt", _sCurrent is "sub".
			_sCurrent = sValue.substring(sValue.indexOf(_sTmp)+_sTmp.length(), sValue.length());
			if(_sCurrent.contains(File.separator))	
				_sCurrent = _sCurrent.substring(0, _sCurrent.indexOf(File.separator));
			// Before the comparison phase, a message counts only when its first-level name differs
			// from the one last stored for this folder, so many files under "sub" count once, as
			// in start()'s estimate. After NB_FILES every matching message counts.
			if(!m_lastUsed.get(_i).equals(_sCurrent) || m_bComparison)
			{
				m_iNbCurrentFiles++;
	    		// Fraction done as a float, then scaled to a percentage: 3 of 12 files gives 0.25
	    		// and a bar value of 25.
	    		float _fValue = (float) m_iNbCurrentFiles / m_iNbFiles;
	        	jProgressBar1.setValue((int) (_fValue * 100));
	        	m_lastUsed.set(_i, _sCurrent);
			}

    		// At most one folder row is matched and counted per message.
    		break;
		}		
	}

	/**
	 * Observer callback with a message kind and a value: "CURRENT_ACTION" switches phase or
	 * finishes, "RESULT_ACTION" adds a result row, and "NB_FILES" sets the real file count. Other
	 * kinds are ignored.
	 */
	@Override
	public void update(String sResult, String sValue) 
	{
		if(sResult.equals("CURRENT_ACTION"))
		{
			// Any CURRENT_ACTION value containing "Finished" ends the run; cleanup here mirrors
			// stop() but leaves the start and stop buttons to StartTask.succeeded.
			if(sValue.contains("Finished"))
			{
				statusMessageLabel.setText("Finished");
				jCurrentAction2Label.setText("Finished");
		    	jProgressBar1.setValue(100);
		    	
		    	// Requires m_thread to be non-null, as it is while the reader thread that delivers
		    	// these messages is attached.
		    	m_thread.setInterrupted(true);
	    		m_thread = null;
	    		
		    	if(m_process != null)
		    		m_process.destroy();
		    	
		    	jBrowseButton.setEnabled(true);
		    	jFolderTextField.setEnabled(true);
		    	jFoldersTable.setEnabled(true);
		    	jExclusionsTable.setEnabled(true);    	
		    	jExtensionsTable.setEnabled(true);  
		    	jExtensionsTextField.setEnabled(true);
		    	
		    	// Reports the total from m_iNbPairEqualFiles, one per "RESULT_ACTION" received in
		    	// this run.
		    	JOptionPane.showMessageDialog(null, "The operations has terminated with success.\n" +
	    			m_iNbPairEqualFiles + " pair(s) of equal files has been found.", "Finished", JOptionPane.INFORMATION_MESSAGE);						
			}
			else
			{
				// A new phase restarts progress from zero: every m_lastUsed slot is emptied so
				// first-level names count again, and the counter and bar are reset.
				jCurrentAction2Label.setText(sValue);
				for(int _i = 0 ; _i < m_lastUsed.size() ; _i++)
					m_lastUsed.set(_i, "");
		    	m_iNbCurrentFiles = 0;
		    	jProgressBar1.setValue(0);				
			}
				
		}
		else if(sResult.equals("RESULT_ACTION"))
		{
			// Each result message becomes one row of the results table and one counted pair.
			m_resultsTableModel.addRow(sValue);
			m_iNbPairEqualFiles++;
		}
		else if(sResult.equals("NB_FILES"))
		{
			// The value must contain " found files!"; the number before it, e.g. "1250 found
			// files!" giving 1250, replaces the estimate and starts the comparison phase of
			// counting.
			String _sNbFiles = sValue.substring(0, sValue.indexOf(" found files!"));
			m_iNbFiles = Integer.parseInt(_sNbFiles);
			m_bComparison = true;
		}
	}	
 
	
	
	
	
	
	
	  
    /**
     * Background job for one search run: builds the command line from the three tables, runs the
     * extracted executable, attaches an FDThread to its output and waits for it to exit.
     */
    private class StartTask extends org.jdesktop.application.Task<Object, Void> 
    {	    	
    	private RBObserver m_observer;
    	
        StartTask(org.jdesktop.application.Application app, FDView view) 
        {
            super(app);
            // Kept as an RBObserver so the FDThread reports to this view through the observer
            // interface.
            m_observer = view;
        }
		
		@Override
        protected Object doInBackground() 
        {
     		try 
    		{
    			String _sName = "finddoubloons";
				int _iNbExclusions	= 0;
				int _iNbFolders	 	= 0;
				int _iNbExtensions	= 0;
    			// Picks the resource "finddoubloons64.exe" when os.arch is "x86_64", otherwise
    			// "finddoubloons32.exe".
    			_sName += isPlatform64Bits()?"64":"32";
    			_sName += ".exe";
				File _theApp = createTemporaryFile(_sName,".exe");
				if(_theApp == null)
					return false;
				
				// Command layout is executable path, then "/s" with folders, "/e" with extensions,
				// "/w" with exclusions, then "/d" in debug mode, each item followed by a space.
				String _sCommand = _theApp.getAbsolutePath() + " ";
				String _sFolders = "/s ";
				String _sExtensions = "/e ";
				String _sExclusions = "/w ";
				
				for(int _i = 0 ; _i < m_foldersTableModel.getRowCount() ; _i++)
				{
					if(!((String) m_foldersTableModel.getValueAt(_i, 0)).isEmpty())
					{
						_iNbFolders++;
						// Paths with a space are wrapped in double quotes; for rows "C:\a" and
						// "C:\My Docs" the result is "/s C:\a "C:\My Docs" ".
						if(((String) m_foldersTableModel.getValueAt(_i, 0)).contains(" "))
						{
							_sFolders += "\"" + m_foldersTableModel.getValueAt(_i, 0) + "\" ";
						}
						else
						{
							_sFolders += m_foldersTableModel.getValueAt(_i, 0) + " ";
						}
					}
				}
				for(int _i = 0 ; _i < m_exclusionsTableModel.getRowCount() ; _i++)
				{
					if(!((String) m_exclusionsTableModel.getValueAt(_i, 0)).isEmpty())
					{
						_iNbExclusions++;
						if(((String) m_exclusionsTableModel.getValueAt(_i, 0)).contains(" "))
						{
							_sExclusions += "\"" + m_exclusionsTableModel.getValueAt(_i, 0) + "\" ";
						}
						else
						{
							_sExclusions += m_exclusionsTableModel.getValueAt(_i, 0) + " ";
						}
					}
				}
				for(int _i = 0 ; _i < m_extensionsTableModel.getRowCount() ; _i++)
				{
					if(!((String) m_extensionsTableModel.getValueAt(_i, 0)).isEmpty())
					{
						_iNbExtensions++;
						// Extensions are appended without quoting.
						_sExtensions += m_extensionsTableModel.getValueAt(_i, 0) + " ";
					}
				}
				// The Tools menu's debug check box is read when the task runs and adds "/d" when
				// ticked.
				String _sDebugMode = jDebugCheckBoxMenuItem.isSelected()?"/d":"";
				// A switch whose table had no non-empty rows is dropped entirely rather than
				// passed with no arguments.
				if(_iNbFolders == 0)
					_sFolders = "";
				if(_iNbExclusions == 0)
					_sExclusions = "";
				if(_iNbExtensions == 0)
					_sExtensions = "";
				
				// The process starts with the temporary executable; its output is read by the
				// FDThread, not by this task.
				m_process = Runtime.getRuntime().exec(_sCommand + _sFolders + _sExtensions + _sExclusions + _sDebugMode);

				m_outProcess = m_process.getInputStream();
				if(m_thread == null)
				{
					m_thread = new FDThread(m_outProcess, m_observer, (ArrayList) m_foldersTableModel.getValues());
					Thread _t = new Thread(m_thread);
					// Daemon so the reader cannot keep the JVM alive after the application exits,
					// and lowest priority so it yields to the event thread.
					_t.setDaemon(true);
					_t.setPriority(Thread.MIN_PRIORITY);
					_t.start();
				}
				// Blocks this background task, not the event thread, until the process exits,
				// whether normally or because stop() destroyed it.
				m_process.waitFor();
				m_process = null;
				// The extracted executable is removed once its process has ended; on an
				// IOException or interruption the method returns before this line.
				_theApp.delete();
			} 
    		catch (IOException ex) 
    		{
				// Failures are reported only as a false result; the framework still calls
				// succeeded(), since no exception leaves doInBackground.
				return false;
			} 
    		catch (InterruptedException ex) 
    		{
				return false;
			}
    		
    		return true;
        }
        
        /**
         * Runs on the event thread after doInBackground returns, so Start is enabled again and
         * Stop disabled even when the run failed.
         */
        protected void succeeded(Object result) 
        {
        	jStartButton.setEnabled(true);
        	jStopButton.setEnabled(false);
        	// A false result means the finder could not be started or waited for: the inputs come
        	// back and the status says so.
        	if(Boolean.FALSE.equals(result))
        	{
        		stop();
        		statusMessageLabel.setText("The search could not be run.");
        		jCurrentAction2Label.setText("The search could not be run.");
        	}
        }
    }    

    /**
     * Copies the classpath resource sName, looked up next to FDApp, into a new temporary file in
     * 1024-byte chunks and returns that file. Any IOException yields null.
     */
    private static File createTemporaryFile(String sName, String sExtension)
	{
    	InputStream _is = null;
    	FileOutputStream _fos = null;
    	try
		{
    		URL _url = FDApp.class.getResource(sName);
			_is = _url.openStream();
	        // The resource name is the temp-file prefix and the extension its suffix, so the
	        // created name keeps the ".exe" ending.
	        File _theApp = File.createTempFile(sName, sExtension);
	        _fos = new FileOutputStream(_theApp);
	        byte[] _array = new byte[1024];
	        // read() returns the number of bytes filled or -1 at end of stream; only the filled
	        // part of the buffer is written each time.
	        for (int _i = _is.read(_array); _i != -1; _i = _is.read(_array))
	        	_fos.write(_array, 0, _i);
	        _fos.close();
	        _is.close();
	        _theApp.setExecutable(true);
	        return _theApp;			
		} 
    	catch (IOException ex)
		{
    		// Both streams are closed on the error path too.
    		try
    		{
    			if(_fos != null)
    				_fos.close();
    			if(_is != null)
    				_is.close();
    		}
    		catch (IOException ex2)
    		{
    			// Nothing more can be done
    		}
			return null;
		}
	}
    
    /**
     * True only when the JVM reports os.arch exactly as "x86_64"; any other value selects the
     * 32-bit executable.
     */
    private static boolean isPlatform64Bits()
    {
    	String _sOS = System.getProperty("os.arch");
    	return _sOS.equals("x86_64");
    }
    
	/**
	 * Returns a SaveAsTask, which the framework runs in the background like StartTask.
	 */
	@Action
    public Task saveAs() 
    {
    	return new SaveAsTask(getApplication());
    }        
    
    /**
     * Writes every results-table row to a user-chosen text file, one pair per line.
     */
    private class SaveAsTask extends org.jdesktop.application.Task<Object, Void> 
    {	    	

        SaveAsTask(org.jdesktop.application.Application app) 
        {
            super(app);
        }
		
		@Override
        protected Object doInBackground() 
        {
			String _sValueToSave = "";
			
			// Each row becomes "column0 & column1" plus CRLF; for rows (a.txt, b.txt) and (c.txt,
			// d.txt) the text is "a.txt & b.txt\r\nc.txt & d.txt\r\n".
			for(int _i = 0 ; _i < m_resultsTableModel.getRowCount() ; _i++)
				_sValueToSave += m_resultsTableModel.getValueAt(_i, 0) + " & " +
								 m_resultsTableModel.getValueAt(_i, 1) + "\r\n"; 
			
	    	JFileChooser _fileChooser = new JFileChooser();
	
	        // Cancelling the dialog skips writing, and the task returns null either way.
	        int _iReturnVal = _fileChooser.showSaveDialog(null);
	
	        if(_iReturnVal == JFileChooser.APPROVE_OPTION) 
	        {
	        	File file = _fileChooser.getSelectedFile();
	        	String _path = file.getPath();
	        	PrintWriter _file = null;
	        	try
				{
					// FileWriter replaces the contents of an existing file at this path.
					_file = new PrintWriter(new FileWriter(_path));
				} 
	        	catch (IOException ex) 
				{
		    		 JOptionPane.showMessageDialog(null,
	    	    			"A problem has been encountered during the saving.\n" +
	    	    			"Please try again.", "Save As... Error", JOptionPane.ERROR_MESSAGE);					
				}
				
	        	// Null only when opening the file failed and the error dialog has already been
	        	// shown.
	        	if(_file != null)
	        	{
	        		// println adds one more line separator after the text, so an empty results
	        		// table produces a file holding just a line break.
	        		_file.println(_sValueToSave);
	        		_file.close();
	        	}
			}
			return null;
        }
		@Override
        protected void succeeded(Object result){
        }
    }    	
    
    /**
     * When this view is finalized, stop() runs after the superclass cleanup, destroying any
     * remaining process and signalling the reader thread.
     */
    @Override
    public void finalize() throws Throwable
    {
    	super.finalize();
    	stop();
    }

    private JButton		jAddButton;
    private JButton		jBrowseButton;
    private JButton 	jButtonAdd2;
    private JButton 	jButtonR;
    private JButton 	jButtonR2;
    private JLabel 		jCurrentAction2Label;
    private JLabel 		jCurrentActionLabel;
    private JCheckBoxMenuItem jDebugCheckBoxMenuItem;
    private JButton 	jExcludeButton;
    private JTable 		jExclusionsTable;
    private JTable 		jExtensionsTable;
    private JTextField 	jExtensionsTextField;
    private JLabel 		jFolderLabel;
    private JTextField 	jFolderTextField;
    private JScrollPane jFoldersScrollPane;
    private JScrollPane jExclusionsScrollPane;
    private JScrollPane jExtensionsScrollPane;
    private JTable 		jFoldersTable;
    private JLabel		jLabel1;
    private JProgressBar jProgressBar1;
    private JScrollPane jResultsScrollPane;
    private JTable 		jResultsTable;
    private JMenuItem	jSaveAsMenuItem;
    private JButton 	jStartButton;
    private JButton 	jStopButton;
    private JMenu		jToolsMenu;
    private JPanel		mainPanel;
    private JMenuBar	menuBar;
    private JProgressBar progressBar;
    private JLabel		statusAnimationLabel;
    private JLabel		statusMessageLabel;
    private JPanel		statusPanel;
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Frame count of the busy animation; the constructor loads exactly this many icons and the
     * timer cycles modulo this length.
     */
    private final Icon[] busyIcons 	= new Icon[15];
    /**
     * Index of the frame now shown; set to 0 when a task starts and advanced by busyIconTimer.
     */
    private int busyIconIndex 		= 0;
    /**
     * Created lazily by showAboutBox() and reused afterwards.
     */
    private JDialog aboutBox;
}
