package com.talnoro.type.dateTimeType;

import com.talnoro.stringparser.StringParser;
import com.talnoro.utils.datetime.Duration;

import java.text.ParseException;

/**
 * Converts between Duration objects and ISO 8601 style duration strings.
 */
public class ISO8601DurationParser {

	/** This class offers a common ISO8601 formatted
	 *  duration string.
	 *
	 *  <p>The string will be in the ISO8601 duration format
	 *  as follows:
	 *
	 *  <p>-P[1[Y]][2[M]][3]W<br>
	 *  <br>or 1Y2M3DT10H30M5.6S
	 */

	public String getFormattedDuration(Duration duration){
		// Every field is written, even zeros, e.g. "P0Y0M1W0DT0H0M5.000S".
		StringBuffer buff = new StringBuffer();
		if(!duration.isPositive()){
			buff.append("-");
		}
		buff.append("P");
		buff.append((duration.getYear() + "Y"));
		buff.append((duration.getMonth() + "M"));
		buff.append((duration.getWeek() + "W"));
		buff.append((duration.getDay() + "D"));
		buff.append("T");
		buff.append((duration.getHour() + "H"));
		buff.append((duration.getMinute() + "M"));
		buff.append(duration.getSecond());
		buff.append(".");
		String milliSec = String.valueOf(duration.getMilliSec());
		while(milliSec.length() < 3){
			milliSec = "0" + milliSec;
		}
		buff.append((milliSec + "S"));

		return buff.toString();
	}


	/**
	 * This method will parse the ISO8601 formatted string in to a duration object.
	 * @param isoFormattedString the standard ISO duration format as follows
	 * P[1Y][2M][3D]T10H30M5S
	 * <br><br>
	 * The order is date[Years, Months and Days] followed by time[Hours, Minutes and Seconds]
	 * where a 'T' may delimit, e.g.<br>
	 * P1Y5DT12S not P1YT12S5D
	 * <br><br>
	 * A week(s) representation is not mixed with the above; when a 'W' is present only the weeks are read.
	 * @return a Duration object that was generated from the isoFormattedString.
	 *
	 * @throws ParseException where the string is not valid.
	 */
	public Duration getDuration(String isoFormattedString) throws ParseException{
		// Null or empty input is rejected before anything else is checked.
		if(isoFormattedString == null || isoFormattedString.length() == 0){
			throw new ParseException("The ISO8601 duration format cannot be formed from a null value.", -1);
		}

		Duration duration = new Duration();

		// A leading "-" sign is not accepted here, although getFormattedDuration can emit one.
		if(!isoFormattedString.startsWith("P")){
			throw new ParseException("The ISO8601 duration format must begin with the 'P' character", -1);
		}
		//we have at least one character of non-P data in here
		if(isoFormattedString.length() == 1){
			throw new ParseException("The ISO8601 duration format must have more information than the 'P' character.", -1);
		}

		// When a W is present only weeks are read; any other fields are ignored.
		int weekMarker = isoFormattedString.indexOf('W');
		if(weekMarker != -1){
			try{
				StringParser sup = new StringParser(isoFormattedString, "Regular Expression");
	    		int week = Integer.parseInt(sup.parseString("([0-9]*)W", 1, 1));
	    		duration.setWeek(week);
			}catch(Exception e){
	    		throw new ParseException("The ISO8601 duration format must have a valid numeric value precede the 'W' character.", weekMarker);
			}
		}else{
			//we now get the Date/Time information if any
			String[] strings = isoFormattedString.split("T");
			if(strings.length == 2){
				X_getDate(strings[0], duration);
				X_getTime(strings[1], duration);
			}else{
				//just one of the strings i.e. either Date or Time
				if(isoFormattedString.matches("T")){
					X_getTime(strings[0], duration);
				}else{
					X_getDate(strings[0], duration);
				}
			}
		}
		return duration;
	}

	/**
	 * Each present designator must be preceded by digits, otherwise ParseException names that
	 * designator.
	 */
	private void X_getDate(String dateString, Duration duration) throws ParseException{
		char c = ' ';
		try{
			StringParser sup = new StringParser(dateString, "Regular Expression");
			c = 'Y';
			if(dateString.indexOf(c) != -1){
				int year = Integer.parseInt(sup.parseString("([0-9]*)" + c, 1, 1));
				duration.setYear(year);
			}

			c = 'M';
			if(dateString.indexOf(c) != -1){
	    		int month = Integer.parseInt(sup.parseString("([0-9]*)" + c, 1, 1));
	    		duration.setMonth(month);
			}

			c = 'D';
			if(dateString.indexOf('D') != -1){
	    		int day = Integer.parseInt(sup.parseString("([0-9]*)" + c, 1, 1));
	    		duration.setDay(day);
			}

		}catch(Exception e){
    		throw new ParseException("The ISO8601 duration format must have a valid numeric value precede the '" + c + "' character.", 1);
		}
	}

	/**
	 * Seconds are parsed as whole integers, so "5.6S" fails validation.
	 */
	private void X_getTime(String timeString, Duration duration) throws ParseException{
		char c = ' ';
		try{
			StringParser sup = new StringParser(timeString, "Regular Expression");
			c = 'H';
			if(timeString.indexOf(c) != -1){
	    		int hour = Integer.parseInt(sup.parseString("([0-9]*)" + c, 1, 1));
	    		duration.setHour(hour);
			}

			c = 'M';
			if(timeString.indexOf(c) != -1){
	    		int minute = Integer.parseInt(sup.parseString("([0-9]*)" + c, 1, 1));
	    		duration.setMinute(minute);
			}

			c = 'S';
			if(timeString.indexOf(c) != -1){
	    		int second = Integer.parseInt(sup.parseString("([0-9.]*)" + c, 1, 1));
	    		duration.setSecond(second);
			}

		}catch(Exception e){
    		throw new ParseException("The ISO8601 duration format must have a valid numeric value precede the '" + c + "' character.", 1);
		}
	}

	/**
	 * True only if getDuration completes without a ParseException.
	 */
	public boolean validateISOFormattedString(String isoFormattedString){
		try{
			getDuration(isoFormattedString);
			return true;
		}catch(ParseException pe){
			return false;
		}
	}
}
