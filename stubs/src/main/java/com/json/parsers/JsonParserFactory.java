package com.json.parsers;

/**
 * Stand-in for the parser factory of the vendor's com.json.parsers library (quick-json);
 * makes parsers that hand on to quick-json 1.0.4.
 */
public class JsonParserFactory {

	private static final JsonParserFactory instance = new JsonParserFactory();

	public static JsonParserFactory getInstance() {
		return instance;
	}

	public JSONParser newJsonParser() {
		return new JSONParser();
	}
}
