/*
 * Assembles the default message editor toolbar for an editor panel. create runs a fixed sequence:
 * make the toolbar, fill the left side with tree navigation and tagging controls, fill the right
 * side with the advanced toggle and view selectors, then seed the toolbar context. Subclasses
 * change the result by overriding createToolbar, the two button-list methods or initialiseContext,
 * since create itself is final. Both sides read the editor's tree, advanced flag and default view,
 * so the editor must be fully built before create is called.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbar;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarFactory;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.AbstractViewToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.ActionPaneButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.AdvancedCheckBoxButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.AdvancedViewButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.CollapseButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.ExpandButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.MessageTypeComboBoxPanel;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.NextInterestingNodeButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.PreviousInterestingNodeButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.SchemaViewButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.Separator;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.SimpleEditingViewButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.SimpleViewButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.button.TagDataStoreButton;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.user.ConfigurationStore;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * The standard factory of {@link MessageEditorToolbar}.
 *
 */
public class StandardToolbarFactory implements MessageEditorToolbarFactory {

  /**
   * Passed to the tag data store button through getUserConfiguration, which subclasses may also
   * use.
   */
  private final ConfigurationStore userConfiguration;
  /**
   * One predicate is shared by the previous and next buttons, so both stop on the same nodes.
   */
  private final Predicate<MessageFieldNode> nodeCyclingPredicates;

  public StandardToolbarFactory(ConfigurationStore userConfiguration, Predicate<MessageFieldNode> nodeCyclingPredicate) {
    this.userConfiguration = userConfiguration;
    this.nodeCyclingPredicates = nodeCyclingPredicate;
  }

  protected ConfigurationStore getUserConfiguration() {
    return userConfiguration;
  }

  @Override
  public final MessageEditorToolbar create(MessageEditorPanel editor) {
    MessageEditorToolbar toolbar = createToolbar();

    List<MessageEditorToolbarButton> leftToolbarButtons = createLeftToolbarButtons(editor);
    // An empty list hides that side of the toolbar instead of leaving a blank strip, so an
    // overriding subclass can drop a side by returning an empty list.
    if(!leftToolbarButtons.isEmpty()) {
      for(MessageEditorToolbarButton toolbarButton: leftToolbarButtons) {
        toolbar.addOnLeft(toolbarButton);
      }
    } else {
      toolbar.hideLeftToolbar();
    }

    List<MessageEditorToolbarButton> rightToolbarButtons = createRightToolbarButtons(editor);
    if(!rightToolbarButtons.isEmpty()) {
      for(MessageEditorToolbarButton toolbarButton: rightToolbarButtons) {
        toolbar.addOnRight(toolbarButton);
      }
    } else {
      toolbar.hideRightToolbar();
    }

    // Runs after all buttons are added, so the context attributes are set once the full toolbar
    // exists.
    initialiseContext(editor, toolbar);

    return toolbar;
  }

  protected MessageEditorToolbar createToolbar() {
    return new MessageEditorToolbar();
  }

  protected void initialiseContext(MessageEditorPanel editor, MessageEditorToolbar toolbar) {
    // Seeds the view attribute with the editor's default view, then registers how the view,
    // advanced and action.pane attribute values are serialised.
    toolbar.getToolbarContext().setAttribute("view", editor.getDefaultMessageTreeView());
    toolbar.getToolbarContext().setSerialisationStrategy("view", AbstractViewToolbarButton.VIEW_ATTRIBUTE_SERIALISER);
    toolbar.getToolbarContext().setSerialisationStrategy("advanced", AdvancedCheckBoxButton.BOOLEAN_ATTRIBUTE_SERIALISER);
    toolbar.getToolbarContext().setSerialisationStrategy("action.pane", ActionPaneButton.BOOLEAN_ATTRIBUTE_SERIALISER);
  }

  protected List<MessageEditorToolbarButton> createLeftToolbarButtons(MessageEditorPanel editor) {
    List<MessageEditorToolbarButton> list = new ArrayList<MessageEditorToolbarButton>();
    MessageTree tree = editor.getTree();

    list.add(new ExpandButton(tree));
    list.add(new CollapseButton(tree));
    list.add(new PreviousInterestingNodeButton(tree, nodeCyclingPredicates));
    list.add(new NextInterestingNodeButton(tree, nodeCyclingPredicates));
    list.add(new TagDataStoreButton(tree, getUserConfiguration()));
    list.add(new MessageTypeComboBoxPanel());

    return list;
  }

  protected List<MessageEditorToolbarButton> createRightToolbarButtons(MessageEditorPanel editor) {
    List<MessageEditorToolbarButton> list = new ArrayList<MessageEditorToolbarButton>();
    boolean showAdvanced = editor.isShowAdvanced();
    MessageTree tree = editor.getTree();
    MessageTreeView defaultView = editor.getDefaultMessageTreeView();

    // Only editors that are a DefaultMessageEditorPanel get the action pane toggle; any other
    // panel gets none.
    if(editor instanceof DefaultMessageEditorPanel) {
      list.add(new ActionPaneButton((DefaultMessageEditorPanel) editor, false));
    }
    list.add(new AdvancedCheckBoxButton(tree, showAdvanced));
    list.add(new Separator());

    // One ButtonGroup shared by the four view buttons, so selecting one deselects the others; each
    // also starts from the same advanced flag and default view.
    ButtonGroup group = new ButtonGroup();
    list.add(new SchemaViewButton(group, tree, showAdvanced, defaultView));
    list.add(new SimpleViewButton(group, tree, showAdvanced, defaultView));
    list.add(new SimpleEditingViewButton(group, tree, showAdvanced, defaultView));
    list.add(new AdvancedViewButton(group, tree, showAdvanced, defaultView));

    return list;
  }
}
