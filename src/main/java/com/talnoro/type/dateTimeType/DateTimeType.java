package com.talnoro.type.dateTimeType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;
import com.talnoro.utils.FlexibleDateFormatter;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.datetime.Duration;

import java.util.Calendar;
import java.util.Date;

/**
 * Type id 11; increments accept plain seconds or an ISO 8601 duration.
 */
public class DateTimeType extends DefaultType{
	private static final Type S_instance = new DateTimeType();

	protected DateTimeType(){
		super(11,"Date-Time");
	}

	protected DateTimeType(int type, String name){
		super(type,name);
	}

	public static Type getInstance(){
		return S_instance;
	}

    protected TypeInfo createTypeInfoInstance() {
        return new DateTimeTypeInfo();
    }

	public boolean isActionSupportted(String actionName){
		if(super.isActionSupportted(actionName)){
			if(	actionName.equals("Schema") ||
						actionName.equals("XPath") ||
						actionName.equals("Length")
			){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

    public String toString(Object object){
        try{
            if(object != null){
                // Non Date values fall back to the base formatting.
                return FlexibleDateFormatter.formatDateTime((Date)object);
            }
        }catch(ClassCastException cce){
        }

        return super.toString(object);
    }

    /**
     * Checks if the incrementValue paramter is in the format ISO<br>
     * standard durtion format. Usinng one of the following<br>
     * PnYnMnDTnHnMnS<br>
     * PnW<br>
     * <br>
     * <br>
     *
     * <p>or a floating point value for seconds
     */
    public boolean isValidIncrementValue(Object incrementValue){
    	boolean successfulParse = false;
		if(!successfulParse){
			try{
				// A plain number such as "1.5" means seconds and is tried first.
				Float.parseFloat(incrementValue.toString());
				//this will only succeed if we are using a plain number of seconds.
				successfulParse = true;
			}catch (NumberFormatException nfe){}
		}
		if(!successfulParse){
			// Only reached if the value is not numeric.
			ISO8601DurationParser parser = new ISO8601DurationParser();
			successfulParse = parser.validateISOFormattedString(incrementValue.toString());
		}
		return successfulParse;
    }

    /**
     * This method will ONLY set the correct value if <code>isValidIncrementValue(incrementValue)</code>
     * would return true.
     *
     */
    public Object incrementValue(Object value, Object incrementValue, boolean positive) throws Exception{


    	int modifier = 1;
    	if(!positive){
    		modifier = -1;
    	}

    	FlexibleDateFormatter formatter = new FlexibleDateFormatter();
    	// The current value is parsed back from its string form before adjusting.
    	GHDate startDate = formatter.parseDateTimeString((value).toString());

    	try{
    		//if this parse succeeds then we are dealing with the decimal notation for seconds
    		double floatValue = Double.parseDouble(incrementValue.toString());
    		// Seconds become milliseconds, e.g. 1.5 becomes 1500; fractions below a millisecond
    		// are dropped.
    		long longValue = (long) (floatValue * 1000);
    		startDate.setTime(startDate.getTime() + modifier * longValue);
    	}catch (NumberFormatException nfe){
    		// Non-numeric increments are read as durations; an invalid one throws ParseException.
    		ISO8601DurationParser parser = new ISO8601DurationParser();
    		Duration duration = parser.getDuration(incrementValue.toString());

    		Calendar cal = Calendar.getInstance();
    		cal.setTime(startDate);

    		// Fields are added smallest first, seconds through years, each negated for a
    		// decrement.
    		cal.add(Calendar.SECOND, modifier * duration.getSecond());
    		cal.add(Calendar.MINUTE, modifier * duration.getMinute());
    		cal.add(Calendar.HOUR, modifier * duration.getHour());

    		cal.add(Calendar.DAY_OF_YEAR, modifier * duration.getDay());
    		cal.add(Calendar.WEEK_OF_YEAR, modifier * duration.getWeek());
    		cal.add(Calendar.MONTH, modifier * duration.getMonth());

    		cal.add(Calendar.YEAR, modifier * duration.getYear());

    		startDate.setTime(cal.getTime().getTime());
    	}
    	return startDate;
    }
}
