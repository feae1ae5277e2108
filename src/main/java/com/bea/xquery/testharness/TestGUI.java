/*
 * Builds a Swing window for starting a test run, comparing two stored runs and regenerating the
 * XQuery suite, with the work delegated to a single ResultsProcessor. Both run lists share one
 * list model filled from proc.getRunIDs(), so one refresh updates both. Each button handler sets
 * the wait cursor, disables its own button and starts a new thread whose "really" method does the
 * slow work, reports progress through statusMessage and re-enables that button. Text field
 * contents are read through the Document objects captured in widgetInit, so widgetInit must run
 * before any handler or refresh.
 */
package com.bea.xquery.testharness;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.xerces.impl.xpath.regex.ParseException;

/**
 * Swing UI for the Test Harness.
 **/

public class TestGUI extends JFrame
{
    /**
     * Single model behind both lister and lister2, so both always show the same run IDs.
     */
    DefaultListModel runs_list = null;
    JList lister = null;
    JList lister2 = null;

    JButton new_run_button = null;
    JButton diff_button = null;

    JTextArea status_window = null;
    /**
     * Document of the run-name field: runTests reads it or fills in a timestamp, and
     * reallyRunTests empties it after the run.
     */
    Document new_run = null;
    /**
     * Document of the filter field; its text is passed as the regular expression that selects
     * tests.
     */
    Document match = null;
    /**
     * Document of status_window, to which statusMessage appends one line per message.
     */
    Document status_message = null;

    JButton regen_button = null;

    /**
     * Model of the performance-mode checkbox, read on the worker thread when a run starts.
     */
    ButtonModel cpu_mode_model = null;

    ResultsProcessor proc = null;

