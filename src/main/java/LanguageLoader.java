/*
 * Picks the UI language and loads its strings from bundled resources. languages.txt lists up to
 * LANG_COUNT entries, each line holding a display name, a comma and a two-letter code. setLanguage
 * parses that list once and chooses currentLang. readLangFile then turns texts.<code>.txt into an
 * array of strings.
 */
import java.io.DataInputStream;
import java.io.InputStream;

final class LanguageLoader {
	static String currentLang = null;
	
	static int LANG_COUNT = 5;
	static String[] availableLangs;
	static String[] langCodes;


	/**
	 * Reads at most 200 bytes of the list in one read, so the whole list must fit in that size.
	 */
	private static void loadAvailableLanguages() {
		InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/languages.txt");
		DataInputStream dis = new DataInputStream(is);
		String langString = null;
		try {
			byte[] bytes = new byte[200];
			dis.read(bytes);
			langString = new String(bytes,"ISO8859_1");
		} catch (Exception e) {
			MenuScreen.debug += "Exception loading langugage: "+e.toString()+"\n";
		}
		availableLangs = new String[LANG_COUNT];
		langCodes = new String[LANG_COUNT];
		for (int i=0; i<LANG_COUNT; i++) {
			// Stops at the first remaining line without a comma and lowers LANG_COUNT to the
			// number parsed. Example: "English,en\nDeutsch,de\n" fills two entries and sets
			// LANG_COUNT to 2.
			if (langString.indexOf(',')==-1) {
				LANG_COUNT = i;
				break;
			}
			langCodes[i] = langString.substring(langString.indexOf(',')+1,langString.indexOf(',')+3);
			availableLangs[i] = langString.substring(0,langString.indexOf(','));
			langString = langString.substring(langString.indexOf('\n')+1,langString.length());
		}
	}
	
	static String[] readLangFile() {
		String[] texts = null;
		try {
			byte[] bytes = new byte[2000];
			InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/texts."+currentLang+".txt");
			DataInputStream dis = new DataInputStream(is);
			try {
				dis.read(bytes);
				dis.close();
			} catch (Exception e) {
				MenuScreen.debug += "Exception reading langugage stream: "+e.toString()+"\n";
			}
			String fullString = new String(bytes,"ISO8859_1");
			
			// first line: text count, second line: encoding, then the texts
			int headerEnd = fullString.indexOf('\n', fullString.indexOf('\n')+1);
			int textsLength = Integer.parseInt(fullString.substring(0, fullString.indexOf('\n')).trim());
			texts = new String[textsLength];
			String encoding = fullString.substring(fullString.indexOf('\n')+1, headerEnd).trim();
			if (encoding!="ISO8859_1") fullString = new String(bytes,encoding);
			int s = headerEnd+1;
			int i;
			for (i=0; i<textsLength-1; i++) {
				// Each text runs from one newline to the next; trim drops the leading newline and
				// any carriage return.
				texts[i] = fullString.substring(s,fullString.indexOf("\n", s+1)).trim();
				s = fullString.indexOf("\n", s+1);
			}
			// The last text takes the rest of the buffer; trim also strips the trailing zero chars
			// left in the unfilled 2000-byte array.
			texts[i] = fullString.substring(s).trim();
		} catch (Exception e) {
			MenuScreen.debug += "Exception loading langugage: "+e.toString()+"\n";
			return null;
		}
		return texts;
	}
	
	/**
	 * Choice order is the given code, then the x-default-locale application property, then the
	 * first two letters of the device locale, then the first listed language; each candidate must
	 * appear in langCodes.
	 */
	static void setLanguage(String langCode) {
		if (availableLangs==null) {
			loadAvailableLanguages();
		}
		if (langCode!=null) {
			for (int i=0; i<LANG_COUNT; i++) {
				if (langCode.equals(langCodes[i])) {
					currentLang = langCode;					
					return;
				}
			}
		}

		// try the x-default-locale property
		String x_default_locale = GameMidlet.instance.getAppProperty("x-default-locale");
		if (x_default_locale!=null) {
			for (int i=0; i<LANG_COUNT; i++) {
				if (x_default_locale.equals(langCodes[i])) {
					currentLang = x_default_locale;					
					return;
				}
			}
		}

		// Fallback: check mobile phone locale
		String microedition_locale = System.getProperty("microedition.locale");
		if (microedition_locale!=null) {
			// Locales such as "en-US" reduce to their language part "en".
			String locale = microedition_locale.substring(0,2);
			for (int i=0; i<LANG_COUNT; i++) {
				if (locale.equals(langCodes[i])) {
					currentLang = locale;
					return;
				}
			}
		}

		currentLang = langCodes[0];
	}
}
