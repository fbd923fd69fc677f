/*
 * Keeps a local top-ten table of scores, names and per-entry upload flags, sorted highest first.
 * The table is stored as one byte record through SingleItemDB, and entries are exchanged with an
 * HTTP scoreboard on a background thread. loadHighScores unpacks the stored record or falls back
 * to an all-zero table, and setHighScore inserts an entry and saves at once. uploadHighScore and
 * fetchGlobalHiscores set requestType and cancelled before starting a thread whose run method
 * reads them. That thread stores the response in globalPos or globalScores, then calls back into
 * MenuScreen unless cancelUpload was called meanwhile.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HighScores implements Runnable {
	
	static final int NUM_SCORES = 10;
	
	private int[] scores = new int[NUM_SCORES];
	private String[] names = new String[NUM_SCORES];
	/**
	 * Parallel to scores and names; run sets index 0 after a successful upload, and setHighScore
	 * clears the flag of each newly inserted entry.
	 */
	boolean[] uploaded = new boolean[NUM_SCORES];
	
	String globalPos;
	String err = "";
	static MenuScreen menuScreen;

	private boolean cancelled = false;
	private String globalScores;
	private int requestType=0;

	
	/**
	 * Does not stop the connection: run still finishes and stores its result, but skips the screen
	 * callback and then clears the flag again.
	 */
	void cancelUpload() {
		cancelled = true;
	}
	/**
	 * Turns every space into '+', the query-string form of a space, so names and platform
	 * properties can be appended straight to the URL; null is returned unchanged.
	 */
	private String replaceSpaces(String s) {
		if (s == null) return null;
		while (s.indexOf(' ') != -1) {
			s = s.replace(' ', '+');
		}
		return s;
	}
	

	void fetchGlobalHiscores() {
		cancelled = false;
		requestType = 2;
		new Thread(this).start();
		
	}
	
	String getGlobalScores() {
		return globalScores;
	}



	
	String getName(int n) {
		if (n<0 || n>=NUM_SCORES) {
			return "-";
		} else {
			return names[n];
		}
	}

	int getScore(int n) {
		if (n<0 || n>=NUM_SCORES) {
			return -1;
		} else {
			return scores[n];
		}
	}
	
	/**
	 * The table is sorted descending, so beating the last entry is enough; a score equal to the
	 * tenth one does not qualify.
	 */
	boolean isHighScore(int points) {
		return (points>scores[NUM_SCORES-1]);
	}
	
	static HighScores loadHighScores() {
		byte[] b = SingleItemDB.load("HighScores");
		HighScores hs = null;
		if (b!=null) hs = unpack(b);
		// Reached when no record exists or unpack failed, giving ten entries of score 0 and name
		// "-".
		if (hs==null) hs = new HighScores(null, null, null);
		return hs;
	}


	/**
	 * Record layout: ten ints, then each name as two-byte chars closed by ';', then ten booleans;
	 * unpack reads them back in the same order. Returns null if writing fails.
	 */
	private byte[] pack() {
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i=0; i<NUM_SCORES; i++) {
				dos.writeInt(scores[i]);
			}
			for (int i=0; i<NUM_SCORES; i++) {
				dos.writeChars(names[i]+';');
			}
			for (int i=0; i<NUM_SCORES; i++) {
				dos.writeBoolean(uploaded[i]);
			}
			
			dos.close();
			b = bos.toByteArray();
			bos.close();
		} catch (Exception e) {
			MenuScreen.debug += "Exception in pack: "+e.toString()+"\n";
		}
		return b;
	}
	
	static void resetHighScores() {
		SingleItemDB.delete("HighScores");
	}
	
	public void run() {
		HttpConnection hc = null;
		
		try {
			StringBuffer buff = new StringBuffer();
				
			// Type 1 uploads only the top entry, index 0; any other value downloads the global
			// table.
			if (requestType==1) {
				String host = "http://www.scoreboard.example/hiscores/upload.php?";
				String game = "game=ASI2";
				String name = "&name="+replaceSpaces(getName(0));
				String score = "&score="+getScore(0);
				String platform = "&platform="+replaceSpaces(System.getProperty("microedition.platform"));
				String conf = "&conf="+replaceSpaces(System.getProperty("microedition.configuration"));
				String prof = "&prof="+replaceSpaces(System.getProperty("microedition.profiles"));
				
				hc = (HttpConnection) Connector.open(host+game+name+score+platform+conf+prof);
				
				InputStream is = hc.openDataInputStream();
				int x;
				while ((x = is.read())!=-1) {
					buff.append((char)x);
				}
				is.close();
				hc.close();
				
				globalPos = buff.toString();
				uploaded[0] = true;
				
				// The response is kept even when cancelled; only the switch to the result screen
				// is dropped.
				if (cancelled) {
					cancelled = false;
					return;
				}
				
				MenuScreen.instance.showGlobalPos();
			} else {
				hc = (HttpConnection) Connector.open("http://www.scoreboard.example/hiscores/download.php?game=ASI2");
				
				InputStream is = hc.openDataInputStream();
				int x;
				while ((x = is.read())!=-1) {
					buff.append((char)x);
				}
				globalScores = buff.toString();
				is.close();
				hc.close();

				if (cancelled) {
					cancelled = false;
					return;
				}

				MenuScreen.instance.showGlobalHS();
			}
		} catch (Exception e) {
			// Failures after cancelUpload are swallowed; otherwise the message goes to err for
			// MenuScreen.showErr.
			if (cancelled) {
				cancelled = false;
			} else {
				err = e.toString();
				MenuScreen.instance.showErr();
			}
			MenuScreen.debug += "http exception: "+e.toString()+"\n";
		}

	}
	
	static boolean saveHighScores(HighScores hs) {
		byte[] bytes = hs.pack();
		if (bytes==null) {
			return false;
		} else {
			return SingleItemDB.save("HighScores",bytes);
		}
	}

	boolean setHighScore(int points, String name) {
		if (!isHighScore(points)) {
			return false;
		}

		// Walks upward past every entry whose score is not above points, so the new entry lands
		// ahead of equal older scores. Example: scores 50,40,40,30,... with points 40 stop at s=1.
		int s=NUM_SCORES-1;
		while (s>0 && scores[s-1]<=points) {
			s--;
		}

		// Shifts the lower entries down one place, dropping the old tenth entry.
		for (int i=NUM_SCORES-1; i>s; i--) {
			scores[i]=scores[i-1];
			names[i]=names[i-1];
			uploaded[i]=uploaded[i-1];
		}
		scores[s]=points;
		names[s]=name;
		uploaded[s]=false;

		saveHighScores(this);

		return true;
	}

	private HighScores(int[] scores, String[] names, boolean[] uploaded) {
		for (int i=0; i<NUM_SCORES; i++) {
			// Any null or short input array yields the default entry (0, "-", not uploaded) for
			// the missing positions.
			if (scores==null || names==null || 
					i>=scores.length || i>=names.length) {
				this.scores[i] = 0;
				this.names[i] = "-";
				this.uploaded[i] = false;
			} else {
				this.scores[i] = scores[i];
				this.names[i] = names[i];
				this.uploaded[i] = uploaded[i];
			}
		}
	}
	
	private static HighScores unpack(byte[] b) {
		HighScores hs = null;
		if (b==null) return null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bis);
			int[] scores = new int[NUM_SCORES];
			String[] names = new String[NUM_SCORES];
			boolean uploaded[] = new boolean[NUM_SCORES];
			StringBuffer buff = new StringBuffer();
			int i;
			for (i=0; i<NUM_SCORES; i++) {
				scores[i] = dis.readInt();
			}
			for (i=0; i<NUM_SCORES; i++) {
				char c;
				buff.delete(0,buff.length());
				// Reads chars up to the ';' terminator written by pack; names longer than ten
				// chars are then cut to ten.
				while ((c = dis.readChar())!=';') {
					buff.append(c);
				}
				names[i] = buff.toString();
				if (names[i].length()>10) names[i] = names[i].substring(0,10);
			}
			for (i=0; i<NUM_SCORES; i++) {
				uploaded[i] = dis.readBoolean();
			}
			dis.close();
			bis.close();
			hs = new HighScores(scores, names, uploaded);
		} catch (Exception e) {
			MenuScreen.debug += "Exception in unpack: "+e.toString()+"\n";
		}
		
		return hs;		
	}

	void uploadHighScore() {
		cancelled = false;
		requestType = 1;
		new Thread(this).start();
		
	}
}