    /**
     * proc is created before widgetInit and updateListBox because updateListBox reads run IDs from
     * it, and widgetInit must come first because it creates runs_list.
     */
    public TestGUI()
    {
        super("Test GUI");
        proc = new ResultsProcessor();
        widgetInit();
        updateListBox();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    /**
     * Lays out three rows in the content pane: the two run lists with the diff button between
     * them, then the run controls, then the status log. One GridBagConstraints is reused
     * throughout; setConstraints stores a copy, so each component keeps the values at that moment
     * and every unchanged value, such as the 4-pixel insets, carries forward.
     */
    protected void widgetInit()
    {
        super.frameInit();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        Container frame = getContentPane();
        frame.setLayout(gbl);
        JPanel upper_panel = new JPanel();
        upper_panel.setBorder(BorderFactory.createEtchedBorder(
                                  EtchedBorder.LOWERED));
        gbc.insets = new Insets(4,4,4,4);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbl.setConstraints(upper_panel, gbc);
        frame.add(upper_panel);

        JPanel lower_panel = new JPanel();
        lower_panel.setBorder(BorderFactory.createEtchedBorder(
                                  EtchedBorder.LOWERED));
        gbc.gridy = 1;
        gbc.weighty = 0.0;
        gbl.setConstraints(lower_panel, gbc);
        frame.add(lower_panel);

        status_window = new JTextArea();
        status_window.setEnabled(false);
        JScrollPane scrollstatus = new JScrollPane(status_window);
        gbc.gridy = 2;
        // Extra height is split by weighty, 1.0 for the upper panel, 0 for the controls and 1.2
        // here, so 110 spare pixels give 50 to the lists and 60 to the log.
        gbc.weighty = 1.2;
        gbl.setConstraints(scrollstatus, gbc);
        frame.add(scrollstatus);
        status_message = status_window.getDocument();

        gbl = new GridBagLayout();
        upper_panel.setLayout(gbl);
        runs_list = new DefaultListModel();
        lister = new JList(runs_list);
        lister2 = new JList(runs_list);
        lister.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lister2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollpane = new JScrollPane(lister);
        JScrollPane scrollpane2 = new JScrollPane(lister2);
        // gridx is still RELATIVE from its initial value, so the first list takes column 0; the
        // second is placed in column 2 and the diff button in column 1 between them.
        gbc.gridy = 0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbl.setConstraints(scrollpane, gbc);
        upper_panel.add(scrollpane);
        gbc.gridx = 2;
        gbl.setConstraints(scrollpane2, gbc);
        upper_panel.add(scrollpane2);

        diff_button = new JButton("< Diff Runs >");
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbl.setConstraints(diff_button, gbc);
        upper_panel.add(diff_button);

        gbl = new GridBagLayout();
        lower_panel.setLayout(gbl);

        JLabel new_run_label = new JLabel("New test run name:");
        // RELATIVE places label, field and button left to right in row 0 of the lower panel; only
        // the field gets weightx 1.0, so it absorbs the extra width.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbl.setConstraints(new_run_label, gbc);
        lower_panel.add(new_run_label);
        JTextField new_run_field = new JTextField();
        gbc.weightx = 1.0;
        gbl.setConstraints(new_run_field, gbc);
        lower_panel.add(new_run_field);
        new_run = new_run_field.getDocument();
        new_run_button = new JButton("Execute tests");
        gbc.weightx = 0.0;
        gbl.setConstraints(new_run_button, gbc);
        lower_panel.add(new_run_button);

        JPanel inner_box = new JPanel();
        // Row 2 spans the three columns above and holds the checkbox and the regenerate button.
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbl.setConstraints(inner_box, gbc);
        lower_panel.add(inner_box);

        JCheckBox cpu_checkbox =
            new JCheckBox("Performance-measuring mode");
        cpu_mode_model = cpu_checkbox.getModel();
        inner_box.add(cpu_checkbox);
        
        regen_button = new JButton("Regenerate XQuery suite");
        inner_box.add(regen_button);
        
        JPanel inner_box2 = new JPanel();
        // The filter row sits in row 1, between the run-name row and the checkbox row.
        gbc.gridy = 1;
        gbl.setConstraints(inner_box2, gbc);
        lower_panel.add(inner_box2);
        GridBagLayout gbl2 = new GridBagLayout();
        inner_box2.setLayout(gbl2);

        JLabel match_label = new JLabel("Run only tests matching:");
        gbc.gridy = 0;
        gbl2.setConstraints(match_label, gbc);
        inner_box2.add(match_label);
        JTextField match_field = new JTextField();
        match = match_field.getDocument();
        // weightx was 0 for the label (set before the run button), so the filter field takes all
        // spare width in its row.
        gbc.weightx = 1.0;
        gbl2.setConstraints(match_field, gbc);
        inner_box2.add(match_field);

        setSize(624, 420);
        new_run_button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    runTests();
                }});
        diff_button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createDiffs();
                }});
        regen_button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    regenerateSuite();
                }});
    }

    /**
     * An empty filter leaves regexp null, which adds the whole suite; the suite is added before
     * the run name is read, so a regexp that fails to compile stops the run before anything
     * starts.
     */
    public void runTests()
    {
        String regexp = null;
        if( match.getLength() > 0 ) {
            try {
                regexp = match.getText(0, match.getLength());
            } catch( BadLocationException e ) {
            }
        }
        String real_run;
        try {
            proc.addClassSuite("com.bea.xquery.testharness.XQueryTest", regexp);
            real_run = null;
        } catch( ParseException pe ) {
            statusMessage("Error compiling match regexp: " + pe.getMessage());
            return;
        }
        try {
            real_run = new_run.getText(0, new_run.getLength());
        } catch( BadLocationException e ) {
        }
        // With no run name given, the ID becomes the current time in yyyy-MM-dd-HH.mm.ss form and
        // is written back into the field so the user sees which ID was used.
        if( real_run.length() == 0 ) {
            real_run = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date());
            try {
                new_run.insertString(0, real_run, null);
            } catch( BadLocationException e ) {
            }
        }
        // A final copy is needed so the anonymous thread can read the chosen ID.
        final String run = real_run;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new_run_button.setEnabled(false);
        Thread subthread = new Thread() {
                public void run() {
                    reallyRunTests(run);
                }
            };
        subthread.start();
    }

    /**
     * Runs on the worker thread started by runTests.
     */
    final void reallyRunTests(String run)
    {
        try {
            boolean perf_mode = cpu_mode_model.isSelected();
            if( perf_mode ) {
                statusMessage("Running tests with ID " + run + " in performance-measuring mode...");
                statusMessage("This may take over one hour to complete.");
            } else {
                statusMessage("Running tests with ID " + run +
                              "... this may take a while");
            }
            // The mode is a static setting on XQueryTest, so it is set before proc.runTests and
            // applies to every test in this run.
            XQueryTest.setPerformanceMeasuringMode(perf_mode);
            proc.runTests(run);
            statusMessage("Tests complete, producing summary HTML");
            proc.produceSummaryHTML(run);
        } catch( IOException e ) {
            // An IOException is only reported; the code below still refreshes the lists and
            // re-enables the run button.
            statusMessage(e.toString());
        }
        // Refreshes the lists so the new run appears, then selects it as the second run, ready for
        // a diff. The widgets are changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateListBox();
                    lister2.setSelectedValue(run, true);  // Go right to this item
                    statusMessage("Tests complete!");
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    new_run_button.setEnabled(true);
                }
            });
        // Clearing the name means the next run without a typed name gets a fresh timestamp instead
        // of reusing this ID.
        try {
            new_run.remove(0, new_run.getLength());
        } catch( BadLocationException e ) { }
    }

    /**
     * lister supplies the base run and lister2 the second run; both must be selected and
     * different, otherwise a dialog is shown and nothing runs.
     */
    public void createDiffs()
    {
        String run1 = (String) lister.getSelectedValue();
        String run2 = (String) lister2.getSelectedValue();
        if( run1 == null || run2 == null || run1.equals(run2) ) {
            JOptionPane.showMessageDialog(null,
                "Please select distinct base and second runs from the lists",
                "Choose", JOptionPane.ERROR_MESSAGE);
            return;                 // proceed no further
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        diff_button.setEnabled(false);
        Thread subthread = new Thread() {
                public void run() {
                    reallyCreateDiffs(run1, run2);
                }
            };
        subthread.start();
    }

    /**
     * If the diffs file for this pair already exists, the earlier comparison is reused and only
     * the HTML is regenerated; the summary is rebuilt for the second run only.
     */
    final void reallyCreateDiffs(String run1, String run2)
    {
        File diff_file = new File(proc.diffsFile(run1, run2));
        if( !diff_file.exists() ) {
            statusMessage("Creating diffs between " + run1 + " and " + run2 +
                          "... will take a moment");
            proc.compareResults(run1, run2);
        }
        statusMessage("Generating diff HTML... will take a moment");
        proc.produceDiffHTML(run1, run2);
        statusMessage("Generating summary HTML for " + run2 + "...");
        proc.produceSummaryHTML(run2);
        statusMessage("Diff generation complete!");
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        diff_button.setEnabled(true);
    }

    public void regenerateSuite()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        regen_button.setEnabled(false);
        Thread subthread = new Thread() {
                public void run() {
                    reallyRegenerateSuite();
                }
            };
        subthread.start();
    }

    /**
     * Runs on the worker thread started by regenerateSuite, then restores the cursor and the
     * regenerate button.
     */
    final void reallyRegenerateSuite()
    {
        statusMessage("Regenerating XQuery test suite... will take a moment");
        XQueryTest.updateSuiteXML();
        statusMessage("Done!");
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        regen_button.setEnabled(true);
    }
    
    /**
     * Rebuilds the shared model in the order proc.getRunIDs() returns, so both lists change
     * together.
     */
    public void updateListBox()
    {
        runs_list.clear();
        List runs = proc.getRunIDs();
        Iterator iter = runs.iterator();
        while( iter.hasNext() ) {
            runs_list.addElement(iter.next());
        }
    }

    /**
     * Appends the message as its own line and moves the caret to the end so the scroll pane
     * follows the newest message; a BadLocationException is ignored.
     */
    public void statusMessage(String message)
    {
        try {
            status_message.insertString(
                status_message.getLength(), message + "\n", null);
            status_window.setCaretPosition(status_message.getLength());
        } catch(BadLocationException ble) { }
    }

    /**
     * Builds the window, which loads the run list, then makes the frame visible.
     */
    public static final void main(String args[])
    {
        TestGUI me = new TestGUI();
        me.show();
    }
}
