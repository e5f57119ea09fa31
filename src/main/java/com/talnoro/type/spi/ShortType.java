package com.talnoro.type.spi;

/**
 * Converts between short and String objects.
 */

public class ShortType extends IntType
{

    @Override
    public Object incrementValue(Object value, Object incrementValue, boolean positiveIncrement) throws Exception {
        // The increment may be any numeric text, such as "3" or "2.5".
        Double inc= new Double(incrementValue.toString());
        int modifier = 1;
        if (!positiveIncrement) //decrement

        {
            modifier = -1;
        }

        //this is to ensure that the short value is less than 2^16 as the next step does implicit casting
        //which results in the long being too big for the short.
        short mod = Short.parseShort(value.toString());

        // The sum is computed as a long and then narrowed, so results outside the short range
        // wrap. For example, 32767 + 1 becomes -32768. Only the whole part of the increment is
        // used, so 2.9 steps by 2.
        mod = (short)((long)mod + (short)modifier * inc.longValue());
        return new Short(mod);
    }

}
