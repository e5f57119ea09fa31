/*
 * Turns a DPS error reply into a one-word HTTP reason phrase. It reads only the first line of the
 * response body and maps it with the shared Jackson mapper onto the nested POJO. It takes the
 * POJO's error field from that object, or uses the raw line when the line is not matching JSON.
 * The reply's reason phrase is overwritten only when that produces a non-blank result; otherwise
 * the reply is left unchanged.
 */
package com.talnoro.jdbc.gui;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

/**
 * This is a class for processing DPS (dynamic profile service) error responses. We want to provide a useful error message
 * to the user so attempt to parse response body json into an objects, which is specific to DPS error messages,
 * and pull out the error message from there.
 *
 * If we fail to parse the response body, the first line of the body is used as the error instead.
 */
public class DpsResponseProcessor
{
	/**
	 * A single mapper serves every call; it is only used to read values, never reconfigured.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Sets the reason phrase of the reply to the DPS error, with spaces replaced by underscores.
	 * Format will be like:
	 *    No_version_format_of_given_date_format_found_for:_20181070
	 */
	public static void setHttpResonsePhraseFromJsonReply(CloseableHttpResponse reply)
			throws IOException
	{

		// Only the first line of the body is examined, so a multi-line JSON body fails to parse
		// and falls back to that raw first line. Closing the reader also closes the entity content
		// stream it wraps.
		BufferedReader reader = new BufferedReader(new InputStreamReader(reply.getEntity().getContent()));
		String inputLine;
		try{
			inputLine = reader.readLine();
		}
		finally{
			reader.close();
		}

		String newReason = null;

		// readLine returns null for an empty body, so an empty or blank body leaves the reason
		// phrase untouched.
		if(!StringUtils.isBlankOrNull(inputLine)){
			String error;
			try{
				// With Jackson's default settings, a JSON key that has no matching property throws
				// a JsonMappingException subtype, so such bodies also fall back to the raw line.
				DTSPProfileServiceResponse serviceResponse = mapper.readValue(inputLine.toString(), DTSPProfileServiceResponse.class);
				error = serviceResponse.getError();
			}
			catch(JsonParseException | JsonMappingException ex){
				//the body is not DPS json, so use it as it is
				error = inputLine;
			}

			// Valid JSON with a missing or blank error field leaves newReason null, so the
			// existing phrase is kept.
			if(!StringUtils.isBlankOrNull(error)){
				//replace the spaces with underscores so this appears as a single "word"
				newReason = error.replace(' ', '_');
			}
		}

		//a "remove() failed" error means the profile was not found, so display a sensible message instead
		if(newReason != null && newReason.contains("remove()_failed")){
			newReason = "Profile_Not_Found";
		}

		// Guards against replacing a meaningful phrase with nothing.
		if(!StringUtils.isBlankOrNull(newReason)){
			reply.setReasonPhrase(newReason);
		}
	}

	/**
	 * POJO for pulling out the error
	 */
	private static class DTSPProfileServiceResponse
	{
		/**
		 * Fields mirror the JSON keys so that mapping succeeds; only error is ever read.
		 */
		private String apiversion;
		private String datasetname;
		private String dlaydbg;
		private String error;
		private String profile;

		public String getApiversion() {
			return apiversion;
		}
		public void setApiversion(String apiversion) {
			this.apiversion = apiversion;
		}
		public String getDatasetname() {
			return datasetname;
		}
		public void setDatasetname(String datasetname) {
			this.datasetname = datasetname;
		}
		public String getDlaydbg() {
			return dlaydbg;
		}
		public void setDlaydbg(String dlaydbg) {
			this.dlaydbg = dlaydbg;
		}
		public String getError() {
			return error;
		}
		public void setError(String error) {
			this.error = error;
		}
		public String getProfile() {
			return profile;
		}
		void setProfile(String profile) {
			this.profile = profile;
		}
	}
}
