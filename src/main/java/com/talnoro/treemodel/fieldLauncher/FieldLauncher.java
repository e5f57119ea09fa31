package com.talnoro.treemodel.fieldLauncher;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Opens field values in the desktop's own applications: each value is written to a temporary file
 * that is opened for viewing, or for editing, after which the edited file is read back into the
 * field.
 */
public final class FieldLauncher {

    private FieldLauncher() {
    }

    /**
     * @return a menu item that opens the values of the fields in the application for their files.
     */
    public static JMenuItem getLaunchMenu(final List<? extends FieldLauncherValueProvider> providers, final Component parent) {
        JMenuItem item = new JMenuItem(new AbstractAction("Open in External Application") { //$NON-NLS-1$
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    for (FieldLauncherValueProvider provider : providers) {
                        Desktop.getDesktop().open(writeValue(provider));
                    }
                } catch (IOException | RuntimeException ex) {
                    showError(parent, ex);
                }
            }
        });
        item.setEnabled(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN));
        return item;
    }

    /**
     * @return a menu item that opens the values of the fields in the editor for their files and,
     * once the user says the editing is done, sets the edited values back into the fields.
     */
    public static JMenuItem getEditMenu(final List<? extends FieldLauncherValueProvider> providers, final Component parent) {
        JMenuItem item = new JMenuItem(new AbstractAction("Edit in External Editor") { //$NON-NLS-1$
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    List<File> files = new ArrayList<File>();
                    for (FieldLauncherValueProvider provider : providers) {
                        File file = writeValue(provider);
                        files.add(file);
                        Desktop.getDesktop().edit(file);
                    }
                    int answer = JOptionPane.showConfirmDialog(parent, "Save the edited values back into the fields when you have finished editing.", //$NON-NLS-1$
                            "Edit in External Editor", JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
                    for (int i = 0; i < files.size(); i++) {
                        if (answer == JOptionPane.OK_OPTION) {
                            FieldLauncherValueProvider provider = providers.get(i);
                            byte[] bytes = Files.readAllBytes(files.get(i).toPath());
                            provider.setValue(provider.getValue() instanceof byte[] ? bytes : new String(bytes, StandardCharsets.UTF_8));
                        }
                        Files.deleteIfExists(files.get(i).toPath());
                    }
                } catch (IOException | RuntimeException ex) {
                    showError(parent, ex);
                }
            }
        });
        item.setEnabled(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT));
        return item;
    }

    /**
     * Writes the value to a new temporary file: bytes as they are, anything else as UTF-8 text.
     */
    private static File writeValue(FieldLauncherValueProvider provider) throws IOException {
        Object value = provider.getValue();
        boolean binary = value instanceof byte[];
        File file = File.createTempFile("field", binary ? ".bin" : ".txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        file.deleteOnExit();
        byte[] bytes = binary ? (byte[]) value : String.valueOf(value == null ? "" : value).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void showError(Component parent, Exception e) {
        JOptionPane.showMessageDialog(parent, e.getMessage(), "Field Launcher", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
}
