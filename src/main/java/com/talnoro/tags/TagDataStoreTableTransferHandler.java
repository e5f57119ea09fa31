/*
 * Lets a TagDataStoreTable take part in Swing copy, paste and drag-and-drop of tags. On export,
 * the selected tags are copied and sent together with the source store's associated resource id.
 * On import, either that tag array or plain text is accepted, and each entry is added to the
 * table's store after checking for clashes with existing system, user or environment tags. A
 * static flag is set when a drag starts and cleared in exportDone, so an import can tell a drop
 * from a paste and ignore drops back onto the store they came from.
 */
package com.talnoro.tags;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.gui.TagDataStoreTable;
import com.talnoro.tags.gui.TagDataStoreTableModel;
import com.talnoro.tags.user.UserTagDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.commons.lang.StringUtils;

public class TagDataStoreTableTransferHandler extends TransferHandler {

	/**
	 * Static, so it is shared by every handler instance: it is true from exportAsDrag until
	 * exportDone on any table.
	 */
	private static boolean isDrag = false;

	public TagDataStoreTableTransferHandler() {
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// X_importTagArray reads this flag to tell a drag-and-drop apart from a clipboard paste.
		isDrag = true;
		super.exportAsDrag(comp, e, action);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		super.exportDone(source, data, action);
		// Cleared once Swing reports the export finished, so later pastes are not treated as
		// drags.
		isDrag = false;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		TagDataStoreTable table = (TagDataStoreTable) c;
		List<Tag> data = new ArrayList<Tag>();
		for (Tag tag : table.getSelectedTags()) {
			data.add(TagUtils.copyOf(tag));
		}
		// A null Transferable tells Swing there is nothing to export, so an empty selection starts
		// no transfer.
		if(!data.isEmpty()){
			// The source store's resource id travels with the tags so the importer can compare the
			// source and target stores.
			return new TagTransferable(data.toArray(new Tag[data.size()]), table.getModel().getDataModel().getAssociatedResourceId());
		}
		else{
			return null;
		}

	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		if (transferFlavors != null) {
			for (DataFlavor f : transferFlavors) {
				// Plain text and tag arrays are accepted outright; any other flavor is left to the
				// superclass.
				if (f.equals(DataFlavor.stringFlavor) || f.equals(TagArrayFlavor.TAG_ARRAY_FLAVOR)) {
					return true;
				}
			}
		}
		return super.canImport(comp, transferFlavors);
	}

