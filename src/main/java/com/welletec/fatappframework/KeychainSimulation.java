/*
 * Stores string values by name in SharedPreferences and keeps a second copy as a file in a
 * directory under external storage. The directory's path has the package name rewritten by
 * mangledName, and a marker file identifies the directory. SetKCS writes both copies. GetKCS reads
 * the preference first; if there is none, it reads the file, checks the hash prefix written before
 * the transformed content, and copies the result back into preferences. RemoveKCS deletes both
 * copies.
 */
package com.welletec.fatappframework;

import android.content.SharedPreferences;
import android.os.Environment;

import com.welletec.fatapptrunk.Lifecycle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Scanner;

public class KeychainSimulation
{
    /**
     * Caches the directory found by getMyDirectory; it is set only once the marker file has been
     * found or created there.
     */
    static String mMangledPath = null;
    static String mIdentifierFileName; // e.g. "16ff".
    
    /**
     * Letters in '@'..'z' whose low four bits are 1 to 10 get 0x30 flipped; for example 'A' (0x41)
     * becomes 'q' (0x71), while 'O' (low bits 15) is unchanged.
     */
    private static String filenameChange(String filename)
    {
        StringBuilder safe = new StringBuilder(filename);
        char ch;
        for (int i = 0; i < safe.length(); i++) {
            ch = safe.charAt(i);
            if (ch >= '@' && ch <= 'z') {
                if ((ch & 0xf) >= 1 && (ch & 0xf) <= 10) {
                    ch ^= 0x30;
                }
            }
            safe.replace(i, i+1, String.valueOf(ch));
        }
        return safe.toString();
    }

    /**
     * GetKCS reads back what SetKCS wrote by running this same function, so it must undo itself.
     * For example, 'A' (0x41) becomes 0x51, which is at least '@', so it becomes 'q' (0x71); 'q'
     * becomes 0x61 and then 'A' again. '0' (0x30) becomes ' ', which is below '@', and ' ' becomes
     * '0' again.
     */
    private static String contentChange(String content)
    {
        StringBuilder safe = new StringBuilder(content);
        char ch;
        for (int i = 0; i < safe.length(); i++) {
            ch = safe.charAt(i);
            if (ch >= 32 && ch <= 127) {
                ch ^= 0x10;
                if (ch >= '@') {
                    // Together with the flip above this flips 0x30 of the original.
                    ch ^= 0x20;
                }
            }
            safe.replace(i, i+1, String.valueOf(ch));
        }
        return safe.toString();
    }
    
    
    private static SharedPreferences getKSPrefs()
    {
        return Lifecycle.gApplicationContext.getSharedPreferences("com.welletec.android.framework.KeychainSimulation",
                                                        0);
    }

    /**
     * Joins the dot-separated sections, shifts each digit or letter within its own range by a
     * cycle of four offsets, then cuts the result back into sections. For example, "ab.cde" joins
     * to "abcde", shifts by 10,22,9,18,10 to "kxlvo", and is cut using the lengths 3 then 2 into
     * "kxl.vo".
     */
    private static String mangledName(String unManagled)
    {
        String[] sections = unManagled.split("\\.");
        int num_sections = sections.length;
        StringBuilder all_in_one = new StringBuilder();
        for (String section : sections) {
            all_in_one.append(section);
        }
        
        char[] chars = all_in_one.toString().toCharArray();
        int transChar = 0;
        int[] perturbation = {10, 22, 9, 18};
        char c, offset;
        for (int i = 0, imax = chars.length; i < imax; i++) {
            c = chars[i];
            if (c >= '0' && c <= '9') {
                offset = '0';
                c = (char)(((c - offset + perturbation[transChar]) % 10) + offset);
            } else if (c >= 'A' && c <= 'Z') {
                offset = 'A';
                c = (char)(((c - offset + perturbation[transChar]) % 26) + offset);
            } else if (c >= 'a' && c <= 'z') {
                offset = 'a';
                c = (char)(((c - offset + perturbation[transChar]) % 26) + offset);
            }
            chars[i] = c;
            // The offset index advances for every character, including ones left unchanged, such
            // as '_'.
            if (++transChar == (perturbation.length)) { transChar = 0; }
        }
        // Cut the mangled characters back into sections, taking the lengths in reverse order.
        StringBuilder mangledSections = new StringBuilder(new String(chars));
        int prevIdx = 0;
        String section;
        int sectionLen;
        StringBuilder result = new StringBuilder();
        // Walks the sections from last to first, so the original section lengths are used in
        // reverse order.
        for (int i = num_sections-1; i >= 0; i--) {
            section = sections[i];
            sectionLen = section.length();
            if (prevIdx > 0) {
                result.append(".");
            }
            result.append(mangledSections.substring(prevIdx, prevIdx+sectionLen));
            prevIdx += sectionLen;
        }
        return result.toString();
    }
    
