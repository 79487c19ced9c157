/*
 * Walks Jettison JSON trees recursively to read, compare and overwrite values in test data. Each
 * walk branches on the runtime class of a value: it descends into arrays element by element,
 * descends into objects, and treats anything else as a leaf. Reading by dotted path collects into
 * the keyValues list, and leaf comparison folds its results into the validate flag, so both keep
 * state in the instance between a public call and its helpers. Array elements are read with
 * getJSONObject, so an array of plain values makes these walks throw JSONException.
 */
package test.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JSONValidator {
	/**
	 * Running result of recordsCompare, which resets it to true; each compared leaf can only clear
	 * it.
	 */
	boolean validate=false;
	/**
	 * Filled by getValues; FetchMultipleValues returns this same list and clears it on the next
	 * call, so a kept result is emptied by a later call.
	 */
	private ArrayList<String> keyValues= new ArrayList<String>();
	
	/**
	 * This is the method to fetch the values of repeated keys throughout the JSON object.
	 * Nested keys are separated by dots.
	 * @throws JSONException
	 */
	public ArrayList<String> FetchMultipleValues(JSONObject srcJSON,String Key) throws JSONException{
		this.keyValues.clear();
	    this.getValues(srcJSON,Key);
		return this.keyValues;
	}
	
	/**
	 * Matches the first path segment at this level, then recurses with the rest into the matching
	 * object or into each array element; for {"a":[{"b":1},{"b":2}]} and "a.b" it adds "1" and
	 * "2".
	 */
	private void getValues(JSONObject srcJSON,String Key) throws JSONException{
		String newKey="";
		String searchKey;
		String[] keyobjects=null;
		if(Key.contains(".")){
			keyobjects= Key.split("\\.");
			searchKey=keyobjects[0];
		}else{
			searchKey=Key;
		}
		// Rejoins the segments after the first, so "a.b.c" leaves searchKey "a" and newKey "b.c";
		// a key without dots leaves newKey empty.
		if(keyobjects!=null && keyobjects.length>1){
			for(int i=1;i<keyobjects.length;i++){
				if(i==keyobjects.length-1){
					newKey=newKey+keyobjects[i];
				}else{
					newKey=newKey+keyobjects[i]+".";
				}
			}
		}
		Iterator keysObject=srcJSON.keys();
		while(keysObject.hasNext()){
			String currKey=(String) keysObject.next();
			if(currKey.equals(searchKey)){
				String datatype=srcJSON.get(currKey).getClass().getName();
				if(datatype.equals("org.codehaus.jettison.json.JSONArray")){
					for(int i=0;i<srcJSON.getJSONArray(currKey).length();i++){
						getValues(srcJSON.getJSONArray(currKey).getJSONObject(i),newKey);
					}
				}else if(datatype.equals("org.codehaus.jettison.json.JSONObject")){
					getValues(srcJSON.getJSONObject(currKey),newKey);
				}else if(currKey.equals(searchKey)){
					this.keyValues.add(srcJSON.getString(currKey));
				}
			}
			
		}
	}
	
	
	/**
	 * Compares only the lengths of the top-level "records" arrays; getJSONArray throws
	 * JSONException when either object lacks that array.
	 */
	public boolean recordCountCheck(JSONObject sourceJSON,JSONObject TargetJSON) throws Exception {
		boolean countMatch=false;
		int srcItems= sourceJSON.getJSONArray("records").length();
		int targetItems= TargetJSON.getJSONArray("records").length();
		if(srcItems==targetItems){
			countMatch=true;
		}
		return countMatch;
	}
	
	/**
	 * True when every leaf of the source is found in the target.
	 */
	public boolean recordsCompare(JSONObject sourceJSON,JSONObject TargetJSON) throws Exception {
			validate=true;
			compareLeaves(sourceJSON,TargetJSON);
			
		return validate;
	}
	
	
	/**
	 * The target is passed unchanged at every level, so each source leaf is searched for anywhere
	 * in the whole target, not at the same path.
	 */
	private void compareLeaves(JSONObject sourceJSON,JSONObject targetJSON) throws JSONException	{
		Iterator keysObject=sourceJSON.keys();
		while(keysObject.hasNext()){
			String keyObject=(String) keysObject.next();
			String datatype=sourceJSON.get(keyObject).getClass().getName();
			if(datatype.equals("org.codehaus.jettison.json.JSONArray")){
				for(int i=0;i<sourceJSON.getJSONArray(keyObject).length();i++){
					compareLeaves(sourceJSON.getJSONArray(keyObject).getJSONObject(i),targetJSON);
				}
			}else if(datatype.equals("org.codehaus.jettison.json.JSONObject")){
				compareLeaves(sourceJSON.getJSONObject(keyObject),targetJSON);
			}else{
				validate&=validateJSON(keyObject,sourceJSON.get(keyObject).toString(),targetJSON);
			}
		}
		
}
	
	/**
	 * Depth-first search returning true at the first target leaf whose key equals the given key
	 * ignoring case and whose value matches; a key with a differing value is logged and the search
	 * goes on.
	 */
	private  boolean validateJSON(String key,String value,JSONObject targetJSON) throws JSONException{
		boolean local=false;
		Iterator keysObject=targetJSON.keys();
		while(keysObject.hasNext()){
			String keyObject=(String) keysObject.next();
			String datatype=targetJSON.get(keyObject).getClass().getName();
			if(datatype.equals("org.codehaus.jettison.json.JSONArray")){
				for(int i=0;i<targetJSON.getJSONArray(keyObject).length();i++){
					local= validateJSON(key,value,targetJSON.getJSONArray(keyObject).getJSONObject(i));
					if(local){
						return true;
					}
				}
			}else if(datatype.equals("org.codehaus.jettison.json.JSONObject")){
				local= validateJSON(key,value,targetJSON.getJSONObject(keyObject));
				if(local){
					break;
				}
			}else{
				if(keyObject.equalsIgnoreCase(key)){
					if(targetJSON.get(keyObject).toString().equalsIgnoreCase(value)){
						local=true;
					}else if(targetJSON.get(keyObject).toString().contains(value) && targetJSON.get(keyObject).toString()!=""){
						local=true;
						System.out.println("##########################################");
						System.out.println("This key is not exact but contains the value and hence validated as matching....."+keyObject+":"+targetJSON.get(keyObject).toString()+" and  "+key+":"+value);
						System.out.println("##########################################");
					}else{
						System.out.println("##########################################");
						System.out.println("This key's values are not matching at all..."+keyObject+":"+targetJSON.get(keyObject).toString()+" and  "+key+":"+value);
						System.out.println("##########################################");
					}
					if(local){
						break;
					}
				}
			}
		}
		return local;
}
	
	/**
	 * This method will do the static inject of the values in your JSON object.
	 * Every occurrence of the key is overwritten with the value.
	 * @throws JSONException
	 */
	public JSONObject updateJSON(String key,String value,JSONObject getJson) throws JSONException{
		// Changes getJson in place and returns the same object; an object or array value is
		// descended, not replaced, and only leaves whose key is exactly equal are overwritten,
		// always with a string.
		Iterator keysObject=getJson.keys();
		while(keysObject.hasNext()){
			String keyObject=(String) keysObject.next();
			String datatype=getJson.get(keyObject).getClass().getName();
			if(datatype.equals("org.codehaus.jettison.json.JSONArray")){
				for(int i=0;i<getJson.getJSONArray(keyObject).length();i++){
					getJson.getJSONArray(keyObject).put(i, updateJSON(key,value,getJson.getJSONArray(keyObject).getJSONObject(i)));
				}
			}else if(datatype.equals("org.codehaus.jettison.json.JSONObject")){
				getJson.put(keyObject, updateJSON(key,value,getJson.getJSONObject(keyObject)));
			}else{
				if(keyObject.equals(key)){
					getJson.put(keyObject, value);
				}
			}
		}
		return getJson;
	}
	
	/**
	 * This method is used to fetch the value of a top-level key in the JSON object
	 * @throws JSONException
	 */
	public String FetchSingleValue(JSONObject srcJSON,String Key) throws JSONException{
		// Reads only the top-level key; getString throws JSONException when the key is absent.
		return(srcJSON.getString(Key));
	}
	
	
	
	/**
	 * This is a dynamic fetch method to fetch the object which matches the key and value as parameters
	 * @throws JSONException
	 */
	public JSONObject FetchObjectByValue(JSONArray srcJSON,String Key,String Value) throws JSONException {
		JSONObject resultJSON=null;
		for(int i=0;i<srcJSON.length();i++){
			JSONObject currJSON=srcJSON.getJSONObject(i);
			// Every element is checked and a later match replaces an earlier one, so the last
			// object whose Key equals Value is returned, or null when none does; an element
			// lacking Key makes getString throw.
			if(currJSON.getString(Key).equals(Value)){
				resultJSON=currJSON;
			}
		}
		return resultJSON;
	}
	
	/**
	 * This method is used to convert the json files which were stored in the local drive to JSON objects
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject filetoJSONConvert(String FileName) throws IOException, JSONException{
		FileReader fileReader=new FileReader(FileName);
   	 	 BufferedReader reader=new BufferedReader(fileReader);
   	 	 String currLine,content="";
   	 	 while((currLine=reader.readLine())!=null)
   	 	 {
   	 		 content +=currLine;
   	 	 }  
   	 	 reader.close();
		return new JSONObject(content);
	}
}
