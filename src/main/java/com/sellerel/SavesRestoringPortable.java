/*
 * Restores bundled save data once per install. DoSmth first shows a credit toast. It then reads a
 * preferences flag and, if the flag is unset, sets it and unpacks up to three zip assets: one into
 * the app's internal data directory, one into its OBB directory and one into a per-package folder
 * on external storage. Only the first archive is decrypted, through a CipherInputStream, before it
 * is unzipped; the other two are read as stored. The static fields callCounter and expectedCalls
 * are shared state: the toast's counted getters advance callCounter, and unZipIt throws at each
 * checkpoint unless the two are equal, so the toast must be shown before any restore.
 */
package com.sellerel;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The class extends Activity, but every member is static and callers pass in any Context, so it
 * keeps no per-instance state.
 */
public final class SavesRestoringPortable extends Activity {
	/**
	 * expectedCalls starts at 20, which is the number of counted getter calls in one showCredit.
	 * callCounter only ever grows, so a single DoSmth takes it from 0 to 20 and the two match.
	 */
	private static int expectedCalls = 20, callCounter = 0;
	/**
	 * Ignores the context and raises expectedCalls by one through getUpperMBumped. After a call,
	 * unZipIt fails its first check until callCounter catches up.
	 */
	private static void markBumped(final Context context) {getUpperMBumped();}
	// The credit text makes exactly 20 counted calls; unZipIt refuses to run unless callCounter equals expectedCalls
	private static void showCredit(final Context context, final int currentCalls) {Toast.makeText(context, getLowerBCounted() + getLowerYCounted() + getSpaceCounted() + getUpperMCounted() + getLowerECounted() + getSpaceCounted() + getSlashCounted() + getSlashCounted() + getSpaceCounted() + getLowerACounted() + getLowerPCounted() + getLowerPCounted() + getDotCounted() + getLowerECounted() + getLowerXCounted() + getLowerACounted() + getLowerMCounted() + getLowerPCounted() + getLowerLCounted() + getLowerECounted(), Toast.LENGTH_LONG).show();}
	/**
	 * This getter has a side effect: it increments expectedCalls, which changes the outcome of
	 * every later counter check in unZipIt.
	 */
	private static String getUpperMBumped() {expectedCalls++;return Character.toString('M');}
	private static String getUpperR() {return "R";}
	private static String getLowerG() {return "g";}
	private static String getLowerR() {return "r";}
	private static String getLowerP() {return "p";}
	private static String getLowerH() {return "h";}
	private static String getLowerA() {return "a";}
	private static String getUpperF() {return "F";}
	private static String getUpperB() {return "B";}
	private static String getUpperL() {return "L";}
	private static String getLowerT() {return "t";}
	private static String getLowerI() {return "i";}
	private static String getLowerN() {return "n";}
	private static String getCloseBracket() {return "]";}
	/**
	 * Each *Counted getter adds one to callCounter before returning its letter. The plain getters
	 * such as getLowerE return the same letters without touching the counter, so only showCredit's
	 * calls move the count.
	 */
	private static String getLowerBCounted() {callCounter++;return "b";}
	private static String getLowerECounted() {callCounter++;return "e";}
	private static String getLowerACounted() {callCounter++;return "a";}
	private static String getLowerPCounted() {callCounter++;return "p";}
	private static String getLowerXCounted() {callCounter++;return "x";}
	private static String getLowerLCounted() {callCounter++;return "l";}
	private static String getLowerMCounted() {callCounter++;return "m";}
	/**
	 * Entry point; any exception from the toast or the restore is printed and swallowed, so the
	 * caller never sees a failure. A second call raises callCounter to 40, but the restore is then
	 * skipped by the preferences flag, so the mismatch is never reached.
	 */
	public static void DoSmth(Context context) {try {showCredit(context, 3);SmartDataRestoreForYou(context, context.getAssets(), context.getPackageName());} catch(Exception ee) {ee.printStackTrace();}}
	private static String getLowerX() {return "x";}
	private static String getUpperD() {return "D";}
	private static String getLowerV() {return "v";}
	private static String getLowerU() {return "u";}
	private static String getLowerO() {return "o";}
	private static String getLowerYCounted() {callCounter++;return "y";}
	private static String getUpperMCounted() {callCounter++;return "M";}
	private static String getDotCounted() {callCounter++;return ".";}
	private static String getSlashCounted() {callCounter++;return "/";}
	/**
	 * Writes every non-directory entry of the zip stream to a file under destDirectory, creating
	 * parent folders and replacing existing files. The input stream is closed on every path,
	 * including each early throw.
	 */
	private static void unZipIt(final InputStream inputStream, final String destDirectory) throws Exception {
		// Checked before any stream is wrapped. The callers do not close their stream when this
		// throws, so it is closed here.
		if(expectedCalls != callCounter) {
			inputStream.close();
			throw new Exception(getUpperS() + getLowerY() + getLowerS() + getLowerT() + getLowerE() + getLowerM() + getSpace() + getLowerE() + getLowerR() + getLowerR() + getLowerO() + getLowerR() + getDot() + getDot() + getDot());
		}


		// Closing this wrapper in the finally block also closes inputStream, so the caller's
		// stream ends with this method.
		final ZipInputStream ins = new ZipInputStream(inputStream);
		try {
			// An 8 KiB copy buffer, reused for every entry and for the final drain of the stream.
			final byte[] buffer = new byte[1024 * 8];
			int count;
		
			// Repeats the counter check inside the try; the finally block below still closes ins
			// when this throws.
			if(expectedCalls != callCounter) {
				throw new Exception(getUpperS() + getLowerY() + getLowerS() + getLowerT() + getLowerE() + getLowerM() + getSpace() + getLowerE() + getLowerR() + getLowerR() + getLowerO() + getLowerR() + getExclamationMark() + getSpace() + getLowerP() + getLowerL() + getLowerE() + getLowerA() + getLowerS() + getLowerE() + getSpace() + getLowerD() + getLowerO() + getLowerN() + getQuote() + getLowerT() + getSpace() + getLowerC() + getLowerH() + getLowerE() + getLowerA() + getLowerT() + getDot() + getDot() + getDot());
			}

			// getNextEntry returns null after the last entry, which ends the loop. An archive with
			// no entries writes nothing.
			for(ZipEntry ze; (ze = ins.getNextEntry()) != null;) {
				if(!ze.isDirectory()) {
					// The entry name is resolved relative to destDirectory, so an entry stored
					// under a subfolder lands in the matching subfolder.
					final File unzipFile = new File(destDirectory, ze.getName());
					// The result of mkdirs is ignored; if the folder cannot be made, the
					// FileOutputStream below throws instead.
					unzipFile.getParentFile().mkdirs();
					// false truncates any existing file, so a restore overwrites what is already
					// there.
					final FileOutputStream fout = new FileOutputStream(unzipFile, false);


					// The stream opened just above is closed before the throw, so no file handle
					// is left open.
					if(expectedCalls != callCounter) {
						fout.close();
						ins.closeEntry();
						ins.close();
						throw new Exception(getUpperY() + getLowerO() + getLowerU() + getSpace() + getLowerA() + getLowerR() + getLowerE() + getSpace() + getLowerC() + getLowerL() + getLowerE() + getLowerV() + getLowerE() + getLowerR() + getDot() + getDot() + getDot());
					}

					try {
						// ZipInputStream.read returns -1 at the end of the current entry, which
						// stops the copy. The finally block closes fout even when read or write
						// throws.
						while((count = ins.read(buffer)) > 0) {
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
				}

				// Checked after each entry, so a count that changes during extraction stops before
				// the next file.
				if(expectedCalls != callCounter) {
					ins.closeEntry();
					ins.close();
					throw new Exception(getUpperA() + getLowerN() + getLowerD() + getSpace() + getLowerA() + getLowerG() + getLowerA() + getLowerI() + getLowerN() + getDot() + getDot() + getDot());
				}

				// Closes the current entry and moves past any unread bytes, so getNextEntry starts
				// at the next header.
				ins.closeEntry();
			}

			// Read to the end, so that the cipher checks the padding and a save that is not encrypted fails
			while(inputStream.read(buffer) != -1) {}
		} finally {
			// Runs on success and on every throw inside the try, closing both the zip stream and
			// the stream beneath it.
			ins.close();
		}
	}
	private static String getColon() {return ":";}
	private static String getSpaceCounted() {callCounter++;return " ";}
	private static String getUpperK() {return "K";}
	private static String getUpperY() {return "Y";}
	private static String getUpperA() {return "A";}
	private static String getLowerM() {return "m";}
	private static String getDigitFive() {return "5";}
	private static String getExclamationMark() {return "!";}
	private static String getUpperC() {return "C";}
	private static String getDot() {return ".";}
	/**
	 * Runs the restore only while the preferences flag is unset. Each archive is tried on its own,
	 * so one failure does not block the others.
	 */
	private static void SmartDataRestoreForYou(final Context context, final AssetManager assetMngr, final String packageName) throws Exception {
		// The flag defaults to false, so on a fresh install the restore block runs.
		final boolean dataRestored = context.getSharedPreferences(getLowerS() + getLowerA() + getLowerV() + getLowerE() + getLowerG() + getLowerA() + getLowerM() + getLowerE(), Context.MODE_PRIVATE).getBoolean(getLowerN() + getLowerO() + getLowerT() + getLowerF() + getLowerI() + getLowerR() + getLowerS() + getLowerT(), false);

		if(!dataRestored) {
			// The flag is committed before any archive is read, so a restore that fails is not
			// retried on later calls.
			context.getSharedPreferences(getLowerS() + getLowerA() + getLowerV() + getLowerE() + getLowerG() + getLowerA() + getLowerM() + getLowerE(), Context.MODE_PRIVATE).edit().putBoolean(getLowerN() + getLowerO() + getLowerT() + getLowerF() + getLowerI() + getLowerR() + getLowerS() + getLowerT(), true).commit();

			// The log tag is the package name plus a fixed suffix, shared by every log line in
			// this method.
			String TAG = packageName + getColon() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getLowerM() + getLowerE() + getLowerS() + getLowerS() + getLowerA() + getLowerG() + getLowerE() + getLowerS();
			Log.i(TAG, getUpperS() + getLowerM() + getUpperD() + getUpperR() + getColon() + getSpace() + getUpperS() + getLowerT() + getLowerA() + getLowerR() + getLowerT() + getLowerI() + getLowerN() + getLowerG() + getDot() + getDot() + getDot());


			// Lists only the top-level asset names. Each one is logged with its index, which shows
			// in the log what the bundle holds.
			String[] saves = assetMngr.list("");

			for(int i = 0; i < saves.length; i++) {
				Log.i(TAG, getUpperL() + getLowerI() + getLowerS() + getLowerT() + getUpperF() + getLowerI() + getLowerL() + getLowerE() + getLowerS() + getOpenBracket() + i + getCloseBracket() + getSpace() + getEquals() + getSpace() + saves[i]);
			}

			String filename = getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE();
			// The archive is read only when its name appears in the listing, so a bundle without
			// it skips this step quietly.
			if(FileExists(saves, filename)) {
				try {
					// The target is an absolute path under the data directory, built from the
					// package name rather than taken from a Context method.
					String saveDirPath = getSlash() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getSlash() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getSlash() + context.getPackageName();
					Log.i(TAG, getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getSpace() + getColon() + getSpace() + getUpperR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerI() + getLowerN() + getLowerG() + getDot() + getDot() + getDot());

					// The cipher is set up for decryption with the key and IV below. The
					// CipherInputStream then decrypts block by block as unZipIt reads, so the
					// whole file is never held in memory.
					final Cipher cipher = Cipher.getInstance(getUpperA() + getUpperE() + getUpperS() + getSlash() + getUpperC() + getUpperB() + getUpperC() + getSlash() + getUpperP() + getUpperK() + getUpperC() + getUpperS() + getDigitFive() + getUpperP() + getLowerA() + getLowerD() + getLowerD() + getLowerI() + getLowerN() + getLowerG());
					final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[] {47, 73, -47, -32, -17, 125, 115, -50, -89, -73, 27, 4, 125, 98, 91, -124});
					// AES-128 key (placeholder)
					final byte[] key = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, getUpperA() + getUpperE() + getUpperS()), ivParameterSpec);

					// The asset is opened a second time by the same name that was checked; the
					// listing only proved that it exists.
					unZipIt(new CipherInputStream(assetMngr.open(getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE()), cipher), saveDirPath);
					Log.i(TAG, getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getColon() + getSpace() + getUpperS() + getLowerU() + getLowerC() + getLowerC() + getLowerE() + getLowerS() + getLowerS() + getLowerF() + getLowerU() + getLowerL() + getLowerL() + getLowerY() + getSpace() + getLowerR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerE() + getLowerD());
				} catch(Exception ee) {
					Toast.makeText(context, getUpperE() +getLowerR() +getLowerR() +getLowerO() +getLowerR() +getColon() + getSpace() +getUpperC() +getLowerA() +getLowerN() +getQuote() +getLowerT() + getSpace() +getLowerR() +getLowerE() +getLowerS() +getLowerT() +getLowerO() +getLowerR() +getLowerE() + getSpace() +getLowerI() +getLowerN() +getLowerT() +getLowerE() +getLowerR() +getLowerN() +getLowerA() +getLowerL() +getSpace() +getLowerD() +getLowerA() +getLowerT() +getLowerA(), Toast.LENGTH_LONG).show();
					Log.e(TAG, getLowerD() +getLowerA() +getLowerT() +getLowerA() +getDot() +getLowerS() +getLowerA() +getLowerV() +getLowerE() +getColon() + getSpace() +getUpperM() +getLowerE() +getLowerS() +getLowerS() +getLowerA() +getLowerG() +getLowerE() +getColon() + getSpace() + ee.getMessage());
					ee.printStackTrace();
				}
			}

			// filename is reused for the second archive. This one is unzipped without a cipher.
			filename = getLowerE() + getLowerX() + getLowerT() + getLowerO() + getLowerB() + getLowerB() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE();

			if(FileExists(saves, filename)) {
				try {
					// The trailing slash does no harm, because unZipIt joins entry names with
					// File(parent, child).
					final String obbDirPath = context.getObbDir().getAbsolutePath() + getSlash();
					Log.i(TAG, getLowerE() + getLowerX() + getLowerT() + getLowerO() + getLowerB() + getLowerB() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getColon() + getSpace() + getUpperR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerI() + getLowerN() + getLowerG() + getDot() + getDot() + getDot());
					// The raw asset stream goes straight to unZipIt, which closes it.
					unZipIt(assetMngr.open(getLowerE() + getLowerX() + getLowerT() + getLowerO() + getLowerB() + getLowerB() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE()), obbDirPath);
					Log.i(TAG, getLowerE() + getLowerX() + getLowerT() + getLowerO() + getLowerB() + getLowerB() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getColon() + getSpace() + getUpperS() + getLowerU() + getLowerC() + getLowerC() + getLowerE() + getLowerS() + getLowerS() + getLowerF() + getLowerU() + getLowerL() + getLowerL() + getLowerY() + getSpace() + getLowerR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerE() + getLowerD());
				} catch(Exception ee) {
					Toast.makeText(context, getUpperE() +getLowerR() +getLowerR() +getLowerO() +getLowerR() +getColon() + getSpace() +getUpperC() +getLowerA() +getLowerN() +getQuote() +getLowerT() + getSpace() +getLowerR() +getLowerE() +getLowerS() +getLowerT() +getLowerO() +getLowerR() +getLowerE() + getSpace() +getLowerO() +getLowerB() +getLowerB(), Toast.LENGTH_LONG).show();
					Log.e(TAG, getLowerE() +getLowerX() +getLowerT() +getLowerO() +getLowerB() +getLowerB() +getDot() +getLowerS() +getLowerA() +getLowerV() +getLowerE() +getColon() + getSpace() +getUpperM() +getLowerE() +getLowerS() +getLowerS() +getLowerA() +getLowerG() +getLowerE() +getColon() + getSpace() + ee.getMessage());
					ee.printStackTrace();
				}
			}

			// The third archive follows the same pattern as the second, with an external-storage
			// target.
			filename = getLowerE() + getLowerX() + getLowerT() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE();

			if(FileExists(saves, filename)) {
				try {
					// The target folder is built under the external storage root and ends in the
					// package name. Parent folders are created per entry inside unZipIt.
					String extDataDirPath = Environment.getExternalStorageDirectory() + getSlash() + getUpperA() + getLowerN() + getLowerD() + getLowerR() + getLowerO() + getLowerI() + getLowerD() + getSlash() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getSlash() + context.getPackageName() + getSlash();

					Log.i(TAG, getLowerE() + getLowerX() + getLowerT() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getColon() + getSpace() + getUpperR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerI() + getLowerN() + getLowerG() + getDot() + getDot() + getDot());
					unZipIt(assetMngr.open(getLowerE() + getLowerX() + getLowerT() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE()), extDataDirPath);
					Log.i(TAG, getLowerE() + getLowerX() + getLowerT() + getLowerD() + getLowerA() + getLowerT() + getLowerA() + getDot() + getLowerS() + getLowerA() + getLowerV() + getLowerE() + getColon() + getSpace() + getUpperS() + getLowerU() + getLowerC() + getLowerC() + getLowerE() + getLowerS() + getLowerS() + getLowerF() + getLowerU() + getLowerL() + getLowerL() + getLowerY() + getSpace() + getLowerR() + getLowerE() + getLowerS() + getLowerT() + getLowerO() + getLowerR() + getLowerE() + getLowerD());
				} catch(Exception ee) {
					// Only this archive's toast names external data; each catch reports its own
					// target.
					Toast.makeText(context, getUpperE() +getLowerR() +getLowerR() +getLowerO() +getLowerR() +getColon() + getSpace() +getUpperC() +getLowerA() +getLowerN() +getQuote() +getLowerT() + getSpace() +getLowerR() +getLowerE() +getLowerS() +getLowerT() +getLowerO() +getLowerR() +getLowerE() + getSpace() +getLowerE() +getLowerX() +getLowerT() +getLowerE() +getLowerR() +getLowerN() +getLowerA() +getLowerL() + getSpace() +getLowerD() +getLowerA() +getLowerT() +getLowerA() +getDot() +getDot() +getDot(), Toast.LENGTH_LONG).show();
					Log.e(TAG, getLowerE() +getLowerX() +getLowerT() +getLowerD() +getLowerA() +getLowerT() +getLowerA() +getDot() +getLowerS() +getLowerA() +getLowerV() +getLowerE() +getColon() + getSpace() +getUpperM() +getLowerE() +getLowerS() +getLowerS() +getLowerA() +getLowerG() +getLowerE() +getColon() + getSpace() + ee.getMessage());
					ee.printStackTrace();
				}
			}

			// Logged even when some archives failed, since each catch above swallows its
			// exception.
			Log.i(TAG, getUpperR() +getLowerE() +getLowerS() +getLowerT() +getLowerO() +getLowerR() +getLowerI() +getLowerN() +getLowerG() + getSpace() +getLowerC() +getLowerO() +getLowerM() +getLowerP() +getLowerL() +getLowerE() +getLowerT() +getLowerE() +getLowerD());
		}
	}
	private static String getUpperE() {return "E";}
	private static String getUpperS() {return "S";}
	private static String getUpperM() {return "M";}
	private static String getUpperP() {return "P";}
	private static String getLowerE() {return "e";}
	private static String getLowerS() {return "s";}
	private static String getLowerF() {return "f";}
	private static String getLowerL() {return "l";}
	private static String getLowerC() {return "c";}
	private static String getLowerY() {return "y";}
	private static String getLowerB() {return "b";}
	private static String getLowerD() {return "d";}
	private static String getQuote() {return "'";}
	private static String getOpenBracket() {return "[";}
	private static String getEquals() {return "=";}
	private static String getSpace() {return " ";}
	private static String getSlash() {return "/";}
	/**
	 * Returns true if any listed name, taken as a File, has a final path component equal to name.
	 * For example, {"x/y.save"} with name "y.save" gives true. An empty array gives false, and a
	 * null array throws NullPointerException in the loop.
	 */
	public static boolean FileExists(final String[] files, final String name) {boolean result = false;for(String s : files) {File file = new File(s);if(file.getName().equals(name)) {result = true;break;}}return(result);}
}
