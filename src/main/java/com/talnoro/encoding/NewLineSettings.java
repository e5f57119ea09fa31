package com.talnoro.encoding;

/**
 * The line breaks written into the text of byte arrays.
 */
public final class NewLineSettings {

    /**
     * A kind of line break. Each is stored as its setting text.
     */
    public enum Choice {
        /** Carriage return and line feed, as on Windows. */
        CRLF("CRLF", "\r\n", "Windows (CR LF)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        /** Line feed, as on Unix. */
        LF("LF", "\n", "Unix (LF)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        /** Carriage return, as on classic Mac OS. */
        CR("CR", "\r", "Mac OS 9 (CR)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        /** Line breaks are kept as they are in the bytes. */
        Binary("Binary", null, "Binary (unchanged)"); //$NON-NLS-1$ //$NON-NLS-2$

        private final String setting;
        private final String characters;
        private final String osDescription;

        private Choice(String setting, String characters, String osDescription) {
            this.setting = setting;
            this.characters = characters;
            this.osDescription = osDescription;
        }

        /**
         * @return the text the choice is stored as
         */
        public String getSetting() {
            return setting;
        }

        /**
         * @return the line break characters, null for {@link #Binary}
         */
        public String getCharacters() {
            return characters;
        }

        /**
         * @return a description for the user, naming the system that uses the line break
         */
        public String getOSDescription() {
            return osDescription;
        }
    }

    private NewLineSettings() {
    }

    /**
     * @param setting a stored setting, may be null
     * @return its choice (ignoring case and surrounding space), or null if it names none
     */
    public static Choice getChoiceFromString(String setting) {
        if (setting == null) {
            return null;
        }
        for (Choice choice : Choice.values()) {
            if (choice.getSetting().equalsIgnoreCase(setting.trim())) {
                return choice;
            }
        }
        return null;
    }

    /**
     * @return the line break of this operating system
     */
    public static Choice getDefault() {
        String separator = System.lineSeparator();
        for (Choice choice : Choice.values()) {
            if (separator.equals(choice.getCharacters())) {
                return choice;
            }
        }
        return Choice.LF;
    }

    /**
     * @return every choice, in the order they are offered
     */
    public static Choice[] getOptions() {
        return Choice.values();
    }
}
