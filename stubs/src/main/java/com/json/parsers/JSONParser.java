package com.json.parsers;

import com.codesnippets4all.json.config.handlers.XmlConfigHandler;

/**
 * Stand-in for the JSON parser library the vendor packaged as com.json.parsers (quick-json).
 * Hands on to quick-json 1.0.4 (com.codesnippets4all.json.parsers), configured as its factory does.
 */
public class JSONParser extends com.codesnippets4all.json.parsers.JSONParser {

	public JSONParser() {
		setConfigHandler(new XmlConfigHandler());
	}
}
