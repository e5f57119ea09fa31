/*
 * Orders node path strings character by character, ignoring case outside square brackets and
 * comparing bracketed indexes as integers, so that index [10] sorts after [9].
 */
package com.talnoro.a3.a3utils;

import java.util.Comparator;

public class MessageNodePathComparator
implements Comparator<String>
{
    public MessageNodePathComparator() {
    }
    
    // The only significance of this algorithm is that it sorts node paths so that they
    // are in visible order
    public int compare(String o1, String o2) {
        int len1 = o1.length();
        int len2 = o2.length();
        
        boolean fromDigit1 = false;
        boolean fromDigit2 = false;
        
        StringBuffer digits1 = null;
        StringBuffer digits2 = null;
        
        int ig1 = 0;
        int ig2 = 0;
        
        // Both strings advance in lockstep. Characters inside either bracket pair are not compared
        // as text; they are collected into the digit buffers, without the brackets themselves.
        for (ig1 = 0, ig2 = 0; ig1 < len1 && ig2 < len2; ig1++, ig2++) {
            char l1 = o1.charAt(ig1);
            char l2 = o2.charAt(ig2);
            
            if (l1 != l2 && (!fromDigit1 && !fromDigit2)) {
                l1 = Character.toUpperCase(l1);
                l2 = Character.toUpperCase(l2);

                if (l1 != l2) {
                    l1 = Character.toLowerCase(l1);
                    l2 = Character.toLowerCase(l2);
                    if (l1 != l2) {
                        return (l1 - l2);
                    }
                }
            }
            if (l1 == ']') {
                // Just arrived from digits (this prevent accidental digit capture)
                fromDigit1 = false;
            }
            if (l2 == ']') {
                fromDigit2 = false;
            }
            if (fromDigit1) { digits1.append(l1); }
            if (fromDigit2) { digits2.append(l2); }
            if (l1 == '[') {
                // Capture digits (arriving from digits)
                fromDigit1 = true;
                digits1 = new StringBuffer();
            }
            if (l2 == '[') {
                fromDigit2 = true;
                digits2 = new StringBuffer();
            }
            // Runs once both sides have left their brackets. For example, "x[2]/y" and "x[3]/y"
            // reach the two ']' together and return 2 - 3 = -1. Bracket contents that are not
            // digits, or that are too large for an int, make Integer.parseInt throw
            // NumberFormatException.
            if (!fromDigit1 && !fromDigit2 && digits1 != null && digits2 != null
                    && digits1.length() > 0 && digits2.length() > 0) {
                int digitVal1 = Integer.parseInt(digits1.toString());
                int digitVal2 = Integer.parseInt(digits2.toString());
                if (digitVal1 != digitVal2) {
                    return (digitVal1 - digitVal2);
                }
            }
        }
        
        // No difference was found within the shorter length, so the shorter string sorts first;
        // "a[2]" vs "a[10]" ends here with 4 - 5 = -1.
        return (len1 - len2);
    }
}