	@Override
	public boolean importData(JComponent comp, Transferable t) {
		try {
			// The tag array flavor is checked first, so it wins when both flavors are offered.
			if (t.isDataFlavorSupported(TagArrayFlavor.TAG_ARRAY_FLAVOR)) {
				X_importTagArray(comp, t);
			} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				X_importString(comp, t);
			}
			// After either import path completes, false is returned; the superclass is reached
			// only when an exception is thrown.
			return false;
		} catch (Exception e) {
		}
		return super.importData(comp, t);
	}

	private void X_importTagArray(JComponent comp, Transferable t) throws UnsupportedFlavorException, IOException {
		Tag[] data = (Tag[]) t.getTransferData(TagArrayFlavor.TAG_ARRAY_FLAVOR);
		TagDataStoreTable table = (TagDataStoreTable) comp;
		TagDataStoreTableModel model = table.getModel();

		String tagDataStoreSource = (String) t.getTransferData(TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE);
		TagDataStore tds = model.getDataModel();
		// A drag whose source id equals this store's id is a drop back onto the same table, so
		// nothing is added; a paste from the same store still proceeds. Objects.equals treats two
		// null ids as equal.
		if (isDrag && (isDrag && Objects.equals(tagDataStoreSource, tds.getAssociatedResourceId()))) {
			return;
		}

		else {
			for (Tag element : data) {
				String name = element.getName();
				String desc = element.getDescription();
				Object defaultValue = element.getDefaultValue();
				TagDescriptor sourceDescriptor = element.getDescriptor();
				// A tag whose descriptor is not transferable is still copied when the source and
				// target share a resource id.
				if (sourceDescriptor.isTransferable() || Objects.equals(tagDataStoreSource, tds.getAssociatedResourceId())) {
					if (X_shouldImport(comp, model, name)) {
						TagProperties properties = null;
						// Only user tag descriptors supply TagProperties; for any other
						// descriptor, null is passed.
						if (sourceDescriptor instanceof UserTagDescriptor) {
							properties = ((UserTagDescriptor) sourceDescriptor).getTagProperties();
						}
						model.getDataModel().newValue(name, desc, defaultValue, null, properties);
					}
				} else {
					GeneralGUIUtils.showErrorWithTitle(
							MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_tagNotCopied, name,
									X_getSingular(sourceDescriptor.getDisplayType())),
							GHMessages.TagDataStoreTableTransferHandler_notCopyTag, comp);
				}
			}
		}
	}

	/**
	 * Each newline-separated line becomes one tag, with its name, default value and description
	 * separated by tabs. "\t=\t" is first collapsed to a tab, so "host\t=\tlocalhost\tServer"
	 * gives name host, default localhost and description Server.
	 */
	private void X_importString(JComponent comp, Transferable t) throws UnsupportedFlavorException, IOException {
		String data = (String) t.getTransferData(DataFlavor.stringFlavor);
		TagDataStoreTable table = (TagDataStoreTable) comp;
		TagDataStoreTableModel model = table.getModel();
		// a tab can be used for seperation between the properties of the new
		// tag if this is the case use that.
		String[] lines = data.split("\\n");
		for(String line : lines){
			line = line.replace("\t=\t", "\t"); //$NON-NLS-1$
			String[] dividedTag = line.split("\\t");
			String name = "";
			String description = "";
			String defaultValue = "";
			// An empty first field leaves the name empty, which X_shouldImport rejects, so blank
			// lines add nothing.
			if(dividedTag.length > 0 && StringUtils.isNotEmpty(dividedTag[0])){
				name = dividedTag[0].trim();
			}
			if(dividedTag.length > 1 && StringUtils.isNotEmpty(dividedTag[1])){
				defaultValue = dividedTag[1].trim();
			}
			if(dividedTag.length > 2 && StringUtils.isNotEmpty(dividedTag[2])){
				description = dividedTag[2].trim();
			}
			if (X_shouldImport(comp, model, name)) {
				model.getDataModel().newValue(name, description, defaultValue);
			}
		}
	}

	/**
	 * Rejects a blank name. A clash with a system tag is always refused, with an error dialog. A
	 * clash with a user or environment tag asks for confirmation, and a dialog result of 1 vetoes
	 * the import. A name not yet in the store is imported without a prompt.
	 */
	private boolean X_shouldImport(JComponent comp, TagDataStoreTableModel model, String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		boolean ret = true;
		TagDataStore store = model.getDataModel();
		TagType type = store.contains(name) ? store.getType(name) : null;
		if (type == TagType.SYSTEM) {
			GeneralGUIUtils.showErrorWithTitle(
					MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_notOverriddenSysTag, name),
					GHMessages.TagDataStoreTableTransferHandler_notOverideSysTag, comp);
			ret = false;
		} else if (type == TagType.USER) {
			if (1 == GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_overriteDefinedTagConfirm, name),
					GHMessages.TagDataStoreTableTransferHandler_overwriteUserDefinedTag, comp)) {
				ret = false;
			}
		} else if (type == TagType.ENVIRONMENT) {
			if (1 == GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_overrideEnvTagConfirm, name),
					GHMessages.TagDataStoreTableTransferHandler_overrideEnvTag, comp)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Chooses the "an" message when the first character is a vowel and the "a" message otherwise,
	 * e.g. "Environment" takes "an". charAt(0) throws on an empty string.
	 */
	private String X_getSingular(String item) {
		switch (item.charAt(0)) {
		case 'A':
		case 'a':
		case 'E':
		case 'e':
		case 'I':
		case 'i':
		case 'O':
		case 'o':
		case 'U':
		case 'u':
			return MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_an, item);
		default:
			return MessageFormat.format(GHMessages.TagDataStoreTableTransferHandler_a, item);
		}
	}

}
