package com.talnoro.schema;

import java.util.Comparator;

public enum AssocDefComparator implements Comparator<AssocDef> {

    /**
     * Compares two {@link AssocDef}s by their {@link AssocDef#getGroup()}. Note
     * that this does not yield a natural ordering!
     */
    GROUP {

        @Override
        public int compare( AssocDef o1, AssocDef o2 ) {
            // This returns the plain difference of the group numbers, for example 3 - (-1) = 4,
            // and only the sign is meaningful. The root group (-2) sorts before the default group
            // (-1).
            return o1.getGroup() - o2.getGroup();
        }
    };
}
