package com.fennofen.autodial.web;

/**
 * Changing one of these strings loses what installed devices already stored under the old key.
 * PREF_CALL_RECORS holds the text "true" or "false", not a boolean.
 */
public class Config {

	// keys of the default shared preferences
	public static final String PREF_CLIENT_CODE = "client_code";
	public static final String URL_PREF = "main_url";
	public static final String URLAUDIO_PREF = "audio_url";
	public static final String PREF_CALL_RECORS = "call_record";
	public static final String PREF_TELLYCALLER_ID = "tellycaller_id";
	public static final String PREF_TELLYCALLER_NAME = "tellycaller_name";
	public static final String PREF_KEY = "key";
	public static final String PREF_CALL_PACKET = "call_packet";
	public static final String PREF_FID_PACKET = "fid_packet";
	public static final String PREF_LAST_MOBILE = "last_mobile";
	public static final String PREF_RECORD_MOB = "record_mobile";
	public static final String PREF_CALL_DATE = "call_date";
	public static final String PREF_OUTGOING = "outgoing";
	public static final String PREF_CALL_DURATION = "call_duration";
	public static final String PREF_FILE_PATH = "file_path";
}
