/*
 * Swing panel that lays out a PreviewModel, with tabs in the centre and a button bar along the
 * bottom. Construction picks a viewer suited to the model's type. It then adds a preview tab only
 * when the model has a value and an error tab only when it has problems. Last, it pushes the
 * model's value into the viewer. When there are problems, an error button on the left of the bar
 * opens a dialog listing them.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.ProblemsPanel;
import com.talnoro.problems.gui.ProblemsTable;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.LeftAndRightSidePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Show a computed preview and any errors associated with the
 * computation.
 *
 */
public class PreviewPanel extends JPanel {

   private final JTabbedPane tabs = new JTabbedPane();

   /** The actual preview of the node value. */
   private final PreviewModel model;

   private final LeftAndRightSidePanel buttons;
   private final PreviewViews.PreviewView viewer;


   public PreviewPanel(PreviewModel model) {
      // Supplies a new, empty button bar; the two-argument form lets a caller pass a bar that
      // already holds other buttons.
      this(model, new LeftAndRightSidePanel());
   }

   public PreviewPanel(PreviewModel model, LeftAndRightSidePanel buttons) {
      this.model = model;
      this.buttons = buttons;

      this.viewer = PreviewViews.getViewerForModel(model);
      this.build();

      // Runs after build, so the viewer gets the value even when a null value meant no preview tab
      // was added.
      this.setState();
   }


   private void setState() {
      this.viewer.setValue(this.model.getValue());
   }

   private void build() {
      this.setLayout(new BorderLayout());

      this.add(this.tabs, BorderLayout.CENTER);
      this.add(this.buttons, BorderLayout.SOUTH);

      this.buildPreviewTab();
      this.buildErrorTab();
   }

   private void buildPreviewTab() {
      // With a null value the panel may show only the error tab, or no tabs at all if there are
      // also no problems.
      if (this.model.getValue() == null) {
         return;
      }

      this.tabs.addTab(this.viewer.getTitle(), this.viewer.getComponent());
   }

   private void addErrorButton() {
      JButton errorButton = new JButton(GeneralGUIUtils
            .getIcon("com.talnoro.a3",
                     "com/talnoro/a3/a3GUI/images/error.gif"));
      errorButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent ae) {
            DefaultProblemsDialog dialog =
                  new DefaultProblemsDialog(
                        PreviewPanel.this,
                        GHMessages.ShowPreviewDialogAction_previewErrors,
                        GHMessages.ShowPreviewDialogAction_errOccurredWhileCreatePreview,
                        PreviewPanel.this.model.getProblems(),
                        null);
            GeneralGUIUtils.centreOnParent(dialog, PreviewPanel.this);
            dialog.setVisible(true);
         }

      });
      errorButton.setToolTipText(GHMessages.ShowPreviewDialogAction_showProblemOccuredWhilePreview);

      this.buttons.addToLeftSide(errorButton);
   }

   private void buildErrorTab() {
      if (this.model.getErrorCount() < 1) {
         return;
      }

      // The guard above means this always holds, so the error button appears whenever the error
      // tab does.
      if (this.model.getErrorCount() > 0) {
         addErrorButton();
      }

      // A single problem is shown as word-wrapped report text in its own tab. Two or more go into
      // a ProblemsPanel table that shows 5 rows for 2 to 4 problems and 10 rows from 5 upwards;
      // for example, 7 problems give 10 visible rows.
      if (this.model.getErrorCount() == 1) {
         Problem problem = this.model.getProblems().getAllProblems().get(0);

         GHTextPane textPane = new GHTextPane();
         textPane.setText(problem.getReport());
         textPane.setWordWrap(true);
         this.tabs.addTab(
            GHMessages.ShowPreviewDialogAction_error, new JScrollPane(textPane));
      } else {
         ProblemsPanel probs = new ProblemsPanel();

         if (this.model.getErrorCount() < 5) {
            ProblemsTable.setVisibleRowCount(probs.getProblemsTable(), 5);
         } else {
            ProblemsTable.setVisibleRowCount(probs.getProblemsTable(), 10);
         }

         probs.setProblemsModel(this.model.getProblems());
         this.tabs.addTab(GHMessages.ShowPreviewDialogAction_errors, probs);
      }
   }

   /**
    * True whenever the node has field expander properties, whatever they contain; PreviewModel
    * reads its XML.normalise setting from those properties.
    */
   public static boolean hasPreviewableType(MessageFieldNode node) {
      if (node.getFieldExpanderProperties() != null) {
         return true;
      }
      return false;
   }
}
