package test.dataconnector;

import java.io.FileReader;

import org.codehaus.jettison.json.JSONObject;

/**
 *This interface is responsible for generating request Payload.
 */

public interface IJSONPayloadGenerator {
	/**
	 * Generates Input Json Object from the Input payload file
	 * @param file
	 * @return JSON Object
	 * @throws Exception
	 */
	public JSONObject generateInputPayload(FileReader file) throws Exception;
	/**
	 * Generates delete Json Object from the payload file
	 * @param file
	 * @return JSON Object
	 * @throws Exception
	 */
	public JSONObject generateDeletePayload(FileReader file) throws Exception;

	/**
	 * Generates Template Payload from the Template file
	 * @param file - request Template file
	 * @return request Template JSON Object
	 * @throws Exception 
	 */
	public JSONObject generateTemplatePayload(FileReader file) throws Exception;

}