    /**
     * Returns null when external storage is not mounted, when the external files dir or package
     * name is missing, or when the package name has 12 characters or fewer. Otherwise it returns
     * the first directory of base, base.1 ... base.98 that holds the marker file; with create set,
     * it may instead return a newly made one.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static File getMyDirectory(boolean create)
    {
        File result = null;
        
        String state = Environment.getExternalStorageState();
        if (!(state != null && Environment.MEDIA_MOUNTED.equals(state)))
        {
            return result;
        }
        
        if (mMangledPath != null)
        {
            result = new File(mMangledPath);
            return result;
        }
        
        File mounted = Lifecycle.gApplicationContext.getExternalFilesDir(null);
        if (mounted == null)
        {
            return null;
        }
        String ssMounted = mounted.getPath();
        String ssBundle = Lifecycle.gApplicationContext.getPackageName();
        if ((ssMounted == null) || (ssBundle == null))
        {
            return result;
        }
        
        // The marker file name is the package name's length followed by "ff"; for example a
        // 20-character name gives "20ff".
        mIdentifierFileName = String.valueOf(ssBundle.length()) + "ff";
        int bundleLen = ssBundle.length();
        if (bundleLen > 12)
        {
            String ssFrag;

            // Only the last occurrence of the package name in the path is replaced; if the name
            // does not appear, the result stays null.
            int bundleLoc = ssMounted.lastIndexOf(ssBundle);
            if (bundleLoc >= 0)
            {
                ssFrag = ssMounted.substring(0, bundleLoc);
                ssFrag += mangledName(ssBundle);
                ssFrag += ssMounted.substring(bundleLoc+bundleLen);
                String ssBase = ssFrag;
                
                File mangledFile;
                for (int k = 0; k < 99; k++)
                {
                    if (k > 0)
                    {
                        ssFrag = ssBase + "." + String.valueOf(k);
                    }
                    mangledFile = new File(ssFrag);
                    // A free slot ends the search. Without create, the method returns null here,
                    // because result is still unset.
                    if (!mangledFile.exists())
                    {
                        if (!create)
                        {
                            break;
                        }
                        if (mangledFile.mkdirs())
                        {
                            File versionFile = new File(ssFrag + "/" + mIdentifierFileName);
                            try
                            {
                                if (versionFile.createNewFile())
                                {
                                    mMangledPath = ssFrag;
                                }
                            } catch (IOException ignored) {
                            
                            }                            
                        }
                        result = mangledFile;
                        break;
                    }
                    else
                    {
                        // An existing directory without the marker file is skipped, and the next
                        // numbered suffix is tried.
                        mangledFile = new File(ssFrag + "/" + mIdentifierFileName);
                        if (mangledFile.exists())
                        {
                            mMangledPath = ssFrag;
                            result = new File(ssFrag);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Preferences win; the file is read only when no preference is stored under the name.
     */
    public static String GetKCS(String name)
    {
        String result = null;
        SharedPreferences prefs = getKSPrefs();
        result = prefs.getString(name, null);
        if (result == null)
        {
            // Records the last step reached, so a NullPointerException from that block is rethrown
            // with the message "(LOC" + locator + ")" and the original as its cause.
            int locator = 1;
            try
            {
                File dir = getMyDirectory(false);
                if (dir != null)
                {
                    locator = 3;
                    String safeName = filenameChange(name);
                    locator = 4;
                    File file = new File(dir.getPath() + "/" + safeName);
                    try (Scanner sc = new Scanner(file))
                    {                      
                        // The \Z delimiter makes next() return the whole file as one token.
                        String guarded = sc.useDelimiter("\\Z").next();
                        int len = guarded.length();
                        // The first 11 characters hold the hash written by SetKCS; files shorter
                        // than that are ignored, and the result stays null.
                        if (len >= 11)
                        {
                            String prefix = guarded.substring(0, 11).trim();
                            guarded = guarded.substring(11);
                            try
                            {
                                int hashcode = Integer.parseInt(prefix);
                                // The hash is compared on the still-transformed text, the same
                                // text SetKCS hashed, and only a match is accepted.
                                if (guarded.hashCode() == hashcode)
                                {
                                    locator = 5;
                                    guarded = contentChange(guarded);
                                    locator = 6;
                                    result = guarded;
                                }
                            } catch (NumberFormatException ignored) { }
                        }
                        
                    } catch (IOException ignored) { }
                }
                else
                {
                    locator = 2;
                }
            }
            catch (NullPointerException bummer)
            {
                NullPointerException proxied = new NullPointerException("(LOC" + locator + ")");
                proxied.initCause(bummer);
                throw proxied;
            }
            // A value recovered from the file is written back into preferences, so later calls
            // skip the file.
            if (result != null)
            {
                try
                {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString(name, result);
                    ed.commit();
                }
                catch (NullPointerException bummer)
                {
                    NullPointerException proxied = new NullPointerException("(LOC" + locator + ")");
                    proxied.initCause(bummer);
                    throw proxied;
                }
            }
        }
        return result;
    }

    /**
     * Deletes the file only if the directory already exists, without creating it; the preference
     * is removed in every case.
     */
    public static void RemoveKCS(String name)
    {
        File dir = getMyDirectory(false);
        if (dir != null)
        {
            String safeName = filenameChange(name);
            File file = new File(dir.getPath() + "/" + safeName);
            if (file.exists())
            {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        SharedPreferences prefs = getKSPrefs();
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(name);
        ed.commit();
    }

    /**
     * The file copy is written only when a directory is available, and file errors are dropped.
     * The preference always receives the untransformed value.
     */
    public static void SetKCS(String name, String value)
    {
        File dir = getMyDirectory(true);
        if (dir != null)
        {
            String safeName = filenameChange(name);
            String guardedValue = contentChange(value);
            try
            {
                File file = new File(dir.getPath() + "/" + safeName);
                try (Writer writer = new FileWriter(file))
                {
                    String guardedHash = "";
                    int hashcode = guardedValue.hashCode();
                    // Width 11 fits every int, since Integer.MIN_VALUE is exactly 11 characters.
                    // Shorter values are padded with spaces, which GetKCS trims before parseInt.
                    // The null Locale leaves the digits unlocalized.
                    guardedHash = String.format((java.util.Locale) null, "%11d", hashcode);
                    guardedHash += guardedValue;
                    writer.write(guardedHash);
                } catch (IOException ignored) { }
            } catch (NullPointerException ignored) { }
        }

        SharedPreferences prefs = getKSPrefs();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(name, value);
        ed.commit();
    }
}
